package com.garsadex.activity.secondauth;

/**
 * Receives the back and done taps of the next-password view.
 */
public interface AuthEventListener2 {

    void onBack();

    void onNextPassSubmit(String userName, String password);
}
