/*
 * Holds the ordered ControlMatcher steps for one activity, which is identified by its simple class
 * name, with a cursor that callers move through reset, advance and current. It records when a run
 * was last started so callers can limit automatic runs to one per three minutes. It can also
 * report whether every required step has a value stored in CustomValue.
 */
package com.garsadex.sso;

import android.app.Activity;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;

public class PageSequence {
    private static final String TAG = PageSequence.class.getSimpleName();
    private int cursor = 0;
    /**
     * Every element must be a ControlMatcher, or the casts in the constructor, current and
     * allSaved throw ClassCastException.
     */
    private ArrayList steps;
    private String pageName;
    private long lastTouchNanos = 0L;
    private boolean hasRequired = false;

    /**
     * hasRequired is computed once here, so steps added to the list later do not update it.
     */
    public PageSequence(String page, ArrayList steps) {
        pageName = page;
        this.steps = steps;

        for (int i = 0; i < steps.size(); i++) {
            ControlMatcher ctrl = (ControlMatcher)steps.get(i);
            if (ctrl.isRequired()) {
                hasRequired = true;
                break;
            }
        }
    }

    /**
     * Only the simple name is compared, so activities with the same simple name in different
     * packages map to the same page.
     */
    public static String nameOf(Activity activity) {
        return activity == null ? "" : activity.getClass().getSimpleName();
    }

    public void reset() {
        cursor = 0;
    }

    public void advance() {
        ++cursor;
    }

    /**
     * Returning null past the end is how callers' loops detect that the sequence is finished.
     */
    public ControlMatcher current() {
        if (cursor >= steps.size()) {
            return null;
        }
        return (ControlMatcher)steps.get(cursor);
    }

    public boolean matches(Activity activity) {
        if (activity == null) {
            return false;
        }
        return nameOf(activity).equals(pageName);
    }

    public void touch() {
        lastTouchNanos = System.nanoTime();
    }

    /**
     * The first call returns true, and after that the method returns true only when more than
     * three minutes have passed since touch; for example, a touch 100 s ago gives 100e9 < 180e9
     * and false.
     */
    public boolean isAvailable() {
        Log.info(TAG, String.format("cur:%d,last:%d,interval:%d",
                System.nanoTime(),
                lastTouchNanos,
                System.nanoTime() -lastTouchNanos));
        if (lastTouchNanos == 0L) {
            /*   first time*/
            return true;
        }

        /* 3 minutes, in nanoseconds */
        long interval = 180 * 1000000000L;
        if (System.nanoTime() - lastTouchNanos > interval) {
            Log.info(TAG, "available");
            return true;
        }

        Log.info(TAG, "not available");
        return false;
    }

    public boolean hasRequiredStep() {
        return hasRequired;
    }

    public boolean allSaved() {
        for (int i = 0; i < steps.size(); i++) {
            ControlMatcher ctrl = (ControlMatcher)steps.get(i);
            if (!ctrl.isRequired()) {
                continue;
            }
            // The key is the step's toString text, the same key RecordMonitor.saveControlValues
            // stores under.
            String key = ctrl.toString();
            if (CustomValue.getInstance().getValue(key) == null) {
                return false;
            }
        }

        return true;
    }
}
