/*
 * Implemented by the small callback classes that EasyappUtil hands to showDialog.
 */
package com.garsadex.activity;

/**
 * The buttons of a BaseAuthActivity.showDialog dialog; btn is the dialog's type.
 */
public interface DialogActionListener {

    void onPositive(int btn);

    void onNegative(int btn);
}
