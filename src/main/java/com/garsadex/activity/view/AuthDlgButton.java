/*
 * Builds a dialog button in code whose background and text colour are picked by view state. The
 * first constructor uses flat colour fills; the second uses fills with corner shapes from
 * DisplayUtil. Both constructors set up the same two state lists and then apply DisplayUtil's
 * shared text style.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.garsadex.ssl.vpn.common.ColorPalette;

/**
 * A dialog button whose background and text colour follow its state: pressed, enabled,
 * and any other state, which covers disabled.
 */
public class AuthDlgButton extends Button {

	/**
	 * Matched index by index with colors. An enabled button gets the first colour, and the empty
	 * set matches every other state, including disabled, so it must stay last.
	 */
	private static final int[][] stateSets = new int[][] { Button.ENABLED_STATE_SET,
			Button.EMPTY_STATE_SET };

	private static final int[] colors = new int[] {ColorPalette.skyBlueSecondary, Color.GRAY};

	public AuthDlgButton(Context context, String caption) {
		super(context);
		setText(caption);
		setTextColor(ColorPalette.skyBlueSecondary);
		StateListDrawable drawable = new StateListDrawable();
		Drawable defaultDrawable = new ColorDrawable(ColorPalette.paleGray);
		Drawable pressedDrawable = new ColorDrawable(ColorPalette.paleGray);
		Drawable disabledDrawable = new ColorDrawable(ColorPalette.lightGrayAlt);

		// StateListDrawable uses the first entry that matches. The pressed-and-enabled set must
		// come before the plain enabled set, which would also match a pressed button, and the
		// empty set comes last to catch every remaining state.
		drawable.addState(Button.PRESSED_ENABLED_STATE_SET, pressedDrawable);

		drawable.addState(Button.ENABLED_STATE_SET, defaultDrawable);

		drawable.addState(Button.EMPTY_STATE_SET, disabledDrawable);

		setBackgroundDrawable(drawable);
		
		ColorStateList csl = new ColorStateList(stateSets, colors);
		this.setTextColor(csl);
		DisplayUtil.applyTextStyle(this, false);
	}

	
	/**
	 * corners is passed unchanged to DisplayUtil.createCornerDrawable for all three state fills,
	 * so every state shares the same corner shape.
	 */
	public AuthDlgButton(Context context, String caption, float[] corners) {
		super(context);
		setText(caption);
		setTextColor(ColorPalette.skyBlueSecondary);
		StateListDrawable drawable = new StateListDrawable();
		Drawable defaultDrawable = DisplayUtil.createCornerDrawable(corners,ColorPalette.paleGray);
		Drawable pressedDrawable = DisplayUtil.createCornerDrawable(corners,ColorPalette.paleGray);
		Drawable disabledDrawable = DisplayUtil.createCornerDrawable(corners,ColorPalette.lightGrayAlt);

		drawable.addState(Button.PRESSED_ENABLED_STATE_SET, pressedDrawable);

		drawable.addState(Button.ENABLED_STATE_SET, defaultDrawable);

		drawable.addState(Button.EMPTY_STATE_SET, disabledDrawable);

		setBackgroundDrawable(drawable);
		
		ColorStateList csl = new ColorStateList(stateSets, colors);
		this.setTextColor(csl);
		DisplayUtil.applyTextStyle(this, false);
	}

}
