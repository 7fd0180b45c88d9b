/*
 * Checks the typed verification code before it is handed on, and shows a toast for each kind of
 * rejection.
 */
package com.garsadex.activity.view;

import android.view.View;
import android.widget.Toast;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * The submit button of {@link SSOVerifyCodeView}: the code must have its 4 digits.
 */
class VerifyClickListener implements View.OnClickListener {

    final SSOVerifyCodeView view;

    VerifyClickListener(SSOVerifyCodeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String code = view.codeInput.getText().toString();
        // Empty input and a wrong length get different messages. Only the length is checked here:
        // 3 characters show the digits message, 4 characters are submitted.
        if (code.length() == 0) {
            Toast.makeText(view.getContext(), LocaleStrings.strings.verificationCodeRequired, Toast.LENGTH_SHORT).show();
        } else if (code.length() != 4) {
            Toast.makeText(view.getContext(), LocaleStrings.strings.verificationCodeDigits, Toast.LENGTH_SHORT).show();
        } else if (view.submitListener != null) {
            view.submitListener.onVerifyCodeSubmit(code);
        }
    }
}
