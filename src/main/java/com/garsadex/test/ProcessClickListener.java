package com.garsadex.test;

import android.view.View;

class ProcessClickListener implements View.OnClickListener {
    private final EmptyActivity activity;

    ProcessClickListener(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startProcessActivity();
    }
}
