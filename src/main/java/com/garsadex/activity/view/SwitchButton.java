/*
 * Renders a segmented selector: one TextView per label in a row, inside a blue rounded frame whose
 * 2dp padding shows as a border. Unselected items are white, and the first and last use
 * corner-shaped white drawables that follow the frame's rounding. The selected item gets a
 * transparent background, so the blue frame shows through behind white text. A click finds the
 * item's index, notifies the listener and moves the selection. At least one label is required,
 * because item 0 is read during construction.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.ColorPalette;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 显示多个沿水平线排列的，可选中项。
 */
public class SwitchButton extends LinearLayout implements View.OnClickListener {

    /**
     * A raw list of the item TextViews in label order; each use casts back to TextView.
     */
    private ArrayList items = null;
    private int selectedIndex = 0;
    private Drawable selectedBackground = null;
    private Drawable unselectedBackground = null;
    private Drawable leftCorners = null;
    private Drawable rightCorners = null;
    private OnSwitchListener listener = null;

    /**
     * 使用一组字符串标签来创建一个 SwitchButton。
     * <p>
     * 每个字符串标签都显示在水平拓展，可选的列表中。SwitchButton 中的可选项与字符串是一一对应
     * 的。调用{@link #setOnSwitchListener(OnSwitchListener)}方法，可以对可选项的选定情况
     * 接收通知。
     * 
     * @param c 创建 SwitchButton 需要的上下文信息。
     * @param selectionLabels 表示各可选字面内容的一组字符串。
     */
    public SwitchButton(Context c, String[] selectionLabels) {
        super(c);

        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int padding = DisplayUtil.dpToPixels(2);
        setPadding(padding, padding, padding, padding);
        setBackgroundDrawable(DisplayUtil.createRoundedDrawable(5, ColorPalette.blue));
        selectedBackground = new ColorDrawable(Color.TRANSPARENT);
        unselectedBackground = new ColorDrawable(Color.WHITE);
        // Radii follow the RoundRectShape order, x/y pairs clockwise from top-left. leftCorners
        // rounds the top-left and bottom-left corners by 5dp and rightCorners the top-right and
        // bottom-right ones, matching the frame's 5dp corners.
        leftCorners = DisplayUtil.createCornerDrawable(new float[] { 5, 5, 0, 0, 0, 0, 5, 5 }, Color.WHITE);
        rightCorners = DisplayUtil.createCornerDrawable(new float[] { 0, 0, 5, 5, 5, 5, 0, 0 }, Color.WHITE);

        items = new ArrayList();
        int pH = DisplayUtil.dpToPixels(30);
        int pV = DisplayUtil.dpToPixels(5);

        for (int i = 0; i < selectionLabels.length; ++i) {
            TextView tv = new TextView(c);
            tv.setText(selectionLabels[i]);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(pH, pV, pH, pV);
            tv.setClickable(true);
            tv.setOnClickListener(this);

            items.add(tv);
            addView(tv);
        }

        // resetItems paints every item unselected and then selects selectedIndex, which is 0 here;
        // the following updateSelection(0) repeats that and leaves the same state.
        resetItems();
        updateSelection(0);
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        listener = switchListener;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < items.size(); ++i) {
            if (v == items.get(i)) {
                if (null != listener) {
                    // The listener receives the old and new index before the views change. It is
                    // called even when the already selected item is clicked, with both indexes
                    // equal.
                    listener.onSwitch(selectedIndex, i);
                }
                updateSelection(i);
                break;
            }
        }
    }

    private void updateSelection(int selection) {
        // The previously selected item is restored by position: index 0 gets left corners, the
        // last index right corners, others plain white; with a single item, index 0 wins.
        // Restoring before painting the new selection means clicking the selected item leaves it
        // selected.
        if (0 == selectedIndex) {
            ((TextView) items.get(selectedIndex)).setBackgroundDrawable(leftCorners);
        } else if (selectedIndex == items.size() - 1) {
            ((TextView) items.get(selectedIndex)).setBackgroundDrawable(rightCorners);
        } else {
            ((TextView) items.get(selectedIndex)).setBackgroundDrawable(unselectedBackground);
        }
        ((TextView) items.get(selectedIndex)).setTextColor(ColorPalette.primaryBlue);

        ((TextView) items.get(selection)).setBackgroundDrawable(selectedBackground);
        ((TextView) items.get(selection)).setTextColor(Color.WHITE);

        selectedIndex = selection;

    }

    private void resetItems() {
        TextView tv;
        Iterator it = items.iterator();
        // Every item is first painted unselected, then the two ends get their corner drawables;
        // with one item, the right corners overwrite the left ones.
        while (it.hasNext()) {
            tv = (TextView) it.next();
            tv.setBackgroundDrawable(unselectedBackground);
            tv.setTextColor(ColorPalette.primaryBlue);
        }
        ((TextView) items.get(0)).setBackgroundDrawable(leftCorners);
        ((TextView) items.get(items.size() - 1)).setBackgroundDrawable(rightCorners);

        // Reapplies the current selection on top of the reset look.
        updateSelection(selectedIndex);
    }

}
