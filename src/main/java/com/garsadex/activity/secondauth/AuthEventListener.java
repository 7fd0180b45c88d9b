package com.garsadex.activity.secondauth;

/**
 * Receives the cancel and confirm taps of a second-step view.
 */
public interface AuthEventListener {

    void onSecondAuthCancel(AuthView2 view);

    void onSecondAuthSubmit(AuthView2 view);
}
