/*
 * Adapts Android's dialog click callback to DialogActionListener. It carries the type fixed when
 * the dialog was built.
 */
package com.garsadex.activity;

import android.content.DialogInterface;

/**
 * The buttons of BaseAuthActivity.showDialog: the positive button calls onPositive, the other
 * onNegative, each with the dialog's type.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
    private final DialogActionListener listener;
    private final int type;

    DialogButtonListener(DialogActionListener listener, int type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null listener, every button only closes the dialog.
        if (this.listener == null) {
            return;
        }
        // BUTTON_NEGATIVE and a neutral button both map to onNegative.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.listener.onPositive(this.type);
        } else {
            this.listener.onNegative(this.type);
        }
    }
}
