/*
 * Forwards a cancel tap to the dialog's auth listener and passes the dialog view along; the
 * listener is read at click time, and with none set the tap does nothing.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * The cancel button of {@link BaseAuthDlgViewImpl}.
 */
class CancelClickListener implements View.OnClickListener {

    final BaseAuthDlgViewImpl view;

    CancelClickListener(BaseAuthDlgViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.authListener != null) {
            view.authListener.onSecondAuthCancel(view);
        }
    }
}
