/*
 * Certificate login button: checks that the login view holds a certificate path, then asks the
 * login listener to log in.
 */
package com.garsadex.activity.view;

import android.view.View;
import android.widget.Toast;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * certPath is read at click time, so a path chosen after this listener was installed still counts.
 */
class CertLoginListener implements View.OnClickListener {

    final LoginViewInner loginView;

    CertLoginListener(LoginViewInner view) {
        loginView = view;
    }

    @Override
    public void onClick(View v) {
        // A null or empty certificate path shows a toast and skips the callback. loginListener
        // must be set.
        if (loginView.certPath == null || loginView.certPath.equals("")) {
            Toast.makeText(loginView.getContext(), LocaleStrings.strings.certPathEmpty, Toast.LENGTH_SHORT).show();
            return;
        }
        loginView.loginListener.onCertLogin();
    }

}
