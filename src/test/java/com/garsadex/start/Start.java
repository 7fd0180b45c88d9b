/*
 * Drives the launcher activity under Robolectric against a local gateway and prints whatever text
 * its screen settles on. The test method grants permissions, starts the gateway and builds
 * EasyappUtil. It then polls: each round sleeps, runs queued main-looper work and rebuilds a text
 * snapshot from the activity's view tree, plus the latest dialog's tree if that dialog is still
 * showing. collect is the recursive walker and only appends, so the caller owns clearing the
 * buffer.
 */
package com.garsadex.start;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (the host here): HookedApplication comes up from the manifest,
 * the gateway stand-in listens where the manifest's settings point (localhost:4443), the launcher
 * activity is started, and the visible texts of its screen are printed. Not a test: README says how
 * to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Nothing is asserted; the JUnit runner only supplies the Robolectric environment, and the
     * printed block is the result.
     */
    @Test
    public void start() throws Exception {
        // The device's user granted the SDK's permissions at an earlier start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Stopped in the finally block, so a failure while setting up or polling does not leave
        // port 4443 held for the next run.
        GatewayServer gateway = GatewayServer.start(4443);
        try {
            EasyappUtil activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
            StringBuilder screen = new StringBuilder();
            // At most 150 rounds of 100 ms, about 15 seconds; after that the last snapshot is
            // printed as it is.
            for (int i = 0; i < 150; i++) {
                Thread.sleep(100);
                // Runs tasks posted to the main looper since the last round, such as UI updates
                // after gateway replies; without it they would stay queued and the screen would
                // never change.
                ShadowLooper.idleMainLooper();
                // Cleared each round so the buffer holds only the latest snapshot, not every
                // round's text appended together.
                screen.setLength(0);
                collect(activity.getWindow().getDecorView(), screen);
                // The latest dialog may already be dismissed, hence the isShowing check before
                // reading its views.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    collect(dialog.getWindow().getDecorView(), screen);
                }
                // Any text ends the wait unless a progress dialog is still up; for example, a
                // spinner whose message is the only text keeps the loop going.
                if (screen.length() > 0 && !(dialog instanceof ProgressDialog && dialog.isShowing())) {
                    break;
                }
            }
            System.out.println("== screen ==\n" + screen + "== end ==");
        } finally {
            gateway.stop();
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view drops its whole subtree, because its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are TextViews too, so their labels appear, and an empty
            // field shows its hint instead.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
