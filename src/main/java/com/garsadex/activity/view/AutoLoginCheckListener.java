/*
 * Only the checked transition acts; unchecking auto-login leaves 'remember password' as it is, and
 * RememberCheckListener handles the other direction.
 */
package com.garsadex.activity.view;

import android.widget.CompoundButton;

/**
 * Checking auto-login also checks 'remember password'.
 */
class AutoLoginCheckListener implements CompoundButton.OnCheckedChangeListener {

    final PasswordAuthView view;

    AutoLoginCheckListener(PasswordAuthView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            view.rememberBox.setChecked(true);
        }
    }
}
