/*
 * No-op click handler passed to the login dialog builder so that its exit and login buttons get
 * created; WorkLoginActivity replaces their handlers after show().
 */
package com.garsadex.work;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final WorkLoginActivity activity;

    DialogClickListener(WorkLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // empty method
    }
}
