/*
 * Only the unchecked transition acts; checking 'remember password' leaves auto-login as it is. The
 * two setChecked calls cannot loop, because each listener acts on one direction only.
 */
package com.garsadex.activity.view;

import android.widget.CompoundButton;

/**
 * Unchecking 'remember password' also unchecks auto-login, which needs the saved password.
 */
class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {

    final PasswordAuthView view;

    RememberCheckListener(PasswordAuthView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            view.autoLoginBox.setChecked(false);
        }
    }
}
