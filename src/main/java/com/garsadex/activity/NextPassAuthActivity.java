/*
 * Shows a NextPassAuthView as the whole screen. Back finishes, and a submit stores the second user
 * name and password as login parameters and starts login type 1.
 */
package com.garsadex.activity;

import android.os.Bundle;

import com.garsadex.activity.secondauth.NextPassEventListener;
import com.garsadex.activity.view.NextPassAuthView;
import com.garsadex.auth.AuthManager;

/**
 * The next-password step on phones. The login result reaches EasyappUtil, the auth listener.
 */
public class NextPassAuthActivity extends BaseAuthActivity implements NextPassEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NextPassAuthView view = new NextPassAuthView(this);
        view.setEventListener(this);
        setContentView(view);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onNextPassSubmit(String userName, String password) {
        AuthManager.getInstance().getVpnClient().setLoginParam("NamePasswordAuth.name", userName);
        AuthManager.getInstance().getVpnClient().setLoginParam("NamePasswordAuth.password", password);
        // The screen closes as soon as this call returns, and no activity result is set.
        AuthManager.getInstance().getVpnClient().vpnLogin(1);
        finish();
    }
}
