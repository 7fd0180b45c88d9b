/*
 * Builds the login screen: a top row that can hold a password/certificate switch, an invisible
 * weighted spacer, and a centered column that holds either the password form or the certificate
 * form. Showing a form empties that column, reuses the form if it was built before, and marks the
 * spacer height as pending. The view listens to its own global layouts. On each one it loads and
 * scales the background once a new asset is set, and pins the spacer at the height the layout just
 * gave it, so the form stays where it was placed.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.inject.EasyappConfig;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LoginViewInner extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener, OnSwitchListener {

    /**
     * Supplies the background asset names and the save-password and auto-login flags passed to the
     * password form.
     */
    private final EasyappConfig settings;
	private LinearLayout buttonContainer = null;
	private LinearLayout loginContainer = null;
	PasswordAuthView passwordView = null;
	private CertAuthView certView = null;
	/**
	 * Invisible filler between the switch row and the form row. While its height is zero its
	 * weight takes the leftover vertical space, and onGlobalLayout then fixes that height in
	 * pixels.
	 */
	private TextView spacer;

	private String backgroundAsset;
	private String loginText = null;
	
	String certPath = null;
    LoginCallback loginListener = null;
    LongClickCallback loginLongClickListener = null;
	/**
	 * Set whenever the spacer is zeroed, and cleared by onGlobalLayout once the measured height
	 * has been pinned.
	 */
	private boolean heightPending = false;
	/**
	 * Starts true and is set again by setBackgroundAsset. It is cleared after one load attempt,
	 * even a failed one, so a missing asset is not retried on every layout.
	 */
	private boolean backgroundPending = true;

    public LoginViewInner(Context context, EasyappConfig settings) {
		super(context);
        this.settings = settings;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
        // Tablets and phones take separate background assets from the config.
        if (DisplayUtil.isTablet(context)) {
            setBackgroundAsset(settings.vpnPadBackground);
        } else {
            setBackgroundAsset(settings.vpnPhoneBackground);
        }

		buttonContainer = new LinearLayout(context);
		LinearLayout.LayoutParams btnContLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnContLP.setMargins(0, 30, 0, 0);
		buttonContainer.setLayoutParams(btnContLP);
		buttonContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(buttonContainer);

		spacer = new TextView(context);
		spacer.setVisibility(View.INVISIBLE);
		addView(spacer);

		LinearLayout loginRow = new LinearLayout(context);
		loginRow.setOrientation(LinearLayout.HORIZONTAL);
		loginRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(loginRow);
		TextView leftSpacer = new TextView(context);
		leftSpacer.setVisibility(View.INVISIBLE);
		loginRow.addView(leftSpacer);
		loginContainer = new LinearLayout(context);
		loginContainer.setOrientation(LinearLayout.VERTICAL);
		loginRow.addView(loginContainer);
		TextView rightSpacer = new TextView(context);
		rightSpacer.setVisibility(View.INVISIBLE);
		loginRow.addView(rightSpacer);

        // Horizontal weights size the form column: on a tablet 1:3:1 gives it 3/5 of the row
        // width, and on a phone 1:20:1 gives it 20/22. The spacer's zero height plus a weight lets
        // it absorb the vertical space left over.
        if (DisplayUtil.isTablet(context)) {
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.f));
            leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f));
            loginContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.f));
            rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.f));
            setPadding(0, 0, 0, DisplayUtil.dpToPixels(20));
        } else {
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 16));
            leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            loginContainer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 20));
            rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            setPadding(0, 0, 0, DisplayUtil.dpToPixels(20));
        }

		// Registering here makes onGlobalLayout run after every layout pass for the life of the
		// view; this class never removes it.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public void clearViews() {
		// removeAllViewsInLayout does not itself request a layout, so the emptied rows change on
		// the next layout pass.
		buttonContainer.removeAllViewsInLayout();
		loginContainer.removeAllViewsInLayout();
	}
	
	public void showSwitch() {
		buttonContainer.removeAllViewsInLayout();
		// Index 0 is the password form and index 1 the certificate form, matching the indices
		// handled in onSwitch. The password form is shown first.
		String [] options = new String []{LocaleStrings.strings.passwordTab, LocaleStrings.strings.certificateTab};
		SwitchButton loginSwitch = new SwitchButton(getContext(), options);
		loginSwitch.setOnSwitchListener(this);
		buttonContainer.addView(loginSwitch);
		showPasswordView();
	}
	
	public void setCertPath(String path) {
		// The path is ignored until the certificate form has been shown once. Only the file name
		// is displayed, e.g. "/sdcard/certs/user.p12" shows "user.p12", while certPath keeps the
		// full path.
		if (certView != null) {
			certPath = path;
			File fcert = new File(path);
			certView.setCertText(fcert.getName());
		}
	}
	
	public void setOnLoginListener(LoginCallback listener) {
		loginListener = listener;
	}
	
	public void setOnLoginLongClickListener(LongClickCallback listener) {
		loginLongClickListener = listener;
	}
	
	private void showPasswordView() {
		loginContainer.removeAllViewsInLayout();
		// The form is built once and kept, so switching away and back keeps the typed user name
		// and password. A restored auto-login setting fires a login click right after the submit
		// listener is attached.
		if (passwordView == null) {
			passwordView = new PasswordAuthView(getContext(), settings.savePasswordAvailable, settings.autoLoginAvailable);
            passwordView.setOnLoginClickListener(new LoginSubmitListener(this));
			passwordView.performAutoLogin();
			passwordView.setOnLoginLongClickListener(new LoginLongClickListener(this));
			if (loginText != null)
				passwordView.setLoginText(loginText);
		}
		loginContainer.addView(passwordView);
		// Zeroing the spacer lets its weight size it again for the new form; onGlobalLayout then
		// pins the result.
		spacer.setHeight(0);
		heightPending = true;
	}
	
	private void showCertView() {
		loginContainer.removeAllViewsInLayout();
		if (certView == null) {
			certView = new CertAuthView(getContext());
			certView.setOnCertClickListener(new ChooseCertListener(this));
			certView.setOnLoginClickListener(new CertLoginListener(this));
			// Only a long-click listener registered before the certificate form is first built
			// gets attached to it.
			if (loginLongClickListener != null)
				certView.setOnLoginLongClickListener(loginLongClickListener);
			if (loginText != null)
				certView.setLoginText(loginText);
		}
		loginContainer.addView(certView);
		spacer.setHeight(0);
		heightPending = true;
	}
	
	private void setBackgroundAsset(String bgAsset) {
		backgroundAsset = bgAsset;
		backgroundPending = true;
		// The image itself is loaded in onGlobalLayout, when the measured size is known.
		invalidate();
	}

	@Override
	public void onSwitch(int lastIndex, int newIndex) {
		// Reselecting the current tab does nothing. showSwitch builds the password form before the
		// switch can report index 1, so passwordView is set when its keyboard is hidden.
		if (lastIndex != newIndex) {
			if (newIndex == 0)
				// switched to password
				showPasswordView();
			else if (newIndex == 1) {
				// switched to certificate
				passwordView.hideKeyboard();
				showCertView();
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		if (backgroundPending) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			if (backgroundAsset != null) {
				AssetManager am = getContext().getAssets();
				try (InputStream in = am.open(backgroundAsset)) {
					Bitmap bg = BitmapFactory.decodeStream(in);
					// Scales and crops the bitmap to the view's measured size; CLAMP repeats edge
					// pixels rather than tiling if the drawable bounds exceed the bitmap.
					bg = DisplayUtil.scaleCropBitmap(bg, width, height);
					BitmapDrawable drawable = new BitmapDrawable(bg);
					drawable.setTileModeXY(TileMode.CLAMP, TileMode.CLAMP);
					setBackgroundDrawable(drawable);
				} catch (IOException e) {
					Log.error("LoginViewInner", e.getMessage());
				}
			}
			backgroundPending = false;
		}
		// fix the spacer at the height it got from the layout pass
		if (heightPending) {
			if (spacer != null) {
				int spacerHeight = spacer.getMeasuredHeight();
				spacer.setHeight(spacerHeight);
				heightPending = false;
			}
		}
	}

	/**
	 * Zeroes the spacer and asks for a layout so its weight sizes it again, after which
	 * onGlobalLayout pins the new height.
	 */
	public void resetSpacer() {
		heightPending = true;
		if (spacer != null) {
			spacer.setHeight(0);
		}
		this.requestLayout();
	}
	
	public void setLoginText(String text) {
		// Stored so that forms built later get the same button text.
		loginText = text;
		if (passwordView != null)
			passwordView.setLoginText(loginText);
		if (certView != null)
			certView.setLoginText(loginText);
	}
	
}
