package com.garsadex.activity.view;

/**
 * 登录视图的事件回调。
 * 
 */
public interface LoginCallback {
    /**
     * 提交登录表单。
     * 
     * @param username 表单上输入的账号。
     * @param password 表单上输入的口令。
     */
    public void onSubmit(String username, String password, boolean certVerify, boolean pwdVerify, boolean rememberCert);

    /**
     * Invoked by the send-code button only after a certificate path is set.
     */
    public void onSendCode();

    /**
     * Invoked by the cancel button.
     */
    public void onCancel();
}
