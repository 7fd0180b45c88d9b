package com.garsadex.sso;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context that carries the given theme, for dialogs built over an activity of another theme.
 */
public class ThemeContextWrapper extends ContextThemeWrapper {
    public ThemeContextWrapper(Context base, int themeRes) {
        super(base, themeRes);
    }
}
