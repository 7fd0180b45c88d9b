/*
 * A plain input dialog titled with the token string; it adds nothing else to SecondAuthDialog.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.view.BaseAuthDlgViewImpl;
import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * The token (one-time password) step.
 */
public class TokenAuthDialog extends SecondAuthDialog {

    public TokenAuthDialog(Context context) {
        super(context, new BaseAuthDlgViewImpl(context, LocaleStrings.strings.token));
    }
}
