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

	private Button backButton = null;
	private Button titleButton = null;
	private Button confirmButton = null;
	private EditText passwordEdit = null;
	private EditText confirmEdit = null;
    private NextPassEventListener eventListener = null;
	
	public NextPassAuthView(Context context) {
		super(context);
		// 28dp size used for the bounds of the back icon.
		int pxsize = DisplayUtil.dpToPixels(28);
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.rgb(0xef, 0xef, 0xf4));
		
		LinearLayout topBar = new LinearLayout(context);
		addView(topBar);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		topBar.setBackgroundColor(ColorPalette.offWhite);
		
		backButton = new TextButton(context, LocaleStrings.strings.back);
		topBar.addView(backButton);
		DisplayUtil.applyTextStyle(backButton, false);
		// Zero left padding keeps the back icon at the edge of the bar.
		backButton.setPadding(0, backButton.getPaddingTop(), backButton.getPaddingRight(), backButton.getPaddingBottom());
		backButton.setOnClickListener(this);
		// setCompoundDrawables uses the drawable's own bounds, so setBounds must come first. If
		// the asset cannot be loaded, the button stays text-only.
		AssetManager am = context.getAssets();
		try (InputStream in = am.open("es_back48.png")) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			drawable.setBounds(0, 0, pxsize, pxsize);
			backButton.setCompoundDrawables(drawable, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The two equal-weight spacers split the leftover bar width evenly around the title.
		TextView hspaceLeft = new TextView(context);
		hspaceLeft.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
		hspaceLeft.setVisibility(View.INVISIBLE);
		topBar.addView(hspaceLeft);
		
		titleButton = new TextButton(context, LocaleStrings.strings.nextPassTitle);
		DisplayUtil.applyTextStyle(titleButton, false);
		// Uses a button only for its look; taps do nothing.
		titleButton.setClickable(false);
		topBar.addView(titleButton);

		TextView hspaceRight = new TextView(context);
		hspaceRight.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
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
		
		LinearLayout line1 = new LinearLayout(context);
		addView(line1);
		line1.setOrientation(LinearLayout.VERTICAL);
		line1.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		line1.setBackgroundColor(Color.WHITE);
		
		LinearLayout line2 = new LinearLayout(context);
		line1.addView(line2);
		line2.setOrientation(LinearLayout.HORIZONTAL);
		line2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		
		TextView passLabel = new TextView(context);
		line2.addView(passLabel);
		// Label weight 1 against field weight 3 gives a 25% / 75% split of the row.
		passLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
		DisplayUtil.applyTextStyle(passLabel, true);
		applyLabelPadding(passLabel);
		passLabel.setBackgroundColor(Color.WHITE);
		passLabel.setText(LocaleStrings.strings.userName);
		
		passwordEdit = new EditText(context);
		line2.addView(passwordEdit);
		passwordEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 3));
        DisplayUtil.applyTextStyle(passwordEdit, false);
		applyLabelPadding(passwordEdit);
		passwordEdit.setBackgroundColor(Color.WHITE);
		passwordEdit.setHint(LocaleStrings.strings.userName);

		TextView divider = new TextView(context);
		divider.setBackgroundColor(ColorPalette.midGrayBorder);
		// The divider is 1 raw pixel high, not 1dp.
		divider.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
		line1.addView(divider);
		
		LinearLayout line3 = new LinearLayout(context);
		line1.addView(line3);
		line3.setOrientation(LinearLayout.HORIZONTAL);
		line3.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		
		TextView confirmLabel = new TextView(context);
		line3.addView(confirmLabel);
		confirmLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
		DisplayUtil.applyTextStyle(confirmLabel, true);
		applyLabelPadding(confirmLabel);
		confirmLabel.setBackgroundColor(Color.WHITE);
		confirmLabel.setText(LocaleStrings.strings.password);
		
		confirmEdit = new EditText(context);
		line3.addView(confirmEdit);
		confirmEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 3));
        DisplayUtil.applyTextStyle(confirmEdit, false);
		applyLabelPadding(confirmEdit);
		// Only this second field masks its input; the first is plain text.
		confirmEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmEdit.setBackgroundColor(Color.WHITE);
		confirmEdit.setHint(LocaleStrings.strings.nextPassHint);
	}
	
	public void setEventListener(NextPassEventListener eventListener) {
		this.eventListener = eventListener;
	}
	
	/**
	 * Keeps the existing side padding and sets 10dp above and below.
	 */
	private void applyLabelPadding(TextView label) {
		int ptop = DisplayUtil.dpToPixels(10);
		int pbottom = DisplayUtil.dpToPixels(10);
		label.setPadding(label.getPaddingLeft(), ptop, label.getPaddingRight(), pbottom);
	}
	
	@Override
	public void onClick(View view) {
		// With no listener set, taps are ignored. Both fields are passed as typed, empty or not,
		// with no checks here.
		if (view == backButton) {
			if (eventListener != null)
				eventListener.onBack();
		} else if (view == confirmButton) {
			if (eventListener != null)
				eventListener.onNextPassSubmit(passwordEdit.getText().toString(),
						confirmEdit.getText().toString());
		}
	}

}
