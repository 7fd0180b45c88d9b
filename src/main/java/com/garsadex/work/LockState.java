package com.garsadex.work;

/**
 * aWork's lock record: its lock password and the wrong-try counts it keeps.
 */
public class LockState {
    private final String password;
    private final int maxWrongTimes;
    private final int wrongTimes;

    public LockState(String password, int maxWrongTimes, int wrongTimes) {
        this.password = password;
        this.maxWrongTimes = maxWrongTimes;
        this.wrongTimes = wrongTimes;
    }

    public String getPassword() {
        return password;
    }

    public int getMaxWrongTimes() {
        return maxWrongTimes;
    }

    public int getWrongTimes() {
        return wrongTimes;
    }
}
