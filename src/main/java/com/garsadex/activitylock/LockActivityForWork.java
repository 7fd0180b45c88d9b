/*
 * Lock screen whose password, maximum wrong count and current wrong count come from WorkConfig's
 * LockState, reloaded on every create and resume. updateLockView switches the content between the
 * lock page and a warning view shown when no password is stored, and uses viewState so content is
 * set only when it changes. Submissions are compared here; failures are counted both locally and
 * in WorkConfig, and once none are left a logout prompt dialog appears. Back moves the task behind
 * instead of finishing, and exitLock clears the session guard before finish.
 */
package com.garsadex.activitylock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.garsadex.activity.BaseAuthActivity;
import com.garsadex.activity.view.DisplayUtil;
import com.garsadex.activitylock.view.LockPageView;
import com.garsadex.activitylock.view.OnForgotPasswordListener;
import com.garsadex.activitylock.view.OnSubmitListener;
import com.garsadex.activitylock.view.PersonalAreaWarnView;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.Logger;
import com.garsadex.work.LockState;
import com.garsadex.work.WorkConfig;

public class LockActivityForWork extends BaseAuthActivity implements OnSubmitListener, OnForgotPasswordListener {
    
    private static final String TAG = LockActivityForWork.class.getSimpleName();

    // 是不是从启动页进来的验证
    private boolean startupAuth = false;
    // 0表示都没有显示，1表示显示锁屏界面，2表示显示个人区警告界面
    private int viewState = 0;
    private LockPageView lockPageView = null;
    private PersonalAreaWarnView warnView = null;

    /**
     * Set by a wrong submission and cleared by sendUnlockBroadcast; on refresh, the
     * remaining-tries hint shows only while this is true.
     */
    private boolean hasFailed = false;
    private int wrongTimes = 0;
    
    private String lockPassword = "";
    /**
     * Defaults used when WorkConfig has no LockState; otherwise loadLockPassword replaces them.
     */
    private int maxWrongTimes = 5;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        
        Intent intent = getIntent();
        startupAuth = intent.getBooleanExtra("EasyApp.Lock.StartupAuth", false);
        
        // Without a startup check or a logged-in session, the screen leaves before any view is
        // built.
        if (!(startupAuth || sessionGuard.isLoggedIn())) {
            exitLock();
        } else {
            DisplayUtil.setOrientationForDevice(this);
            // Requested before updateLockView sets any content, as Android requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.updateLockView();    
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!(startupAuth || sessionGuard.isLoggedIn())) {
            exitLock();
            return;
        }

        this.sessionGuard.resetTimeout();
        // The password and counts are reloaded from WorkConfig on every resume, so a count changed
        // elsewhere appears here.
        this.updateLockView();
    }

    @Override
    public void onBackPressed() {
        // The lock stays in place: the task goes to the background rather than this activity
        // finishing.
        moveTaskToBack(true);
    }
    
    private void showLockMessage() {
        if (lockPageView != null) {
            lockPageView.clearInput();
            lockPageView.setDisplayMode(1, LocaleStrings.strings.enterPasswordHint);
        }
    }
    
    private void updateLockView() {
        // With no password, the warning view replaces everything and any open dialog is dismissed.
        // With a password and no dialog open, the lock page shows either the plain prompt or,
        // after a failure in this instance, the remaining-tries hint. Example: a maximum of 5 and
        // 3 wrong gives 2 left; 5 or more wrong gives 0 and reopens the logout prompt. While a
        // dialog is open, nothing changes.
        if (!this.loadLockPassword()) {
            if (this.isAlertDialogShowing()) {
                this.dismissAlertDialog();
            }
            this.showWarnView();
        } else if (!this.isAlertDialogShowing()) {
            this.showLockPage();

            if (hasFailed && wrongTimes != 0) {
                int leftTimes = maxWrongTimes - wrongTimes;
                if (leftTimes < 0) {
                    leftTimes = 0;
                }
                if (hasFailed) {
                    String message = String.format(LocaleStrings.strings.wrongTimesHint, leftTimes);
                    lockPageView.setDisplayMode(0, message);
                }
                if (wrongTimes >= maxWrongTimes) {
                    showLogoutPrompt();
                }
            } else {
                showLockMessage();
            }
        }
    }
    
    @Override
    public void onSubmit(String password) {
        // TextUtils.equals does not throw on null and treats two nulls as equal.
        if (TextUtils.equals(lockPassword, password)) {

            WorkConfig.getInstance().resetUnlockWrongTimes();

            setResult(Activity.RESULT_OK);

            Logger.logEvent(6918, "pattern-lock auth passed");

            exitLock();
        } else {
            // Logged before the increment, so it shows the count without this attempt.
            Log.errorFormat(TAG, "max wrong times:%d,current wrong times:%d",
                maxWrongTimes, wrongTimes);
            this.hasFailed = true;
            wrongTimes++;
            
            int leftTimes = maxWrongTimes - wrongTimes;
            if (leftTimes < 0)
                leftTimes = 0;
            String message = String.format(LocaleStrings.strings.wrongTimesHint, leftTimes);
            lockPageView.setDisplayMode(0, message);

            // Also stored in WorkConfig, because the local count is overwritten from LockState on
            // the next refresh.
            WorkConfig.getInstance().incUnlockWrongTimes();

            Logger.logEvent(6917, "pattern-lock auth failed");

            // Example: with a maximum of 5 and four earlier wrong entries, this fifth one leaves 0
            // and shows the logout prompt.
            if (leftTimes <= 0) {
                Log.errorFormat(TAG,
                    "pattern unlock fail %d times, goto login activity",
                    maxWrongTimes);
                    
                showLogoutPrompt();
            }
        }
    }

    @Override
    public void onForgotPassword() {
        showDialog(8, LocaleStrings.strings.forgotPasswordTitle, LocaleStrings.strings.forgotPasswordMessage, new WorkForgotPasswordHandler(this));
    }

    private void showLogoutPrompt() {
        showDialog(9, LocaleStrings.strings.failedLogoutTitle, LocaleStrings.strings.failedLogoutMessage, new WorkLogoutHandler(this));
    }

    /**
     * Resets the failure display to the plain prompt, sends the request broadcast with the extra
     * request set to 4, and moves the task to the back instead of finishing.
     */
    final void sendUnlockBroadcast() {
        this.hasFailed = false;
        showLockMessage();
        
        Intent broadcastIntent = new Intent(
                "com.garsadex.awork.action.ACTION_SEND_REQUEST");
        broadcastIntent.putExtra("request", 4);
        this.sendBroadcast(broadcastIntent);

        Log.info(TAG, "broadcast is sent");

        moveTaskToBack(true);
    }
    
    private void showWarnView() {
        // viewState 2 means the warning view is already set; the view is created once and reused.
        if (viewState != 2) {
            if (warnView == null) {
                warnView = new PersonalAreaWarnView(this);
            }
            this.setContentView(warnView);
            viewState = 2;
        }
    }

    private void showLockPage() {
        if (viewState != 1) {
            if (lockPageView == null) {
                // Created once with auth type 0 and VPN off, and its listeners are attached only
                // at creation.
                lockPageView = new LockPageView(this, 0, false);
                lockPageView.setOnSubmitListener(this);
                lockPageView.setOnForgotPasswordListener(this);
            }
            this.setContentView(lockPageView);
            viewState = 1;
        }
    }
    
    private boolean loadLockPassword() {
        // 从个人区中获取密码和错误次数
        boolean loadSuccess = true;
        LockState lockData = WorkConfig.getInstance().getLockState();
        // A null LockState resets all three values to their defaults; an empty password from
        // either source makes this return false.
        if (lockData != null) {
            lockPassword = lockData.getPassword();
            maxWrongTimes = lockData.getMaxWrongTimes();
            wrongTimes = lockData.getWrongTimes();
            Log.infoFormat(TAG, "max wrong times:%d, current wrong times:%d",
                    maxWrongTimes, wrongTimes);
        } else {
            lockPassword = "";
            maxWrongTimes = 5;
            wrongTimes = 0;
        }

        if (TextUtils.isEmpty(lockPassword)) {
            Log.info(TAG, "lock password is empty");
            loadSuccess = false;
        }
        
        return loadSuccess;
    }

    /**
     * Clears the session guard before finishing, the same as LockActivity.exitLock.
     */
    private void exitLock() {
        this.sessionGuard.clear();
        this.finish();
    }
}
