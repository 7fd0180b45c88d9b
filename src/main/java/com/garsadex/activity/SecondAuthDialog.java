/*
 * The base of the SMS, token and challenge dialogs. The subclass passes in its input view, which
 * becomes the dialog content, and the dialog is themed and sized for the device.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.secondauth.AuthEventListener;
import com.garsadex.activity.secondauth.SecondAuthView;
import com.garsadex.activity.view.BaseAuthDlgViewImpl;
import com.garsadex.activity.view.DisplayUtil;

/**
 * A second-step dialog (SMS, token, challenge) holding one input view.
 */
public abstract class SecondAuthDialog extends Dialog {

    final BaseAuthDlgViewImpl authView;

    SecondAuthDialog(Context context, BaseAuthDlgViewImpl authView) {
        super(context, DisplayUtil.getDialogTheme(context));
        this.authView = authView;
        setContentView(authView);
        DisplayUtil.sizeDialog(context, this);
    }

    public void setListener(AuthEventListener listener) {
        // The listener is stored on the view, which reports its own cancel and submit taps.
        authView.setAuthEventListener(listener);
    }

    public SecondAuthView getAuthView() {
        return authView;
    }
}
