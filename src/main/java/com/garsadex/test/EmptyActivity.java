/*
 * Test activity that inflates a layout, logs its creation and attaches a ProcessClickListener to a
 * button found by resource id. startProcessActivity is the entry point that other classes in the
 * package can call to open ProcessActivity.
 */
package com.garsadex.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.rt.wgwwwdj.R;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abc_action_menu_item_layout);

        Log.i("EmptyActivity", "EmptyActivity onCreate");

        Button processBtn = (Button) this.findViewById(R.style.RtlOverlay_Widget_AppCompat_ActionButton_Overflow);
        processBtn.setOnClickListener(new ProcessClickListener(this));
    }

    /**
     * Package-private so classes in the same package can call it; the explicit class target opens
     * ProcessActivity in this task.
     */
    final void startProcessActivity() {
        Intent i = new Intent();
        i.setClass(this, ProcessActivity.class);
        this.startActivity(i);
        Log.i("EmptyActivity", "startProcessActivity");
    }
}
