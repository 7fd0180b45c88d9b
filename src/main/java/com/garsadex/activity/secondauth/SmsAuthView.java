/*
 * Lets the controller start the re-send countdown and enable or disable the re-send button.
 */
package com.garsadex.activity.secondauth;

/**
 * The SMS code view, with a re-send button that counts down.
 */
public interface SmsAuthView extends SecondAuthView {

    void setRegetTimeout(int timeoutSecond);

    void setRegetEnabled(boolean enabled);
}
