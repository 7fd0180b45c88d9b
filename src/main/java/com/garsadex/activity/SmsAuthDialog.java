/*
 * Uses SmsAuthViewImpl as the input view and adds a setListener overload and a getAuthView
 * override that expose its SMS-specific types.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.secondauth.SmsAuthEventListener;
import com.garsadex.activity.secondauth.SmsAuthView;
import com.garsadex.activity.view.SmsAuthViewImpl;

/**
 * The SMS code step, with its re-send countdown of regetTimeout seconds.
 */
public class SmsAuthDialog extends SecondAuthDialog {

    public SmsAuthDialog(Context context, int regetTimeout) {
        super(context, new SmsAuthViewImpl(context, regetTimeout));
    }

    /**
     * This overloads the base setListener rather than overriding it, so which one runs depends on
     * the static type of the listener argument.
     */
    public void setListener(SmsAuthEventListener listener) {
        ((SmsAuthViewImpl) authView).setSmsAuthEventListener(listener);
    }

    @Override
    public SmsAuthView getAuthView() {
        return (SmsAuthViewImpl) authView;
    }
}
