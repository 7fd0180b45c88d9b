package com.garsadex.sso;

import android.graphics.Bitmap;

import org.json.JSONObject;

class PostTask implements Runnable {
    private final RecordMonitor monitor;
    private final JSONObject ui;
    private final Bitmap shot;

    PostTask(RecordMonitor monitor, JSONObject ui, Bitmap shot) {
        this.monitor = monitor;
        this.ui = ui;
        this.shot = shot;
    }

    public void run() {
        monitor.uploadUi(ui, shot);
    }
}
