/*
 * Builds its whole view tree in the constructor: a top bar, a gray header line, and a white panel
 * holding user-name and password rows separated by a one-pixel divider. Only the back and done
 * buttons are wired. Their clicks go through onClick to whichever listener was set, and done
 * passes the current text of both fields.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.secondauth.NextPassEventListener;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.InputStream;

/**
 * Full-screen form with a top bar (back, centered title, done) and two labeled input rows. It
 * reports through NextPassEventListener.
 */
public class NextPassAuthView extends LinearLayout implements View.OnClickListener {

	/**
	 * Kept as fields so onClick can tell which button was clicked by comparing identity.
	 */
	private Button backButton = null;
	private Button titleButton = null;
	private Button confirmButton = null;
	private EditText userNameEdit = null;
	private EditText passwordEdit = null;
    private NextPassEventListener eventListener = null;
	
	public NextPassAuthView(Context context) {
		super(context);
		// Back-icon size: 28 dp converted to pixels.
		int pxsize = DisplayUtil.dpToPixels(28);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		// Light gray page color, so that the white form panel below stands out.
		setBackgroundColor(Color.rgb(0xef, 0xef, 0xf4));
		
		LinearLayout topBar = new LinearLayout(context);
		addView(topBar);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		topBar.setBackgroundColor(ColorPalette.offWhite);
		
		backButton = new TextButton(context, LocaleStrings.strings.back);
		topBar.addView(backButton);
		DisplayUtil.applyTextStyle(backButton, false);
		// Left padding is zeroed so the back icon sits at the bar's edge; the other sides keep
		// their padding.
		backButton.setPadding(0, backButton.getPaddingTop(), backButton.getPaddingRight(), backButton.getPaddingBottom());
		backButton.setOnClickListener(this);
		AssetManager am = context.getAssets();
		// setCompoundDrawables draws a drawable at its own bounds, so setBounds gives the icon its
		// 28 dp size. A missing or unreadable asset only leaves the button without an icon.
		try (InputStream in = am.open("es_back48.png")) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			drawable.setBounds(0, 0, pxsize, pxsize);
			backButton.setCompoundDrawables(drawable, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The two weight-1 spacers split the bar's spare width evenly, which places the title
		// between the back and done buttons.
		TextView hspaceLeft = new TextView(context);
		hspaceLeft.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		hspaceLeft.setVisibility(View.INVISIBLE);
		topBar.addView(hspaceLeft);
		
		titleButton = new TextButton(context, LocaleStrings.strings.nextPassTitle);
		DisplayUtil.applyTextStyle(titleButton, false);
		// The title uses a button only for its styling and takes no clicks.
		titleButton.setClickable(false);
		topBar.addView(titleButton);

		TextView hspaceRight = new TextView(context);
		hspaceRight.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		hspaceRight.setVisibility(View.INVISIBLE);
		topBar.addView(hspaceRight);
		
		confirmButton = new TextButton(context, LocaleStrings.strings.done);
		topBar.addView(confirmButton);
		DisplayUtil.applyTextStyle(confirmButton, false);
		confirmButton.setOnClickListener(this);

		TextView headerText = new TextView(context);
		addView(headerText);
		headerText.setPadding(DisplayUtil.dpToPixels(8), DisplayUtil.dpToPixels(8),
				DisplayUtil.dpToPixels(8), DisplayUtil.dpToPixels(2));
		headerText.setTextColor(Color.GRAY);
		headerText.setText(LocaleStrings.strings.nextPassTitle);
		
		LinearLayout formPanel = new LinearLayout(context);
		addView(formPanel);
		formPanel.setOrientation(LinearLayout.VERTICAL);
		formPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		formPanel.setBackgroundColor(Color.WHITE);
		
		LinearLayout userNameRow = new LinearLayout(context);
		formPanel.addView(userNameRow);
		userNameRow.setOrientation(LinearLayout.HORIZONTAL);
		userNameRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView userNameLabel = new TextView(context);
		userNameRow.addView(userNameLabel);
		// Zero width with weights 1 and 3 gives the label a quarter of the row and the field three
		// quarters. The password row uses the same split.
		userNameLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		DisplayUtil.applyTextStyle(userNameLabel, true);
		applyLabelPadding(userNameLabel);
		userNameLabel.setBackgroundColor(Color.WHITE);
		userNameLabel.setText(LocaleStrings.strings.userName);
		
		userNameEdit = new EditText(context);
		userNameRow.addView(userNameEdit);
		userNameEdit.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        DisplayUtil.applyTextStyle(userNameEdit, false);
		// The label and the field in each row both get 10 dp above and below their text.
		applyLabelPadding(userNameEdit);
		userNameEdit.setBackgroundColor(Color.WHITE);
		userNameEdit.setHint(LocaleStrings.strings.userName);

		TextView divider = new TextView(context);
		divider.setBackgroundColor(ColorPalette.midGrayBorder);
		// The height is 1 pixel rather than 1 dp, so the divider stays a hairline at any screen
		// density.
		divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		formPanel.addView(divider);
		
		LinearLayout passwordRow = new LinearLayout(context);
		formPanel.addView(passwordRow);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		passwordRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView passwordLabel = new TextView(context);
		passwordRow.addView(passwordLabel);
		passwordLabel.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		DisplayUtil.applyTextStyle(passwordLabel, true);
		applyLabelPadding(passwordLabel);
		passwordLabel.setBackgroundColor(Color.WHITE);
		passwordLabel.setText(LocaleStrings.strings.password);
		
		passwordEdit = new EditText(context);
		passwordRow.addView(passwordEdit);
		passwordEdit.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        DisplayUtil.applyTextStyle(passwordEdit, false);
		applyLabelPadding(passwordEdit);
		// Masks the typed password.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setBackgroundColor(Color.WHITE);
		passwordEdit.setHint(LocaleStrings.strings.nextPassHint);
	}
	
	public void setEventListener(NextPassEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	/**
	 * Keeps the view's left and right padding and sets 10 dp at the top and bottom.
	 */
	private void applyLabelPadding(TextView label) {
		int ptop = DisplayUtil.dpToPixels(10);
		int pbottom = DisplayUtil.dpToPixels(10);
		label.setPadding(label.getPaddingLeft(), ptop, label.getPaddingRight(), pbottom);
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored when no listener is set. Done sends the raw text of both fields,
		// empty strings included, with no checks here.
		if (view == backButton) {
			if (eventListener != null)
				eventListener.onBack();
		} else if (view == confirmButton) {
			if (eventListener != null)
				eventListener.onNextPassSubmit(userNameEdit.getText().toString(),
						passwordEdit.getText().toString());
		}
	}

}
