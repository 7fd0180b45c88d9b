/*
 * Passes the tapped row's position to the browser's openItem; the clicked view and the row id are
 * not used.
 */
package com.garsadex.activity.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * 当用户在{@link FileBrowserView}界面中选定某一项时，调用的监听器。
 */
class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {

    final FileBrowserView browser;

    FileBrowserItemClickListener(FileBrowserView browser) {
        this.browser = browser;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        browser.openItem(position);
    }

}
