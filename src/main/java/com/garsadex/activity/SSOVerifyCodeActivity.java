/*
 * Builds an SSOVerifyCodeView with the back_image config parameter. Each submit starts a new
 * VerifyCodeTask with the typed code, and the activity stays open while it runs.
 */
package com.garsadex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garsadex.activity.view.SSOVerifyCodeView;
import com.garsadex.activity.view.VerifyCodeSubmitListener;

/**
 * Asks for the 4-digit code of the SSO record server and opens the record session with it.
 */
public class SSOVerifyCodeActivity extends Activity implements VerifyCodeSubmitListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SSOVerifyCodeView view = new SSOVerifyCodeView(this, com.garsadex.sso.ConfigStore.getParam("back_image"));
        view.setOnVerifyCodeSubmitListener(this);
        setContentView(view);
    }

    @Override
    public void onVerifyCodeSubmit(String code) {
        new VerifyCodeTask(this, code).execute();
    }
}
