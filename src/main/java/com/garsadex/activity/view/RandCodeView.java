/*
 * Builds a code-entry screen with a header bar (back, title, confirm) and a scrolling body holding
 * a tip, a code field, an image slot and a refresh button. Back and confirm go through onClick to
 * the RandCodeEventListener. Confirm submits only a non-empty code and otherwise shows a toast.
 * The refresh button uses its own listener set through setOnRandCodeClickListener, and the image
 * is supplied from outside through setImgRandCode.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.InputStream;

public class RandCodeView extends LinearLayout implements View.OnClickListener {
	private Button backButton = null;
	private Button captionButton = null;
	private Button confirmButton = null;
	private RoundEditText codeEdit = null;
	private ImageView codeImage = null;
	private TextView refreshButton = null;
	private RandCodeEventListener eventListener = null;
	
	public RandCodeView(Context context) {
		super(context);
		this.setBackgroundColor(ColorPalette.lightGray);
		// Back-icon size: 28 dp converted to pixels.
		int pxsize = DisplayUtil.dpToPixels(28);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		// Added first, outside the scroll view, so the header stays fixed above the scrolling
		// body.
		LinearLayout headContentLayout = new LinearLayout(context);
		addView(headContentLayout);

		ScrollView scrollView = new ScrollView(context);
		addView(scrollView);
		// Lets the body fill the full height when its content is shorter, so its background covers
		// the rest of the screen.
		scrollView.setFillViewport(true);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scrollView.addView(linearLayout);

		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Uses FrameLayout params because ScrollView is a FrameLayout and reads its child's params
		// as that type.
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearLayout.setBackgroundColor(Color.rgb(0xef, 0xef, 0xf4));

		headContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		headContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headContentLayout.setBackgroundColor(ColorPalette.offWhite);

		backButton = new TextButton(context, LocaleStrings.strings.randCodeBack);
		DisplayUtil.applyTextStyle(backButton, false);
		// Left padding is zeroed so the back icon sits at the bar's edge.
		backButton.setPadding(0, backButton.getPaddingTop(), backButton.getPaddingRight(),
				backButton.getPaddingBottom());
		backButton.setOnClickListener(this);
		headContentLayout.addView(backButton);
		AssetManager am = context.getAssets();
		// setBounds gives the drawable the 28 dp size at which setCompoundDrawables draws it. A
		// load failure is only logged and leaves the button with text alone.
		try (InputStream in = am.open("es_back48.png")) {
			Bitmap bmp = BitmapFactory.decodeStream(in);
			BitmapDrawable drawable = new BitmapDrawable(bmp);
			drawable.setBounds(0, 0, pxsize, pxsize);
			backButton.setCompoundDrawables(drawable, null, null, null);
		} catch (Exception e) {
			Log.debug("RandCodeView", e.getMessage());
		}

		// Equal-weight spacers split the bar's spare width, which places the title between back
		// and confirm.
		TextView hspaceLeft = new TextView(context);
		hspaceLeft.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		hspaceLeft.setVisibility(View.INVISIBLE);
		headContentLayout.addView(hspaceLeft);
		
		captionButton = new TextButton(context, LocaleStrings.strings.randCodeTitle);
		DisplayUtil.applyTextStyle(captionButton, true);
		captionButton.setClickable(false);
		headContentLayout.addView(captionButton);

		TextView hspaceRight = new TextView(context);
		hspaceRight.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		hspaceRight.setVisibility(View.INVISIBLE);
		headContentLayout.addView(hspaceRight);

		confirmButton = new TextButton(context, LocaleStrings.strings.randCodeConfirm);
		DisplayUtil.applyTextStyle(confirmButton, false);
		confirmButton.setOnClickListener(this);
		DisplayUtil.applyTextStyle(confirmButton, false);
		headContentLayout.addView(confirmButton);

		TextView space = new TextView(context);
		int space_height = DisplayUtil.dpToPixels(30);
		space.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, space_height));
		linearLayout.addView(space);
		
		int hpadding = DisplayUtil.dpToPixels(20);
		// One params object with 20 dp side margins is shared by the tip and the code field.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lparams.setMargins(hpadding, 0, hpadding, 0);
		
		TextView hintView = new TextView(context);
		DisplayUtil.applyTextStyle(hintView, true);
		hintView.setText(LocaleStrings.strings.randCodeTip);
		hintView.setLayoutParams(lparams);
		hintView.setGravity(Gravity.CENTER);
		DisplayUtil.applyTextStyle(hintView, true);
		linearLayout.addView(hintView);
		
		codeEdit = new RoundEditText(context, LocaleStrings.strings.randCode);
		codeEdit.setLayoutParams(lparams);
		linearLayout.addView(codeEdit);
		
		LinearLayout codeImageRow = new LinearLayout(context);
		linearLayout.addView(codeImageRow);
		codeImageRow.setOrientation(LinearLayout.HORIZONTAL);
		codeImageRow.setGravity(Gravity.CENTER_VERTICAL);
		codeImageRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		codeImage = new ImageView(context);
		// The image slot is fixed at 150 by 30 dp, whatever the size of the drawable put in it.
		int picwidth = DisplayUtil.dpToPixels(150);
		int picheight = DisplayUtil.dpToPixels(30);
		codeImage.setLayoutParams(new LinearLayout.LayoutParams(picwidth, picheight));
		codeImageRow.addView(codeImage);
		
		// Not routed through onClick: clicks go to the listener set with
		// setOnRandCodeClickListener and do nothing until one is set.
		refreshButton = new TextButton(context, LocaleStrings.strings.randCodeRefresh);
		DisplayUtil.applyTextStyle(refreshButton, false);
		refreshButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		codeImageRow.addView(refreshButton);
	}
	
	public String getCode() {
		return codeEdit.getText().toString();
	}
	
	public void setRandCode(String code) {
		codeEdit.setText(code);
	}
	
	public void setImgRandCode(Drawable drawable) {
		codeImage.setImageDrawable(drawable);
	}

    public void setRandCodeEventListener(RandCodeEventListener listener) {
        this.eventListener = listener;
    }

    public void setOnRandCodeClickListener(OnClickListener clickListener) {
        refreshButton.setOnClickListener(clickListener);
    }
    
    @Override
    public void onClick(View view) {
        // With no listener set, back and confirm clicks are ignored, and the empty-code toast is
        // not shown either.
        if (eventListener != null) {
            if (view == backButton) {
                eventListener.onBack();
            } else if (view == confirmButton) {
                String code = getCode();
                // An empty field shows a short toast instead of submitting. Whitespace still
                // counts as a code: " " has length 1 and is submitted.
                if (code.length() > 0)
                    eventListener.onRandCodeSubmit(code);
                else
                    Toast.makeText(getContext(), LocaleStrings.strings.randCodeEmpty, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Only the code field can hold the keyboard on this screen, so its window token is enough.
     */
    public void hideKeyboard() {
    	InputMethodManager imm = 
    			(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
    }

}
