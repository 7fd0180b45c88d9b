/*
 * Callbacks that the next-password view fires when the user goes back or submits a user name and
 * password.
 */
package com.garsadex.activity.secondauth;

/**
 * Receives the back and done taps of the next-password view.
 */
public interface NextPassEventListener {

    void onBack();

    void onNextPassSubmit(String userName, String password);
}
