/*
 * Certificate list that sizes itself to hold all of its rows.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.widget.ListView;

/**
 * The certificate list. It sits inside a ScrollView, so it measures all its rows and never
 * scrolls itself.
 */
class CertListView extends ListView {

    CertListView(CertManageView owner, Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps a size in 30 bits, so MAX_VALUE >> 2 is the largest bound it can hold.
        // With AT_MOST the ListView measures the full height of all rows instead of the height it
        // was given.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
