package com.garsadex.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric (the host here): HookedApplication comes up from the manifest,
 * the gateway stand-in listens where the manifest's settings point (localhost:4443), the launcher
 * activity is started, and the visible texts of its screen are printed. Not a test: README says how
 * to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GatewayServer gateway = GatewayServer.start(4443);
        try {
            EasyappUtil activity = Robolectric.buildActivity(EasyappUtil.class).setup().get();
            View root = activity.getWindow().getDecorView();
            StringBuilder screen = new StringBuilder();
            for (int i = 0; i < 100 && screen.length() == 0; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                collect(root, screen);
            }
            System.out.println("== screen ==\n" + screen + "== end ==");
        } finally {
            gateway.stop();
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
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
