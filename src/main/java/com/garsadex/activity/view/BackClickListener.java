/*
 * Forwards the browser's back tap to its listener, which is read at click time so a listener set
 * later still receives the tap; with none set the tap is ignored.
 */
package com.garsadex.activity.view;

import android.view.View;

/**
 * The back button of {@link FileBrowserView}.
 */
class BackClickListener implements View.OnClickListener {

    final FileBrowserView browser;

    BackClickListener(FileBrowserView browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        if (browser.browserListener != null) {
            browser.browserListener.onBrowserBack();
        }
    }
}
