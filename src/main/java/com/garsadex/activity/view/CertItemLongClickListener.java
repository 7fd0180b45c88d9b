/*
 * Puts the long-pressed row into action mode and records where its icon lies.
 */
package com.garsadex.activity.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a certificate row shows its action icon. A later touch outside the icon hides it
 * again (CertManageView.onInterceptTouchEvent).
 */
class CertItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final CertManageView view;

    CertItemLongClickListener(CertManageView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View row, int position, long id) {
        // The cast holds because CertListAdapter builds every row as an ActionItemView.
        view.certAdapter.setActionItem((ActionItemView) row, position);
        // Storing the icon rectangle lets the view tell a touch on the icon from a touch anywhere
        // else.
        view.touchBounds = ((ActionItemView) row).getIconRect();
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
