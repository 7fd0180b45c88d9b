/*
 * Adds nothing to ColorDrawable beyond a package-private constructor that takes the fill colour.
 */
package com.garsadex.activity.view;

import android.graphics.drawable.ColorDrawable;

/**
 * A plain fill of one colour, used for the states of the 'next' button.
 */
class TintedDrawable extends ColorDrawable {

    TintedDrawable(int color) {
        super(color);
    }
}
