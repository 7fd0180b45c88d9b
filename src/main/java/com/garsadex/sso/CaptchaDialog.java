package com.garsadex.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garsadex.activity.view.SSOVerifyCodeView;
import com.garsadex.activity.view.VerifyCodeSubmitListener;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * Asks for the 4-digit code shown on the record server's page and opens a record session with it.
 * It stays open after a failed try; Exit reports false.
 */
class CaptchaDialog implements VerifyCodeSubmitListener, DialogInterface.OnClickListener {
    static final String TAG = CaptchaDialog.class.getSimpleName();
    Context context;
    private final LoginStateCallback callback;
    private final AlertDialog dialog;

    CaptchaDialog(Activity activity, LoginStateCallback callback) {
        context = activity;
        this.callback = callback;
        SSOVerifyCodeView view = new SSOVerifyCodeView(activity, ConfigStore.getParam("back_image"));
        view.setOnVerifyCodeSubmitListener(this);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(LocaleStrings.strings.verificationCodeRequired)
                .setView(view)
                .setNegativeButton(LocaleStrings.strings.exitAlt, this)
                .setCancelable(false)
                .create();
    }

    void show() {
        dialog.show();
    }

    public void onVerifyCodeSubmit(String code) {
        new SsoConnectTask(this, code).execute();
    }

    void onConnected(boolean connected) {
        dialog.dismiss();
        callback.onLoginState(connected);
    }

    void onConnectFailed() {
        Log.info(TAG, "record session not opened, waiting for another code");
    }

    public void onClick(DialogInterface d, int which) {
        callback.onLoginState(false);
    }
}
