/*
 * Only the negative button acts, reopening the same challengeDialog instance.
 */
package com.garsadex.activity;

/**
 * After a challenge error dialog, shows the kept challenge dialog again for another try.
 */
class ChallengeErrorCallback implements DialogActionListener {
    private final EasyappUtil activity;

    ChallengeErrorCallback(EasyappUtil activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int btn) {
    }

    @Override
    public void onNegative(int btn) {
        // challengeDialog must already be set when the error dialog is shown.
        this.activity.challengeDialog.show();
    }
}
