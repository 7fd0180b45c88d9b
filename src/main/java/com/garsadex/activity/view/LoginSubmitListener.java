package com.garsadex.activity.view;

import android.view.View;
import android.widget.Toast;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * 校验账号后提交登录信息的点击监听器。
 */
class LoginSubmitListener implements View.OnClickListener {

    final LoginViewInner loginView;

    LoginSubmitListener(LoginViewInner view) {
        loginView = view;
    }

    @Override
    public void onClick(View v) {
        // A null password is sent as an empty string.
        String username = loginView.passwordView.getUserName();
        String password = loginView.passwordView.getPassword();
        if (null == password) {
            password = "";
        }

        // An empty username shows a toast and does not submit.
        if (username.length() <= 0) {
            Toast.makeText(loginView.getContext(), LocaleStrings.strings.usernameEmpty, Toast.LENGTH_SHORT).show();

        } else {
            // The keyboard is hidden before the callback. firstLogin is always passed as true.
            loginView.passwordView.hideKeyboard();
            if (null != loginView.loginListener) {
                loginView.loginListener.onSubmit(username, password, loginView.passwordView.isRememberChecked(), loginView.passwordView.isAutoLoginChecked(), true);
            }
        }
    }

}
