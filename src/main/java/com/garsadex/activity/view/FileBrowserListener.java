/*
 * Callbacks of the file browser: the file that was picked, or leaving through back.
 */
package com.garsadex.activity.view;

import java.io.File;

/**
 * Receives the file picked in {@link FileBrowserView} and its back button.
 */
public interface FileBrowserListener {

    void onFileSelected(File file);

    void onBrowserBack();
}
