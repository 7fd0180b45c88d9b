/*
 * Builds a vertical form: a message line, a masked text field and an OK button. In unlock mode it
 * adds a forgot-password link, plus a switch-user link when the VPN is on. One click handler
 * dispatches by view. Each submit clears the field, then either hands the input to the submit
 * listener (unlock) or runs the two-step set flow, which keeps the first entry in firstInput until
 * a matching second entry arrives.
 */
package com.garsadex.activitylock.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.LocaleStrings;

/**
 * Lock password entry. authType 0 unlocks (with forgot-password, and switch-user when the VPN is
 * on); authType 1 sets the password: entered twice, at least 4 characters.
 */
public class LockPageView extends LinearLayout implements View.OnClickListener {
    private final int authType;
    private final TextView messageView;
    private final EditText passwordEdit;
    private final Button submitButton;
    private final TextView forgotView;
    private final TextView switchUserView;
    /**
     * First entry of the set-password flow; null while waiting for a first entry, and reset to
     * null on a mismatch.
     */
    private String firstInput = null;
    private OnSubmitListener submitListener;
    private OnForgotPasswordListener forgotPasswordListener;
    private OnSwitchUserListener switchUserListener;

    public LockPageView(Context context, int authType, boolean vpnEnabled) {
        super(context);
        this.authType = authType;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        messageView = new TextView(context);
        addView(messageView);
        passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passwordEdit);
        submitButton = new Button(context);
        submitButton.setText(LocaleStrings.strings.ok);
        submitButton.setOnClickListener(this);
        addView(submitButton);
        forgotView = new TextView(context);
        forgotView.setText(LocaleStrings.strings.forgetPassword);
        forgotView.setOnClickListener(this);
        switchUserView = new TextView(context);
        switchUserView.setText(LocaleStrings.strings.logoutChangeUser);
        // Both links are created in every mode but added to the layout only for authType 0, so in
        // set mode they are not shown.
        switchUserView.setOnClickListener(this);
        if (authType == 0) {
            addView(forgotView);
            if (vpnEnabled) {
                addView(switchUserView);
            }
            // The view starts with a message in prompt colour. Any authType other than 0 behaves
            // as set mode.
            setDisplayMode(1, LocaleStrings.strings.enterPasswordHint);
        } else {
            setDisplayMode(1, LocaleStrings.strings.drawPattern);
        }
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setOnForgotPasswordListener(OnForgotPasswordListener listener) {
        this.forgotPasswordListener = listener;
    }

    public void setOnSwitchUserListener(OnSwitchUserListener listener) {
        this.switchUserListener = listener;
    }

    /**
     * mode 0 shows msg as an error, mode 1 as a prompt.
     */
    public void setDisplayMode(int mode, String msg) {
        // Any mode other than 0 is shown as a prompt.
        messageView.setTextColor(mode == 0 ? Color.RED : Color.DKGRAY);
        messageView.setText(msg);
    }

    public void clearInput() {
        passwordEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // Each link's listener may be null, and the tap is then ignored.
        if (v == forgotView && forgotPasswordListener != null) {
            forgotPasswordListener.onForgotPassword();
        } else if (v == switchUserView && switchUserListener != null) {
            switchUserListener.onSwitchUser();
        } else if (v == submitButton) {
            submit(passwordEdit.getText().toString());
        }
    }

    private void submit(String input) {
        // The field is emptied before any check, so a rejected entry must be typed again.
        clearInput();
        if (authType == 0) {
            if (submitListener != null) {
                // In unlock mode nothing is checked here; the listener decides.
                submitListener.onSubmit(input);
            }
        } else if (firstInput == null) {
            // Example: "abc" is refused with the at-least-four message and firstInput stays null;
            // "abcd" is kept as the first entry.
            if (input.length() < 4) {
                setDisplayMode(0, LocaleStrings.strings.atLeastFourDots);
            } else {
                firstInput = input;
                setDisplayMode(1, LocaleStrings.strings.drawPatternAgain);
            }
        } else if (!firstInput.equals(input)) {
            // A mismatch restarts the flow from the first entry, not just the second.
            firstInput = null;
            setDisplayMode(0, LocaleStrings.strings.mustMatchPattern);
        } else if (submitListener != null) {
            // Only a matching second entry reaches the listener.
            submitListener.onSubmit(input);
        }
    }
}
