/*
 * Extends the base authentication dialog view with an SMS resend button that stays disabled during
 * a per-second countdown. setRegetTimeout starts a java.util.Timer that runs a countdown task
 * every second. updateRegetButton shows the remaining seconds in the label while they are positive
 * and re-enables the plain button at zero. The handler is bound to the looper of the thread that
 * constructs the view, while the timer runs its task on its own background thread.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.os.Handler;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.secondauth.SmsAuthEventListener;
import com.garsadex.activity.secondauth.SmsAuthView;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.util.Timer;

/**
 * 用于提供{@link SmsAuthView}'s实现。
 * 
 */
public class SmsAuthViewImpl extends BaseAuthDlgViewImpl implements SmsAuthView {

    private Button regetButton;
    final Handler handler;
    int regetTimeout;
    Timer regetTimer;
    SmsAuthEventListener authEventListener = null;

    /**
     * 使用Context来初始化一个实例。
     * <p>
     * 用于设置界面视图中的字符串，像重新获取按钮等信息。同时，也设置重传计时器的时长（单位为秒）。
     * 
     * @param context 用于初始化控件的上下文信息。
     * @param regetTimeout 重新获取按钮的倒计时时长，不大于0时不启动计时器。
     */
    public SmsAuthViewImpl(Context context, int regetTimeout) {
        super(context, LocaleStrings.strings.smsAuthTitle);
        setTips(LocaleStrings.strings.smsAuthTips);

        TextView splitBar = new TextView(context);
        splitBar.setBackgroundColor(ColorPalette.midGrayBorder);
        splitBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Indexes 3 and 4 place the divider and the reget button among children the base class has
        // already added, so the base must hold at least three children before these calls.
        addView(splitBar, 3);

        regetButton = new AuthDlgButton(context, LocaleStrings.strings.regetSms);

        addView(regetButton, 4);
        regetButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        regetButton.setOnClickListener(new ResendClickListener(this));

        // Created before setRegetTimeout schedules the first tick, so it already exists when the
        // countdown task first runs.
        handler = new RegetHandler(this);

        setRegetTimeout(regetTimeout);
    }

    public void setSmsAuthEventListener(SmsAuthEventListener listener) {
        super.setAuthEventListener(listener);
        this.authEventListener = listener;
    }


    /**
     * A positive value replaces any running timer and restarts the count: 60 shows the label with
     * (60), disables the button, and the first tick comes 1000ms later. Zero or less stops a
     * running timer and re-enables the button; if no timer is running it changes nothing.
     */
    @Override
    public void setRegetTimeout(int timeoutSecond) {
        if (0 < timeoutSecond) {
            if (regetTimer != null) {
                regetTimer.cancel();
                // purge drops the cancelled task from the timer's queue.
                regetTimer.purge();
                regetTimer = null;
            }

            regetTimeout = timeoutSecond;
            regetTimer = new Timer();
            updateRegetButton(timeoutSecond);

            RegetCountdownTask countdownTask = new RegetCountdownTask(this);
            // 每秒执行一次，周而复始
            regetTimer.schedule(countdownTask, 1000, 1000);

        } else if (regetTimer != null) {
            regetTimer.cancel();
            regetTimer.purge();
            regetTimer = null;
            updateRegetButton(timeoutSecond);
        }
    }

    /*
     * 根据剩余秒数更新重获取按钮状态以及按钮文本。
     */
    final void updateRegetButton(int timeoutSeconds) {
        // Any positive count disables the button; zero or below restores the plain label and
        // enables the button.
        if (timeoutSeconds > 0) {
            regetButton.setText(LocaleStrings.strings.regetSms + "(" + timeoutSeconds + ")");
            regetButton.setEnabled(false);
        } else {
            regetButton.setText(LocaleStrings.strings.regetSms);
            regetButton.setEnabled(true);
        }
    }

    @Override
    public void setRegetEnabled(boolean enabled) {
        // Changes only the enabled state; the label and any running countdown are left as they
        // are.
        regetButton.setEnabled(enabled);
    }
}
