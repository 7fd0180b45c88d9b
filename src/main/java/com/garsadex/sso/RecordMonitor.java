/*
 * Singleton that automates an app's activities in two modes, selected through setMode, which turns
 * the old mode off before turning the new one on. In login mode (1) it loads stored values into
 * the page steps and replays the steps of the page whose name matches the activity in activityRef,
 * through the handler: it clicks buttons and sets check states, text and spinner positions. In
 * record mode (2) a scheduler polls a record server every second and sends each reply to the
 * handler. On success it screenshots the activity with its other windows, collects view info and
 * uploads both; repeated failures open a captcha or fail dialog, whose answers restart polling or
 * log out.
 */
package com.garsadex.sso;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.auth.AuthCallback;
import com.garsadex.auth.AuthManager;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordMonitor extends AuthCallback implements LoginStateCallback, PageListener {
    static final String TAG = RecordMonitor.class.getSimpleName();
    /**
     * PageSequence list; applyLoginMode sets it to null when login mode is turned off, and
     * onPagesSet or replacePages set it again.
     */
    private ArrayList pages;
    private Application application;
    boolean restarting = false;
    /**
     * Set by tryLogin when the matched page was started less than three minutes earlier;
     * runLoginSteps then advances past button steps without clicking them.
     */
    private boolean ssoUnavailable = false;
    private boolean initialized = false;

    // 0: off, 1: login, 2: record
    int mode = 0;

    /**
     * WindowManagerGlobal from API 17, WindowManagerImpl before that; getWindowViews reads its
     * fields by reflection.
     */
    private static Class windowManagerClass;

    static {
        try {
            windowManagerClass = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "android.view.WindowManagerGlobal" : "android.view.WindowManagerImpl");
        } catch (ClassNotFoundException e) {
            // A missing class makes class initialization fail, so getInstance cannot succeed. A
            // SecurityException only leaves the field null, and getWindowViews then catches the
            // resulting exception and returns null.
            throw new RuntimeException(e);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 means no dialog, 1 the captcha dialog and 2 the fail dialog, as set in showFailure; mode
     * changes and dialog answers reset it to 0.
     */
    int dialogState = 0;
    private boolean recordEnabled = false;
    /**
     * True between beginLogin and cancelLogin; cancelLogin removes the queued task only while this
     * is set.
     */
    boolean loginPending = false;

    /**
     * Failures counted since the scheduler last started or a success status last arrived.
     */
    private int failCount = 0;
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new LifecycleListener(this);
    /**
     * Held weakly so a finished activity is not kept alive; get() can return null, which most
     * callers check.
     */
    WeakReference activityRef;
    CaptchaDialog captchaDialog;
    FailDialog failDialog;
    MonitorHandler handler = new MonitorHandler(this);
    private ProgressDialog progressDialog;
    private Runnable loginStepsTask;
    private ViewInfoCollector collector = new ViewInfoCollector();
    private ScheduledExecutorService scheduler;

    RecordMonitor() {
    }

    public static RecordMonitor getInstance() {
        return MonitorHolder.INSTANCE;
    }

    /**
     * Only the first call takes effect. Other methods read application, activityRef and
     * loginStepsTask, so init must run before them.
     */
    public void init(Application app) {
        if (!initialized) {
            Log.info(TAG, String.format("init monitor, pid:%d, tid:%d", android.os.Process.myPid(), android.os.Process.myTid()));
            application = app;
            activityRef = new WeakReference(null);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            // logout later replaces this listener with a LogoutCallback.
            AuthManager.getInstance().setAuthListener(this);
            loginStepsTask = new LoginStepsTask(this);
            initialized = true;
        }
    }

    /**
     * Once in mode 2, only a switch to 0 is accepted. The old mode's handler is turned off before
     * mode changes and the new one turned on after. Mode 1 drives applyLoginMode, mode 2
     * applyRecordMode.
     */
    public void setMode(int newMode) {
        if (mode != newMode) {
            // Example: going from 1 to 2 first calls applyLoginMode(false), which clears pages and
            // saves values, and then applyRecordMode(true), which starts polling.
            if (mode == 2 && newMode != 0) {
                Log.info(TAG, "can't switch record mode to login mode");
                return;
            }
            switch (mode) {
                case 1:
                    applyLoginMode(false);
                    break;
                case 2:
                    applyRecordMode(false);
                    break;
            }
            mode = newMode;
            switch (newMode) {
                case 1:
                    applyLoginMode(true);
                    break;
                case 2:
                    applyRecordMode(true);
                    break;
            }
        }
    }

    /**
     * Either direction clears dialogState; turning on starts polling with a fresh failure count,
     * and turning off shuts the pool down.
     */
    private void applyRecordMode(boolean on) {
        dialogState = 0;
        if (on) {
            startScheduler();
        } else {
            stopScheduler();
        }
    }

    /**
     * For each page that has a required step, walks every step from the start and copies the
     * stored value into each required step so performControl can type it. The loop ends only when
     * current returns null, and the cursor is left at 0.
     */
    private void restorePageValues() {
        CustomValue customValue = CustomValue.getInstance();
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
            PageSequence page = (PageSequence)iterator.next();
            if (page.hasRequiredStep()) {
                page.reset();
                do {
                    ControlMatcher control = page.current();
                    if (control == null) {
                        page.reset();
                        break;
                    }

                    // The cursor is advanced before the value is read, so the loop always makes
                    // progress.
                    page.advance();
                    if (control.isRequired()) {
                        String value = customValue.getValue(control.toString());
                        control.setValue(value);
                    }
                } while (true);
            }
        }
    }

    /**
     * Turning on with no pages takes the off path: pages stay null, any pending run is cancelled
     * and values are saved. Otherwise values are loaded before restorePageValues reads them, and
     * then a run is tried on the current activity.
     */
    private void applyLoginMode(boolean on) {
        if (!on || pages == null) {
            pages = null;
            cancelLogin();
            CustomValue.getInstance().save();
        } else {
            CustomValue.getInstance().load(application.getApplicationContext());
            restorePageValues();
            tryLogin();
        }
    }

    /**
     * A new two-thread pool is created on each start. The poll runs at once and then 1000 ms after
     * each run ends, and postScreenUi submits uploads to the same pool.
     */
    private void startScheduler() {
        recordEnabled = true;
        failCount = 0;
        scheduler = Executors.newScheduledThreadPool(2);
        scheduler.scheduleWithFixedDelay(new RecordPollTask(this), 0L, 1000L, TimeUnit.MILLISECONDS);
    }

    private void stopScheduler() {
        recordEnabled = false;
        if (scheduler != null) {
            // shutdownNow also interrupts running tasks. recordEnabled is cleared first so that
            // replies arriving later are dropped by handleMessage.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Every cursor is reset so each page restarts at its first step before the task is queued.
     */
    private void beginLogin() {
        loginPending = true;
        if (loginStepsTask != null) {
            resetSequences();
            handler.post(loginStepsTask);
        }
    }

    /**
     * Removes only a queued or delayed run of loginStepsTask; it has no effect unless loginPending
     * is set.
     */
    final void cancelLogin() {
        if (loginPending) {
            loginPending = false;
            if (loginStepsTask != null) {
                handler.removeCallbacks(loginStepsTask);
                return;
            }
            return;
        }
    }

    /**
     * Sends message 1 with the status in arg1. For status 4352, arg2 and obj carry the error code
     * and message; for 4098, arg2 carries the maximum image side that postScreenUi scales to.
     */
    final void sendRecordRequest() {
        RecordRequest session = new RecordRequest(ConfigStore.getParam("record_url"), ConfigStore.getParam("rand_code"));
        int sessionStatus = session.pollIdle();
        Message message = handler.obtainMessage(1, sessionStatus, 0, null);
        if (sessionStatus == 4352) {
            message.arg2 = session.getErrorCode();
            message.obj = session.getErrorMessage();
        } else if (sessionStatus == 4098) {
            message.arg2 = session.getMaxLength();
        }
        handler.sendMessage(message);
    }

    /**
     * Turns the current mode off first so polling and login runs stop, then stops the VPN and
     * clears its session before opening EasyappUtil with reason 2. FLAG_ACTIVITY_NEW_TASK is
     * needed because the start comes from the application context.
     */
    final void launchLoginScreen() {
        setMode(0);
        AuthManager.getInstance().getVpnClient().stopVpn();
        AuthManager.getInstance().getVpnClient().clearSession();
        Context appContext = application.getApplicationContext();
        Intent intent = new Intent(appContext, EasyappUtil.class);
        intent.putExtra("EasyApp.ShowMeReason", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_FROM_BACKGROUND);
        application.startActivity(intent);
    }

    /**
     * Any previous dialog is dismissed first. The context argument only decides whether a dialog
     * is shown; the dialog itself is built on the activity in activityRef with the localized title
     * and message.
     */
    private void showProgress(Context context, String title, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (context != null) {
            progressDialog = ProgressDialog.show((Context)activityRef.get(), LocaleStrings.strings.progressTitle, LocaleStrings.strings.progressMessage);
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Replies are ignored while recording is off. Status 4097 resets the failure count, 4352
     * counts a failure, and 4098 resets the count and captures and uploads the screen; any other
     * status does nothing.
     */
    void handleMessage(Message message) {
        if (!recordEnabled) {
            Log.warn(TAG, "sso record is disable now");
            return;
        }
        int status = message.arg1;
        if (status == 4097) {
            resetFailCount();
        } else if (status == 4352) {
            showFailure(message.arg2, (String)message.obj);
        } else if (status == 4098) {
            int maxLength = message.arg2;
            resetFailCount();
            postScreenUi(maxLength);
        }
    }

    /**
     * Caps the longer side at maxLength and never enlarges. For example, 1080x1920 with maxLength
     * 960 uses the height branch and gives 960/1920 = 0.5; square images also use the height
     * branch.
     */
    private float scaleFactor(Bitmap source, int maxLength) {
        float factor = 1.0f;
        if (source.getWidth() > source.getHeight()) {
            if (source.getWidth() > maxLength) {
                factor = ((float) maxLength) / source.getWidth();
            }
        } else if (source.getHeight() > maxLength) {
            factor = ((float) maxLength) / source.getHeight();
        }
        return factor;
    }

    /**
     * Returns null on failure, and postScreenUi then falls back to the unscaled bitmap with scale
     * 1.
     */
    public Bitmap scaleBitmap(Bitmap source, float ratio) {
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            Log.errorThrowable(TAG, "scale bitmap fail", e);
            return null;
        }
    }

    private void resetFailCount() {
        failCount = 0;
    }

    /**
     * Error code 2 stops polling and opens the captcha dialog at once. Other failures open the fail
     * dialog only from the fourth in a row (failCount > 3), since success statuses reset the
     * count. With no activity nothing is shown, but the count still grows.
     */
    private void showFailure(int errorCode, String errorMessage) {
        ++failCount;
        Activity activity = (Activity) activityRef.get();
        if (activity != null) {
            // Error code 2 opens the captcha dialog whatever the count; any other code waits for
            // the fourth failure in a row.
            if (errorCode == 2) {
                stopScheduler();
                dialogState = 1;
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                captchaDialog = new CaptchaDialog(activity, this);
                captchaDialog.show();
            } else if (failCount > 3) {
                stopScheduler();
                dialogState = 2;
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                failDialog = new FailDialog(activity, this);
                failDialog.show();
            }
        }
    }

    /**
     * Only logs the failure and shows a toast; it changes neither failCount nor polling.
     */
    final void logPostFailure(int errorCode, String errorMessage) {
        Log.error(TAG, "post fail,error\uff1a" + errorMessage);
        Activity activity = (Activity)activityRef.get();
        if (activity != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the calling thread. compressPng may return null, which is passed on as it is. A
     * failed upload is posted as message 2 with the error code in arg1 and the message in obj.
     */
    void uploadUi(JSONObject parameters, Bitmap snapshot) {
        RecordRequest session = new RecordRequest(ConfigStore.getParam("record_url"), ConfigStore.getParam("rand_code"));
        if (!session.uploadUiInfo(parameters, compressPng(snapshot))) {
            handler.sendMessage(handler.obtainMessage(2, session.getErrorCode(), 0,
                    session.getErrorMessage()));
        }
    }

    /**
     * Returns null when the activity has no window or decor view.
     */
    private View findRootView(Activity activity) {
        View root = null;
        assert activity != null;
        Window window = activity.getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null) {
                root = decor.getRootView();
            }
        }
        return root;
    }

    /**
     * Captures the decor root together with the activity's other visible windows into one bitmap
     * and shrinks it so the longer side is at most maxLength. The scale and screen offset go into
     * collector before collectViewInfo, so the control coordinates agree with the uploaded image.
     */
    private void postScreenUi(int maxLength) {
        Activity activity = (Activity)activityRef.get();
        if (activity != null) {
            View content = activity.findViewById(android.R.id.content);
            if (content == null) {
                Log.error(TAG, "get content view fail");
            } else {
                View root = findRootView(activity);
                if (root == null) {
                    Log.error(TAG, "get root view fail");
                } else {
                    ArrayList controls = collectControls(activity);
                    Bitmap big = captureView(root, controls);
                    if (big == null) {
                        Log.error(TAG, "get current activity screen capture fail");
                    } else {
                        float scale = scaleFactor(big, maxLength);
                        Bitmap small = scaleBitmap(big, scale);
                        if (small != null) {
                            // The full-size bitmap is recycled only once a scaled copy exists; if
                            // scaling fails, the original is uploaded with scale 1.
                            big.recycle();
                            collector.setScale(scale);
                        } else {
                            collector.setScale(1.0f);
                            small = big;
                        }
                        Rect screen = ViewInfoCollector.getScreenRect(root);
                        collector.setOffset(screen);
                        JSONArray contents = collector.collectViewInfo(content, controls);
                        Log.info(TAG, "prepare post");
                        try {
                            JSONObject ui = new JSONObject();
                            // This is the same simple class name that PageSequence.matches
                            // compares against.
                            ui.put("id", activity.getClass().getSimpleName());
                            ui.put("size", String.format("%dx%d", small.getWidth(), small.getHeight()));
                            ui.put("controls", contents);
                            // The upload runs on the scheduler pool, off the thread that handled
                            // the message.
                            scheduler.execute(new PostTask(this, ui,small));
                        } catch (Exception e) {
                            Log.errorThrowable(TAG, "post ui info fail", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * LogoutCallback is installed as auth listener before logout starts so it receives the result.
     * The progress dialog is dismissed here only on immediate failure.
     */
    private void logout() {
        Log.info(TAG, "logout now");
        showProgress((Context)activityRef.get(), LocaleStrings.strings.progressTitle, LocaleStrings.strings.progressMessage);
        AuthManager authManager = AuthManager.getInstance();
        VpnClient vpnClient = authManager.getVpnClient();
        authManager.setAuthListener(new LogoutCallback(this,authManager));
        if (!vpnClient.vpnLogout()) {
            Log.error(TAG, "logout vpn fail");
            dismissProgress();
            return;
        }
        Log.info(TAG, "logout start");
    }

    /**
     * true resumes polling with a fresh failure count; false logs out.
     */
    @Override
    public void onLoginState(boolean loggedIn) {
        dialogState = 0;
        if (loggedIn) {
            startScheduler();
        } else {
            logout();
        }
    }

    @Override
    public void onRetryAnswer(boolean retry) {
        dialogState = 0;
        if (retry) {
            startScheduler();
        } else {
            logout();
        }
    }

    /**
     * Returns null when compression reports failure or throws.
     */
    private byte[] compressPng(Bitmap source) {
        byte[] pngData = null;
        assert source != null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (!source.compress(Bitmap.CompressFormat.PNG, 80, stream)) {
                Log.error(TAG, "compress bitmap fail");
            } else {
                pngData = stream.toByteArray();
            }
        } catch (Exception e) {
            Log.errorThrowable(TAG, "compress bitmap exception", e);
        }
        return pngData;
    }

    /**
     * Finds the target under the content view using the step's match criteria and applies the step
     * according to typeOrButton. It returns false only when the content view or the target is
     * missing, and a view of unknown type still counts as performed. The casts rely on that
     * mapping: for example, "listview" is produced only for a Spinner.
     */
    private boolean performControl(Activity activity, ControlMatcher control) {
        boolean performed = false;
        assert activity != null && control != null;
        View content = activity.findViewById(android.R.id.content);
        if (content == null) {
            Log.error(TAG, "find content view fail,id:" + PageSequence.nameOf(activity));
        } else {
            View target = collector.findView(content, control);
            if (target == null) {
                Log.error(TAG, "find view fail,id:" + PageSequence.nameOf(activity));
            } else {
                String viewType = ControlMatcher.typeOrButton(target);
                if (viewType.equals("button")) {
                    if (!target.performClick()) {
                        // When no click listener handles it, a synthetic ACTION_UP at
                        // the bottom-right inner pixel is dispatched. The step counts as performed
                        // even if that is not handled.
                        int x = target.getWidth() - 1;
                        int y = target.getHeight() - 1;
                        // Coordinates are relative to the view; a 200x80 button gets (199, 79).
                        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
                        if (!target.dispatchTouchEvent(upEvent)) {
                            Log.error(TAG, String.format("click button %s fail", control));
                        }
                    }
                    performed = true;
                } else if (viewType.equals("checkbox")) {
                    ((CheckBox)target).setChecked(control.isChecked());
                    performed = true;
                } else if (viewType.equals("radiobutton")) {
                    ((RadioButton)target).setChecked(control.isChecked());
                    performed = true;
                } else if (viewType.equals("edittext")) {
                    performed = true;
                    ((EditText)target).setText(control.getValue());
                } else if (viewType.equals("listview")) {
                    performed = true;
                    ((Spinner)target).setSelection(control.getPosition());
                } else {
                    Log.error(TAG, "view type unknown");
                    performed = true;
                }
            }
        }

        return performed;
    }

    /**
     * Runs steps of the page matching the current activity until the end, a step with a delay, or
     * a failure. After a delayed step the rest resumes via loginStepsTask. Returns false with no
     * activity, no matching page, or a failing step.
     */
    final boolean runLoginSteps() {
        boolean running = true;
        Activity activity = (Activity)activityRef.get();
        if (activity == null) {
            return false;
        } else {
            PageSequence sequence =null;
            ControlMatcher control;
            // pages must not be null here; the first page whose name matches the activity is used.
            for(Iterator iterator = pages.iterator(); iterator.hasNext();) {
                PageSequence curPage = (PageSequence)iterator.next();
                if (curPage.matches(activity)) {
                    sequence = curPage;
                    break;
                }
            }

            if (sequence == null) {
                return false;
            }

            do {
                control = sequence.current();
                if (control == null) {
                    running =true;
                    Log.info(TAG, "login finish");
                    break;
                }

                boolean baseCondition = control.getType().equals("button");
                // Button steps are advanced without clicking while ssoUnavailable is set or while
                // any required value is unsaved; every other step must succeed in performControl.
                // Example: for [user field, password field, button], both fields are filled, and
                // the button is clicked only when their values are stored.
                if ((baseCondition && (ssoUnavailable || !sequence.allSaved())  ) || performControl(activity, control)) {
                    sequence.advance();
                    // The cursor is already past this step, so the run that loginStepsTask makes
                    // after the delay continues at the next step.
                    if (control.getDelay() > 0L) {
                        handler.postDelayed(loginStepsTask, control.getDelay());
                        running = true;
                        break;
                    }
                } else {
                    Log.error(TAG, "action fail,sso ctrl:" + control);
                    running = false;
                    break;
                }
            } while (true);
        }
        return running;
    }

    // reads the root views attached to the window manager through reflection
    public View[] getWindowViews() {
        View[] windowViews = null;
        try {
            // From KitKat mViews is an ArrayList, so it is copied to an array; before that it is
            // already a View array. Any reflection failure returns null, which collectControls
            // treats as no windows.
            Field viewsField = windowManagerClass.getDeclaredField("mViews");
            Field managerField = windowManagerClass.getDeclaredField(managerFieldName());
            viewsField.setAccessible(true);
            managerField.setAccessible(true);
            Object manager = managerField.get(null);
            windowViews = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? (View[])((ArrayList)viewsField.get(manager)).toArray(new View[0])
                    : (View[])viewsField.get(manager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return windowViews;
    }

    /**
     * Names the field that holds the window manager instance for each API level; getWindowViews
     * reads it with a null receiver, as a static field.
     */
    private String managerFieldName() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "sDefaultWindowManager"
                : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? "sWindowManager" : "mWindowManager");
    }

    private void resetSequences() {
        Iterator iterator = pages.iterator();
        while (iterator.hasNext()) {
            PageSequence object = (PageSequence)iterator.next();
            object.reset();
        }
    }

    /**
     * Works only in login mode. For the matching page it reads the current text of each required
     * step's view and stores each changed value under the step's toString key, updating the step
     * as well. Storage is saved once, and only if something changed. The cursor is reset before
     * and after, so the page is left at its start.
     */
    void saveControlValues(Activity activity) {
        assert activity != null;
        if (mode == 1) {
            PageSequence page =null;
            for(Iterator iterator = pages.iterator(); iterator.hasNext();) {
                PageSequence curPage = (PageSequence)iterator.next();
                if (curPage.matches(activity)) {
                    page = curPage;
                    break;
                }
            }
            if (page != null) {
                View content = activity.findViewById(android.R.id.content);
                if (content != null) {
                    page.reset();
                    boolean changed = false;
                    while (page.current() != null) {
                        ControlMatcher control = page.current();
                        page.advance();
                        if (control.isRequired()) {
                            View view = collector.findView(content, control);
                            if (view == null) {
                                Log.error(TAG, "find control fail,id:" + control);
                            } else {
                                String key = control.toString();
                                String oldValue = CustomValue.getInstance().getValue(key);
                                // A missing value counts as "", so an empty field with nothing
                                // stored is not written, and allSaved stays false for that page.
                                if (oldValue == null) {
                                    oldValue = "";
                                }
                                // Required steps are assumed to be text fields; any other view
                                // type throws ClassCastException here.
                                EditText edit = (EditText)view;
                                String newValue = edit.getText().toString();
                                if (!TextUtils.equals(oldValue, newValue)) {
                                    CustomValue.getInstance().setValue(key, newValue);
                                    control.setValue(newValue);
                                    changed = true;
                                }
                            }
                        }
                    }
                    page.reset();
                    if (changed) {
                        CustomValue.getInstance().save();
                    }
                }
            }
        }
    }

    /**
     * Runs only in login mode; a null activity matches no page, so nothing happens.
     */
    final void tryLogin() {
        if (mode == 1) {
            Activity activity = (Activity)activityRef.get();
            PageSequence sequence =null;
            for(Iterator iterator = pages.iterator(); iterator.hasNext();) {
                PageSequence curPage = (PageSequence)iterator.next();
                if (curPage.matches(activity)) {
                    sequence = curPage;
                    break;
                }
            }
            if (sequence != null) {
                // Availability is read before touch, because touch restarts the clock. Two calls
                // 10 s apart leave ssoUnavailable true on the second, so that run skips its
                // buttons.
                ssoUnavailable = !sequence.isAvailable();
                Log.info(TAG, "try login");
                sequence.touch();
                beginLogin();
            }
        }
    }

    /**
     * Walks the whole superclass chain so subclasses also count; a null activity is treated as a
     * splash.
     */
    boolean isSplashActivity(Activity activity) {
        if (activity != null) {
            for (Class c = activity.getClass(); c != null; c = c.getSuperclass()) {
                if (c.getName().equals("org.kymjs.aframe.ui.activity.BaseSplash")) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps the window root views from reflection that isOwnView accepts: visible windows created
     * with this activity's context, other than its own decor view.
     */
    private ArrayList collectControls(Activity activity) {
        ArrayList views = new ArrayList();
        View[] windowViews = getWindowViews();
        if (windowViews != null) {
            for (View child : windowViews) {
                if (isOwnView(activity, child)) {
                    views.add(child);
                }
            }
        }

        return views;
    }

    /**
     * Unwraps a single ContextThemeWrapper layer and accepts either the activity or its base
     * context. The decor view is excluded because postScreenUi captures it separately.
     */
    private boolean isOwnView(Activity activity, View view) {
        boolean theOne = false;
        if (view != null && view.isShown() && activity != null) {
            Context context = null;
            if (view != null) {
                context = view.getContext();
            }
            if (context instanceof ContextThemeWrapper) {
                context = ((ContextThemeWrapper)context).getBaseContext();
            }
            theOne = (activity.equals(context) || activity.getBaseContext().equals(context)) && view != activity.getWindow().getDecorView();
        }
        return theOne;
    }

    /**
     * Draws the root and then each extra view onto the same canvas, all at its top-left corner. A
     * zero-size root makes createBitmap throw, and then null is returned.
     */
    private Bitmap captureView(View view, ArrayList extraViews) {
        assert view != null;
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            view.draw(c);
            if (extraViews != null) {
                Iterator iterator = extraViews.iterator();
                while (iterator.hasNext()) {
                    View extravt = (View)iterator.next();
                    extravt.draw(c);
                }
            }
        } catch (Exception e) {
            Log.errorThrowable(TAG, "capture activity fail", e);
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * In mode 1 setMode(1) would do nothing, so applyLoginMode is called directly; from 0
     * setMode(1) turns login on. From mode 2 the pages are replaced but login is refused.
     */
    @Override
    public void onPagesSet(ArrayList pageSeqs) {
        pages = pageSeqs;
        if (mode == 1) {
            applyLoginMode(true);
        }
        setMode(1);
    }

    /**
     * From mode 1 this clears pages, cancels any pending run and saves values; from mode 2 it
     * stops polling.
     */
    @Override
    public void onPagesCleared() {
        setMode(0);
    }

    /**
     * Behaves the same as onPagesSet, for callers outside the PageListener interface.
     */
    public void replacePages(ArrayList pageSeqs) {
        pages = pageSeqs;
        // Already in mode 1 setMode does nothing: the new pages get the stored values and a run here.
        if (mode == 1) {
            applyLoginMode(true);
        }
        setMode(1);
    }
}
