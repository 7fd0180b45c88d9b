/*
 * Works like NextPassAuthActivity inside a themed, sized Dialog. Back dismisses it; a submit
 * dismisses it, sets NamePasswordAuth.name and NamePasswordAuth.password and starts login type 1.
 */
package com.garsadex.activity;

import android.app.Dialog;
import android.content.Context;

import com.garsadex.activity.secondauth.NextPassEventListener;
import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activity.view.NextPassAuthView;

/**
 * The next-password step (a second user name and password) on tablets. The login goes through the
 * host's VPN client; its result reaches the host as an auth callback.
 */
public class NextPassDialog extends Dialog implements NextPassEventListener {

    private final BaseAuthActivity host;

    public NextPassDialog(Context context, BaseAuthActivity host) {
        super(context, DisplayUtil.getDialogTheme(context));
        this.host = host;
        NextPassAuthView view = new NextPassAuthView(context);
        view.setEventListener(this);
        setContentView(view);
        DisplayUtil.sizeDialog(context, this);
    }

    @Override
    public void onBack() {
        dismiss();
    }

    @Override
    public void onNextPassSubmit(String userName, String password) {
        dismiss();
        // Uses the host's vpnClient field, captured when the host activity was built, rather than
        // asking AuthManager again as the activity version does.
        host.vpnClient.setLoginParam("NamePasswordAuth.name", userName);
        host.vpnClient.setLoginParam("NamePasswordAuth.password", password);
        host.vpnClient.vpnLogin(1);
    }
}
