/*
 * Exit button handler for the workspace login dialog. A click closes every tracked activity and
 * ends the process through WorkLoginActivity.exitApp.
 */
package com.garsadex.work;

import android.view.View;

class ExitClickListener implements android.view.View.OnClickListener {
    final WorkLoginActivity activity;

    ExitClickListener(WorkLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exitApp();
    }
}
