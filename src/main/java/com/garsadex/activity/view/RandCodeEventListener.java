/*
 * Callbacks of the random-code view: back, or submit of the typed code.
 */
package com.garsadex.activity.view;

/**
 * Receives the back and confirm buttons of {@link RandCodeView}.
 */
public interface RandCodeEventListener {

    void onBack();

    void onRandCodeSubmit(String code);
}
