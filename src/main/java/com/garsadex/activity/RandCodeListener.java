/*
 * Implemented by whatever opened a RandCodeDialog; it is called after the dialog has been
 * dismissed.
 */
package com.garsadex.activity;

/**
 * Receives the rand code typed in the rand-code dialog.
 */
public interface RandCodeListener {

    void onRandCodeInput(String randCode);
}
