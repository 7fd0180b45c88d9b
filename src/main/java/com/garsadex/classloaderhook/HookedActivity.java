/*
 * Holds static flags and intents that other classes read and write; the activity itself adds no
 * behaviour of its own here.
 */
package com.garsadex.classloaderhook;

import android.app.Activity;
import android.content.Intent;

/**
 * The hook's launcher: it keeps the intent the wrapped app was launched with and the target
 * intent EasyappUtil starts once the user is authenticated.
 */
public class HookedActivity extends Activity {
    public static boolean hookReady = false;
    public static boolean fromHook = false;
    // the pending target, cleared when EasyappUtil starts it
    public static Intent targetIntent = null;
    // the original launch intent, never cleared
    public static Intent launchIntent = null;
}
