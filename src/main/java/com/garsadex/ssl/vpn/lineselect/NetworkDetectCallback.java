package com.garsadex.ssl.vpn.lineselect;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garsadex.activity.EasyappUtil;

/**
 * Delivers the detected network type (message what) to the activity on the main thread.
 */
public class NetworkDetectCallback extends Handler {

    private final EasyappUtil activity;

    public NetworkDetectCallback(EasyappUtil activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        EasyappUtil.reportNetworkType(activity, msg.what);
    }
}
