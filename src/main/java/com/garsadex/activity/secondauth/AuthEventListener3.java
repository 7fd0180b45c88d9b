package com.garsadex.activity.secondauth;

/**
 * Adds the SMS view's re-send request.
 */
public interface AuthEventListener3 extends AuthEventListener {

    void onSmsRegetRequested(SmsAuthView view);
}
