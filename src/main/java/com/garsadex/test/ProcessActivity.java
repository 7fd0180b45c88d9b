package com.garsadex.test;

import android.app.Activity;

/**
 * The screen EmptyActivity's button opens.
 */
public class ProcessActivity extends Activity {
}
