/*
 * Forwards a confirm tap to the dialog's auth listener and passes the dialog view along; the
 * listener is read at click time, and with none set the tap does nothing.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * The confirm button of {@link BaseAuthDlgViewImpl}.
 */
class ConfirmClickListener implements View.OnClickListener {

    final BaseAuthDlgViewImpl view;

    ConfirmClickListener(BaseAuthDlgViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.authListener != null) {
            view.authListener.onSecondAuthSubmit(view);
        }
    }
}
