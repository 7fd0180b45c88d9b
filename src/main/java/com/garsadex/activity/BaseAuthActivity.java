/*
 * Gives each auth screen the shared singletons as fields, plus a small dialog toolkit. showDialog
 * builds an alert that cannot be cancelled, with buttons chosen by a numeric type, and reports
 * taps through DialogButtonListener. showProgress and dismissProgress keep at most one progress
 * dialog. parseErrorType sorts a gateway message into small numbers by keyword or URL prefix.
 */
package com.garsadex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activitylock.ActivityMonitor;
import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.easyapp.GarsadexAuthForward;
import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * The base of the login and lock screens: the auth objects they share, the window set-up, one
 * alert dialog and one progress dialog, and the classes of the VPN error texts.
 */
public class BaseAuthActivity extends Activity {
    public AuthManager authManager = AuthManager.getInstance();
    /**
     * Captured once, when the activity object is constructed, so this field keeps that client
     * reference.
     */
    public GarsadexAuthForward vpnClient = AuthManager.getInstance().getVpnClient();
    public ActivityMonitor sessionGuard = ActivityMonitor.getInstance();
    private ProgressDialog progressDialog;
    /**
     * Holds only the dialog from the latest showDialog call, and that is the one
     * dismissAlertDialog and isAlertDialogShowing act on.
     */
    private AlertDialog alertDialog;

    /**
     * Adds no content, so callers may still request window features after it.
     */
    public void initWindow() {
        DisplayUtil.initDisplayMetrics(this);
    }

    /**
     * Types 5 and 6 offer Try Again (onPositive) and Cancel or Exit (onNegative); type 8 offers OK
     * (onPositive) and Cancel (onNegative); any other type has one button, Exit for type 1 and OK
     * otherwise, that calls onNegative. Each button passes the type; l may be null.
     */
    public void showDialog(int type, String title, String msg, DialogActionListener l) {
        // One listener serves every button. It tells them apart by the which value and reports the
        // type, not the label.
        DialogButtonListener buttons = new DialogButtonListener(l, type);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(msg).setCancelable(false);
        if (type == 5 || type == 6) {
            builder.setPositiveButton(LocaleStrings.strings.tryAgain, buttons);
        } else if (type == 8) {
            builder.setPositiveButton(LocaleStrings.strings.ok, buttons);
        }
        // Exit wins for types 1 and 6. Otherwise types 5 and 8 get Cancel and the rest get OK. For
        // example, type 6 gives Try Again plus Exit, and type 2 gives a lone OK.
        String close = (type == 5 || type == 8) ? LocaleStrings.strings.cancel : LocaleStrings.strings.ok;
        builder.setNegativeButton((type == 1 || type == 6) ? LocaleStrings.strings.exit : close, buttons);
        this.alertDialog = builder.show();
    }

    public void showProgress(String title, String msg) {
        // Any earlier progress dialog is closed first, so only one is tracked. The last two
        // arguments make it indeterminate and not cancelable.
        dismissProgress();
        this.progressDialog = ProgressDialog.show(this, title, msg, true, false);
    }

    public void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public void dismissAlertDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
            this.alertDialog = null;
        }
    }

    public boolean isAlertDialogShowing() {
        return this.alertDialog != null && this.alertDialog.isShowing();
    }

    /**
     * Opens the page that a login failure of type 4 names for the next step.
     */
    void handleAuthMessage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 1 = brute-force login detected, 2 = rand code required, 4 = a page to open, 0 = other.
     */
    int parseErrorType(String msg) {
        // String.valueOf turns a null msg into the text "null", which falls through to 0 instead
        // of throwing. Lowercasing makes the checks ignore case.
        String text = String.valueOf(msg).toLowerCase();
        if (text.contains("evil login")) {
            return 1;
        }
        if (text.contains("rand code")) {
            return 2;
        }
        if (text.startsWith("http://") || text.startsWith("https://")) {
            return 4;
        }
        return 0;
    }
}
