package com.garsadex.activity.secondauth;

/**
 * The SMS code view, with a re-send button that counts down.
 */
public interface SmsAuthView extends AuthView2 {

    void setRegetTimeout(int timeoutSecond);

    void setRegetEnabled(boolean enabled);
}
