/*
 * Both calls pass the tapped view, so one listener can serve several dialogs.
 */
package com.garsadex.activity.secondauth;

/**
 * Receives the cancel and confirm taps of a second-step view.
 */
public interface AuthEventListener {

    void onSecondAuthCancel(SecondAuthView view);

    void onSecondAuthSubmit(SecondAuthView view);
}
