/*
 * A text view that shows the localized personal-area warning centred; it sets gravity and text
 * once in its constructor and keeps no state of its own.
 */
package com.garsadex.activitylock.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * Shown by the work lock when the app runs outside the work area.
 */
public class PersonalAreaWarnView extends TextView {
    public PersonalAreaWarnView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(LocaleStrings.strings.personalAreaWarning);
    }
}
