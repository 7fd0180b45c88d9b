/*
 * The same view and image task as RandCodeActivity, in a themed, sized Dialog. The typed code goes
 * straight to a RandCodeListener rather than into an activity result.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activity.view.RandCodeEventListener;
import com.garsadex.activity.view.RandCodeView;

/**
 * The rand-code (captcha) step on tablets; the code typed goes to the listener.
 */
public class RandCodeDialog extends Dialog implements RandCodeEventListener {

    private final RandCodeListener listener;
    private final RandCodeView randCodeView;

    public RandCodeDialog(Context context, RandCodeListener listener) {
        super(context, DisplayUtil.getDialogTheme(context));
        this.listener = listener;
        randCodeView = new RandCodeView(context);
        randCodeView.setRandCodeEventListener(this);
        RandCodeImageTask imageTask = new RandCodeImageTask(randCodeView);
        randCodeView.setOnRandCodeClickListener(imageTask);
        imageTask.execute();
        setContentView(randCodeView);
        DisplayUtil.sizeDialog(context, this);
    }

    @Override
    public void onBack() {
        // Back only dismisses, and the listener is not called.
        dismiss();
    }

    @Override
    public void onRandCodeSubmit(String code) {
        // The keyboard is hidden and the dialog dismissed before the listener runs, so the dialog
        // is gone when the listener acts.
        randCodeView.hideKeyboard();
        dismiss();
        listener.onRandCodeInput(code);
    }
}
