/*
 * Builds one horizontal row: a label that takes all remaining width and a fixed 48dp square icon
 * at the right end. The icon starts inert. setIcon clears its background and clickability, and
 * setEnabledState then attaches the pressed highlight and makes it clickable, so calling setIcon
 * after setEnabledState undoes the enabled state. getIconRect reports where the icon sits on
 * screen. Sizes come from DisplayUtil, so its display metrics must be initialised before a row is
 * constructed.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.ColorPalette;

/**
 * 用于显示一个带有标签和图标的项。
 */
class ActionItemView extends LinearLayout {

    final CertListAdapter owner;

    private TextView labelView = null;
    private ImageView iconView = null;
    private StateListDrawable pressedBackground = null;

    public ActionItemView(CertListAdapter owner, Context c) {
        super(c);
        this.owner = owner;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The label borrows the button text style but gets a transparent background and is not
        // clickable, so it looks like button text without acting as a button.
        labelView = new TextView(getContext(), null, android.R.attr.buttonStyle);
        addView(labelView);
        DisplayUtil.applyTextStyle(labelView, true);
        labelView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width 0 with weight 1 lets the label absorb all the space the icon leaves.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        labelView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        labelView.setClickable(false);

        iconView = new ImageView(c);
        int size = DisplayUtil.dpToPixels(48);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.width = size;
        lp.height = size;
        iconView.setLayoutParams(lp);
        iconView.setAdjustViewBounds(false);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int rightPadding = labelView.getCompoundPaddingRight();
        int padding = DisplayUtil.dpToPixels(8);
        // Each side gets 8dp plus the label's right compound padding: at density 2 with a compound
        // padding of p pixels, that is 16+p px on the left and on the right, inside the 96px box.
        iconView.setPadding(padding + rightPadding, 0, padding + rightPadding, 0);

        pressedBackground = new StateListDrawable();
        // The pressed entry must be added before the empty state set, because a StateListDrawable
        // uses the first matching entry and the empty set matches every state.
        pressedBackground.addState(PRESSED_ENABLED_STATE_SET, new ColorDrawable(ColorPalette.skyBlueAlt));
        pressedBackground.addState(EMPTY_STATE_SET, new ColorDrawable(Color.TRANSPARENT));

        addView(iconView);

    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
        iconView.setBackgroundDrawable(null);
        iconView.setFocusable(false);
        iconView.setClickable(false);
    }

    public void setEnabledState() {
        iconView.setBackgroundDrawable(pressedBackground);
        iconView.setFocusable(true);
        iconView.setClickable(true);
    }

    public void setOnIconClickListener(View.OnClickListener listener) {
        iconView.setOnClickListener(listener);
    }

    public Rect getIconRect() {
        Rect r = new Rect();
        int[] xy = new int[] { 0, 0 };

        // The visible part, in the icon's own coordinates, is shifted by the icon's screen
        // location, giving the visible area in screen coordinates; a clipped icon yields a smaller
        // rectangle.
        iconView.getLocalVisibleRect(r);
        iconView.getLocationOnScreen(xy);
        r.offset(xy[0], xy[1]);
        return r;
    }

}
