/*
 * Clicks EmptyActivity's button and checks that it starts ProcessActivity. It then sets that
 * activity up with the very intent it was given, so its startup runs with the extras it would
 * really receive.
 */
package com.garsadex.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rt.wgwwwdj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

    @Test
    public void buttonOpensProcessActivity() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        activity.findViewById(R.style.RtlOverlay_Widget_AppCompat_ActionButton_Overflow).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ProcessActivity.class, started).setup();
    }
}
