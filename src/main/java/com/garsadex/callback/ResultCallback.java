/*
 * Single-method callback receiving an untyped list of results, or null.
 */
package com.garsadex.callback;

import java.util.ArrayList;

/**
 * Receives the result of a background fetch on the UI thread; null when nothing could be fetched.
 */
public interface ResultCallback {
    void onResult(ArrayList result);
}
