/*
 * Forwards a long press in the login view to its loginLongClickListener and returns true to
 * consume the event only when one is set.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * 用以处理{@link LoginViewInner}中的长按动作。
 */
class LoginLongClickListener implements View.OnLongClickListener {

    final LoginViewInner loginView;

    LoginLongClickListener(LoginViewInner loginView) {
        this.loginView = loginView;
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != loginView.loginLongClickListener) {
            loginView.loginLongClickListener.onLongClick();
            return true;
        }
        return false;
    }

}
