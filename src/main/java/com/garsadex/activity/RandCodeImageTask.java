/*
 * Gets a number from the VPN client's vpnGetRndCode in the background. On the UI thread it paints
 * the number as black text on white in a 150 by 30 pixel bitmap and sets that bitmap on the view.
 */
package com.garsadex.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.garsadex.activity.view.RandCodeView;
import com.garsadex.auth.AuthManager;

/**
 * Asks the gateway (through the VPN client, off the UI thread) for a new rand code and draws it as
 * the picture of the rand-code screen. It is also the screen's refresh listener: each tap runs a
 * new task.
 */
class RandCodeImageTask extends AsyncTask<Void, Void, Integer> implements View.OnClickListener {

    final RandCodeView view;

    RandCodeImageTask(RandCodeView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // An AsyncTask instance runs only once, so every tap builds and executes a new task for
        // the same view.
        new RandCodeImageTask(view).execute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return AuthManager.getInstance().getVpnClient().vpnGetRndCode();
    }

    /**
     * -1 (the gateway gave no code) leaves the picture as it was.
     */
    @Override
    protected void onPostExecute(Integer code) {
        // Any negative result is skipped, not just -1.
        if (code < 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(150, 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // Because the text is centre-aligned, x 75 is the middle of the 150-pixel width. y 25 is
        // the baseline, so the 24-pixel text sits about 5 pixels above the bottom edge.
        canvas.drawText(String.valueOf(code), 75, 25, paint);
        view.setImgRandCode(new BitmapDrawable(view.getResources(), bitmap));
    }
}
