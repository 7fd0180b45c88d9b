/*
 * Builds a vertical, horizontally centred panel with a white rounded certificate button, a green
 * FlatButton for login, and a certificate checkbox that starts invisible. Click and long-click
 * handlers are supplied from outside. For long clicks, the LongClickCallback is stored in a
 * package-visible field and a CertAuthLongClickListener built with this view is installed on the
 * login button.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

public class CertAuthView extends LinearLayout
{

	private Button certButton;

	private FlatButton loginButton;

	private CheckBox certCheckBox;

	LongClickCallback loginLongClickListener;

	public CertAuthView(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// certButton and loginButton share this one params object, so both get full width, a 48dp
		// height and a 5dp top margin. Any later change to it affects both buttons.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, DisplayUtil.dpToPixels(5), 0, 0);
		params.height = DisplayUtil.dpToPixels(48);
		this.certButton = new Button(context);
		this.certButton.setText(LocaleStrings.strings.certLabel);
		this.certButton.setLayoutParams(params);
		this.certButton.setPadding(0, 0, 0, 0);
		// The first matching set wins. Pressed-and-enabled text is silver gray,
		// enabled-and-focused text is gray, and every other state, such as an enabled button
		// without focus, falls to the pale blue entry.
		final int[][] stateSets = new int[][] { PRESSED_ENABLED_STATE_SET,
				ENABLED_FOCUSED_STATE_SET, EMPTY_STATE_SET };
		final int[] colorList = new int[] { ColorPalette.silverGray, Color.GRAY,
				ColorPalette.paleBlueLight };
		ColorStateList cs = new ColorStateList(stateSets, colorList);
		this.certButton.setTextColor(cs);
		Drawable d = DisplayUtil
				.createRoundedDrawable(5, Color.WHITE);
		this.certButton.setBackgroundDrawable(d);
		this.addView(this.certButton);

		this.loginButton = new FlatButton(context,
				LocaleStrings.strings.loginLabel);
		this.loginButton.setLayoutParams(params);
		this.addView(this.loginButton);

		LinearLayout certCheckLayout = new LinearLayout(context);
		certCheckLayout.setOrientation(HORIZONTAL);
		certCheckLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.certCheckBox = new CheckBox(context);
		this.certCheckBox.setText(LocaleStrings.strings.certCheckLabel);
		this.certCheckBox.setTextColor(ColorPalette.emeraldGreenAlt);
		certCheckLayout.addView(this.certCheckBox);
		this.addView(certCheckLayout);
		// INVISIBLE rather than GONE hides the checkbox but keeps its row's space in the layout.
		this.certCheckBox.setVisibility(INVISIBLE);
	}

	public void setCertText(String text)
	{
		this.certButton.setText(text);
	}

	public void setOnCertClickListener(OnClickListener listener)
	{
		this.certButton.setOnClickListener(listener);
	}

	public void setOnLoginClickListener(OnClickListener listener)
	{
		this.loginButton.setOnClickListener(listener);
	}

	public void setOnLoginLongClickListener(LongClickCallback listener)
	{
		loginLongClickListener = listener;
		// FlatButton handles its own touches and posts its long-press task only after three
		// seconds of holding.
		this.loginButton.setOnLongClickListener(new CertAuthLongClickListener(
				this));
	}

	public void setLoginText(String text)
	{
		if (this.loginButton != null)
		{
			this.loginButton.setText(text);
		}
	}
}
