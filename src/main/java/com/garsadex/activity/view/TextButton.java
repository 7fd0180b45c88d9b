/*
 * Draws a button as plain colored text on a transparent background, with 10dp padding on every
 * side.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;

import com.garsadex.ssl.vpn.common.ColorPalette;

/**
 * 显示为只有文本的一个{@link Button}。
 * <p>
 * 按钮显示为文本的颜色根据按钮状态进行相应的变化。
 * 
 */
public class TextButton extends Button {

    public TextButton(Context c, String label) {
        super(c);
        setText(label);
        setBackgroundColor(Color.TRANSPARENT);

        // States are checked in order and the first match wins: pressed gives navy, focused deep
        // blue, plain enabled sky blue, and the empty set catches the remaining disabled case in
        // gray.
        int[][] states = new int[][] { PRESSED_ENABLED_STATE_SET, ENABLED_FOCUSED_STATE_SET, ENABLED_STATE_SET, EMPTY_STATE_SET };
        int[] colors = new int[] { ColorPalette.navyBlue, ColorPalette.deepBlue, ColorPalette.skyBlue, Color.GRAY };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);

        int padding = DisplayUtil.dpToPixels(10);
        setPadding(padding, padding, padding, padding);
    }
}
