/*
 * Forwards a tap on the choose-certificate button to the login view's listener.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * Holds only the login view; the listener itself is looked up on every click.
 */
class ChooseCertListener implements View.OnClickListener {

    final LoginViewInner loginView;

    ChooseCertListener(LoginViewInner view) {
        loginView = view;
    }

    @Override
    public void onClick(View v) {
        // loginListener is called without a null check, so it must be set before any click.
        loginView.loginListener.onChooseCert();
    }

}
