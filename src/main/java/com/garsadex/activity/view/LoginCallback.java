package com.garsadex.activity.view;

/**
 * 登录视图的事件回调。
 * 
 */
public interface LoginCallback {
    /**
     * 提交登录表单。
     * 
     * @param userName 表单上输入的账号。
     * @param password 表单上输入的口令。
     */
    public void onSubmit(String userName, String password, boolean rememberPassword, boolean autoLogin, boolean firstLogin);

    /**
     * Invoked by the certificate view's login button only after a certificate path is set.
     */
    public void onCertLogin();

    /**
     * Invoked by the certificate button.
     */
    public void onChooseCert();
}
