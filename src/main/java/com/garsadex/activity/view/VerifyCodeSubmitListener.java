/*
 * Callback that receives the code from the SSO verification view.
 */
package com.garsadex.activity.view;

/**
 * Receives the 4-digit code submitted in {@link SSOVerifyCodeView}.
 */
public interface VerifyCodeSubmitListener {

    void onVerifyCodeSubmit(String code);
}
