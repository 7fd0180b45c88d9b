/*
 * Login button handler for the workspace login dialog. A click asks WorkConfig to open the
 * workspace login screen, which shows a toast if that fails.
 */
package com.garsadex.work;

import android.view.View;

class LoginClickListener implements android.view.View.OnClickListener {
    final WorkLoginActivity activity;

    LoginClickListener(WorkLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WorkConfig.startAWorkLogin(activity);
    }
}
