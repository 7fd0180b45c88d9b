/*
 * Forwards a long press to the certificate view's loginLongClickListener and consumes the event
 * only when a listener is set; with none it returns false and leaves the press unhandled.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * 用以处理{@link CertAuthView}相应的长按动作。
 */
class CertAuthLongClickListener implements View.OnLongClickListener {

    final CertAuthView certAuthView;

    CertAuthLongClickListener(CertAuthView certAuthView) {
        this.certAuthView = certAuthView;
    }

    @Override
    public boolean onLongClick(View v) {
        if (null != certAuthView.loginLongClickListener) {
            certAuthView.loginLongClickListener.onLongClick();
            return true;
        }
        return false;
    }

}
