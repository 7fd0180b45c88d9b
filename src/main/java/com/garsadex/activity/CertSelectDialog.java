/*
 * Shows a CertPicker inside a themed, sized Dialog. The picker, created in the constructor, fills
 * the dialog's window itself, and this class only forwards its result.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.view.DisplayUtil;

/**
 * The certificate screen on tablets; the chosen certificate goes to the listener (none in
 * next-auth mode, where the screen logs in with it).
 */
public class CertSelectDialog extends Dialog implements CertSelectListener {

    private final CertSelectListener listener;

    public CertSelectDialog(Context context, CertSelectListener listener, boolean nextAuth) {
        super(context, DisplayUtil.getDialogTheme(context));
        this.listener = listener;
        new CertPicker(getWindow(), this, nextAuth);
        DisplayUtil.sizeDialog(context, this);
    }

    /**
     * A null path is Back.
     */
    @Override
    public void onCertSelected(String path, String password) {
        // Dismissed on every outcome, Back included. Only a real path reaches the listener, and
        // only when one was given.
        dismiss();
        if (path != null && listener != null) {
            listener.onCertSelected(path, password);
        }
    }
}
