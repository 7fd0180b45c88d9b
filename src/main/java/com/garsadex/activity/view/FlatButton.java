/*
 * Draws a flat green button and replaces Button's touch handling with its own tracking of press,
 * click and long press. ACTION_DOWN starts a press and, when long clicks are enabled, schedules a
 * LongPressTask three seconds later. ACTION_UP performs a click only if the press is still live
 * and no long press was flagged, and moving past the scaled touch slop or a cancel ends the press
 * and removes the pending task.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

import com.garsadex.ssl.vpn.common.ColorPalette;

public class FlatButton extends Button {

    public FlatButton(Context context, String caption) {
        super(context);

        setText(caption);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);

        StateListDrawable drawable = new StateListDrawable();
        Drawable defaultDrawable = new ColorDrawable(ColorPalette.green);
        Drawable pressedDrawable = new ColorDrawable(
                ColorPalette.translucentDarkGreen);
        Drawable disabledDrawable = new ColorDrawable(Color.GRAY);

        // Pressed-and-enabled must come before enabled, which would also match a pressed button.
        // The empty set is added last and draws disabled buttons gray.
        drawable.addState(PRESSED_ENABLED_STATE_SET,
                pressedDrawable);

        drawable.addState(ENABLED_STATE_SET,
                defaultDrawable);

        drawable.addState(EMPTY_STATE_SET,
                disabledDrawable);

        setBackgroundDrawable(drawable);

    }

    private boolean pressStarted = false;
    /**
     * Package-visible. onTouchEvent only ever resets it to false, and a true value at ACTION_UP
     * stops the click.
     */
    boolean longPressTriggered = false;

    private void removeLongPressTask() {
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
        }
    }

    private LongPressTask longPressTask = null;

    /**
     * Tests a point in view-local coordinates against the view's size grown by slop on every side.
     * Example: with width 200, height 80 and slop 16, x is accepted from -16 up to, but not
     * including, 216, and y from -16 up to 96.
     */
    private boolean isWithinBounds(float x, float y, float slop) {

        return x >= -slop
                && y >= -slop
                && x < ((getRight() - getLeft()) + slop)
                && y < ((getBottom() - getTop()) + slop);

    }

    /**
     * 20 is only a starting value; onTouchEvent replaces it with the system's scaled slop before
     * any bounds test.
     */
    private int touchSlop = 20;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isClickable() && !isLongClickable()) {
            return false;
        }

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                longPressTriggered = false;

                pressStarted = true;
                setPressed(true);

                if (isLongClickable()) {
                    if (longPressTask == null) {
                        longPressTask = new LongPressTask(this);
                    }
                    // The one task is created once and reused, and prepare is called before each
                    // post.
                    longPressTask.prepare();
                    postDelayed(longPressTask, 3000L);
                }

                break;

            case MotionEvent.ACTION_UP:
                // After a move out of bounds, isPressed and pressStarted are both false, so
                // lifting the finger then does not click.
                if (isPressed() || pressStarted) {

                    if (!longPressTriggered) {

                        removeLongPressTask();
                        performClick();
                    }
                    longPressTriggered = false;
                    setPressed(false);
                }
                pressStarted = false;

                break;

            case MotionEvent.ACTION_MOVE:
                if (!isWithinBounds((int) event.getX(), (int) event.getY(),
                        touchSlop)) {

                    if (pressStarted) {
                        removeLongPressTask();
                        longPressTriggered = false;
                        pressStarted = false;
                    }
                    setPressed(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (pressStarted) {

                    removeLongPressTask();
                    longPressTriggered = false;
                    pressStarted = false;
                }
                setPressed(false);
                break;
        }

        // Every event is consumed and super.onTouchEvent is never called, so Button's built-in
        // click and long-click handling does not run.
        return true;

    }

}
