/*
 * Immutable relogin credentials built by WorkConfig.getReloginInfo: the shared session id, a
 * first-login type, the account name, the decrypted password and an optional author result.
 */
package com.garsadex.work;

import android.text.TextUtils;

public class ReloginInfo {
    public final String sharedSession;
    public final int reloginFirstType;
    public final String username;
    public final String password;
    public final String authorResult;

    public ReloginInfo(String sharedSession, int type, String username, String password, String authorResult) {
        this.sharedSession = sharedSession;
        this.reloginFirstType = type;
        this.username = username;
        this.password = password;
        this.authorResult = authorResult;
    }

    /**
     * Builds CRLF-separated key=value lines. For type 1 and session "s", the first two lines are
     * Auth.Relogin.First.Type=1 and Auth.Shared.Session=s, then come the name and password lines;
     * a null field prints as null.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(String.format("%s=%d\r\n%s=%s",
                "Auth.Relogin.First.Type", this.reloginFirstType, "Auth.Shared.Session", this.sharedSession));
        buffer.append(String.format("\r\n%s=%s", "NamePasswordAuth.name", this.username));
        buffer.append(String.format("\r\n%s=%s", "NamePasswordAuth.password", this.password));
        // The author result line is added only when the value is non-null and non-empty, so a
        // missing author lookup leaves four lines.
        if (!TextUtils.isEmpty(authorResult)) {
            buffer.append(String.format("\r\n%s=%s", "Auth.Author.Result", this.authorResult));
        }
        return buffer.toString();
    }
}
