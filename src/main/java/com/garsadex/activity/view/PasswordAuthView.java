/*
 * Builds a user-name field, a masked password field and a login button, plus an optional row with
 * remember-password and auto-login check boxes. When either option is allowed, saved credentials
 * are read from CredentialStore and filled in. A stored auto-login flag arms performAutoLogin,
 * which clicks the login button. Callers read the fields through the getters and attach click and
 * long-click handlers to the login button.
 */
package com.garsadex.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;
import com.garsadex.ssl.vpn.common.CredentialStore;

import java.util.Map;

/**
 * Suppresses the lint check for views that lack the standard constructors; this view needs the two
 * option flags.
 */
@SuppressLint("ViewConstructor")
public class PasswordAuthView extends LinearLayout {

    private EditText userNameEdit;
    private EditText passwordEdit;
    private FlatButton loginButton;
    /**
     * Null unless the option row is built with save-password allowed; isRememberChecked then
     * returns false.
     */
    CheckBox rememberBox;
    CheckBox autoLoginBox;
    /**
     * Set only when a stored auto-login flag is restored while auto-login is allowed; read by
     * performAutoLogin.
     */
    private boolean autoLogin = false;

    public PasswordAuthView(Context context, boolean savePasswordAvailable, boolean autoLoginAvailable) {
        super(context);
        this.setWillNotDraw(false);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // A single LayoutParams object is shared by both fields and the button, so each one is 48
        // dp tall with a 5 dp top margin. Changing it later changes all three.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lparams.setMargins(0, DisplayUtil.dpToPixels(5), 0, 0);
        lparams.height = DisplayUtil.dpToPixels(48);
        userNameEdit = new RoundEditText(context, LocaleStrings.strings.userName);
        userNameEdit.setLayoutParams(lparams);
        addView(userNameEdit);
        passwordEdit = new RoundEditText(context, LocaleStrings.strings.password);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setLayoutParams(lparams);
        addView(passwordEdit);

        loginButton = new FlatButton(context, LocaleStrings.strings.login);
        loginButton.setLayoutParams(lparams);
        addView(loginButton);

        if (savePasswordAvailable || autoLoginAvailable) {

            // Allowing auto-login forces the remember box to be built as well, so the two boxes
            // always appear together.
            if (autoLoginAvailable) {
                savePasswordAvailable = true;
            }

            LinearLayout secLayout = new LinearLayout(context);
            secLayout.setOrientation(LinearLayout.HORIZONTAL);
            secLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams secSegParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            secSegParams.rightMargin = DisplayUtil.dpToPixels(16);

            if (savePasswordAvailable) {
                rememberBox = new CheckBox(context);
                rememberBox.setText(LocaleStrings.strings.rememberPassword);
                rememberBox.setTextColor(ColorPalette.emeraldGreen);
                // The right margin and the check listener are applied only when the auto-login box
                // sits beside it.
                if (autoLoginAvailable) {
                    rememberBox.setLayoutParams(secSegParams);
                    rememberBox.setOnCheckedChangeListener(new RememberCheckListener(this));
                }
                secLayout.addView(rememberBox);
            }

            // New params, so the auto-login box gets a left margin instead of sharing the remember
            // box's right margin.
            secSegParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            secSegParams.leftMargin = DisplayUtil.dpToPixels(16);
            if (autoLoginAvailable) {
                autoLoginBox = new CheckBox(context);
                autoLoginBox.setText(LocaleStrings.strings.autoLogin);
                autoLoginBox.setTextColor(ColorPalette.greenAlt);
                autoLoginBox.setLayoutParams(secSegParams);
                autoLoginBox.setOnCheckedChangeListener(new AutoLoginCheckListener(this));
                secLayout.addView(autoLoginBox);
            }

            // Restore saved credentials
            // A null map means nothing is stored. When a map loads, the remember box is checked
            // whatever its contents.
            Map<String, String> propMap = CredentialStore.load(context);
            if (propMap != null) {
                // A missing key returns null, which leaves that field empty.
                String username = propMap.get("private_username");
                String password = propMap.get("private_password");
                String autoLoginProp = propMap.get("private_autologin");
                userNameEdit.setText(username);
                passwordEdit.setText(password);
                if (savePasswordAvailable) {
                    rememberBox.setChecked(true);
                }
                // Only the exact string "1" turns auto-login on; any other value, or no value,
                // leaves it off.
                if (autoLoginAvailable && "1".equals(autoLoginProp)) {
                    autoLoginBox.setChecked(true);
                    autoLogin = true;
                }
            }

            addView(secLayout);
        }
    }

    public void setUserName(String userName) {
        userNameEdit.setText(userName);
    }

    public String getUserName() {
        return userNameEdit.getText().toString();
    }

    public void setPassword(String password) {
        passwordEdit.setText(password);
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    public boolean isRememberChecked() {
        if (rememberBox != null) {
            return rememberBox.isChecked();
        }
        return false;
    }

    public boolean isAutoLoginChecked() {
        if (autoLoginBox != null) {
            return autoLoginBox.isChecked();
        }
        return false;
    }

    public void setOnLoginClickListener(View.OnClickListener loginClickListener) {
        loginButton.setOnClickListener(loginClickListener);
    }

    /**
     * Does nothing unless auto-login was restored. Otherwise it runs the login button's click
     * listener as a tap would, so that listener must be set first.
     */
    public void performAutoLogin() {
        if (autoLogin) {
            loginButton.performClick();
        }
    }

    /**
     * Both fields' tokens are passed, so the keyboard is hidden whichever field had focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userNameEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    public void setOnLoginLongClickListener(View.OnLongClickListener longClickListener) {
        loginButton.setOnLongClickListener(longClickListener);
    }

    public void setLoginText(String text) {
        if (loginButton != null)
            loginButton.setText(text);
    }

}
