/*
 * Calls a controller makes on a second-step input view: set the tips and the cancel caption, read
 * the typed input, and hide the keyboard.
 */
package com.garsadex.activity.secondauth;

/**
 * A second-step input view: tips, one input box, cancel and confirm.
 */
public interface SecondAuthView {

    void setCancelCaption(String caption);

    void hideKeyboard();

    void setTips(String tips);

    String getInputText();
}
