/*
 * Forwards a re-send tap to the SMS view's listener and passes the view along; the listener is
 * read at click time, and with none set the tap does nothing.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * The re-send button of {@link SmsAuthViewImpl}.
 */
class ResendClickListener implements View.OnClickListener {

    final SmsAuthViewImpl view;

    ResendClickListener(SmsAuthViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.authEventListener != null) {
            view.authEventListener.onSmsRegetRequested(view);
        }
    }
}
