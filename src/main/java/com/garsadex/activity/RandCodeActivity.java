/*
 * Shows a RandCodeView and runs one RandCodeImageTask to fill in the first picture. The same task
 * object is the view's refresh listener, and each tap starts a fresh task. A submit returns the
 * code and closes the screen.
 */
package com.garsadex.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garsadex.activity.view.RandCodeEventListener;
import com.garsadex.activity.view.RandCodeView;

/**
 * The rand-code (captcha) step on phones; returns the code as the extra "randcode".
 */
public class RandCodeActivity extends BaseAuthActivity implements RandCodeEventListener {

    private RandCodeView randCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        randCodeView = new RandCodeView(this);
        randCodeView.setRandCodeEventListener(this);
        RandCodeImageTask imageTask = new RandCodeImageTask(randCodeView);
        randCodeView.setOnRandCodeClickListener(imageTask);
        imageTask.execute();
        setContentView(randCodeView);
    }

    @Override
    public void onBack() {
        // Back sets no result, so the caller gets RESULT_CANCELED.
        finish();
    }

    @Override
    public void onRandCodeSubmit(String code) {
        randCodeView.hideKeyboard();
        setResult(RESULT_OK, new Intent().putExtra("randcode", code));
        finish();
    }
}
