/*
 * Tapping a row only moves the selection: the adapter records the position and redraws, which
 * tints that row. Nothing is reported to the CertEventListener here.
 */
package com.garsadex.activity.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a certificate row selects it.
 */
class CertItemClickListener implements AdapterView.OnItemClickListener {

    final CertManageView view;

    CertItemClickListener(CertManageView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView parent, View row, int position, long id) {
        view.certAdapter.setSelectedItem(position);
    }
}
