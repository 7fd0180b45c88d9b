/*
 * Callbacks of the SMS code view; the re-send request passes the view itself back to the listener.
 */
package com.garsadex.activity.secondauth;

/**
 * Adds the SMS view's re-send request.
 */
public interface SmsAuthEventListener extends AuthEventListener {

    void onSmsRegetRequested(SmsAuthView view);
}
