/*
 * Builds a plain input view titled with the chap string and puts the gateway's challenge text into
 * its tips area, so the user types the reply below it.
 */
package com.garsadex.activity;

import android.content.Context;

import com.garsadex.activity.view.BaseAuthDlgViewImpl;
import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * The challenge step: the gateway's challenge is shown as the tips, the reply is typed.
 */
public class ChallengeAuthDialog extends SecondAuthDialog {

    public ChallengeAuthDialog(Context context, String prompt) {
        super(context, new BaseAuthDlgViewImpl(context, LocaleStrings.strings.chap));
        authView.setTips(prompt);
    }
}
