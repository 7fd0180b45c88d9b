/*
 * Shows a certificate management screen. A navigation bar with back, title and action buttons sits
 * above a scrolling panel that holds the certificate list and a next button, with 30dp spacers
 * around the list. The list is a CertListView fed by a CertListAdapter, and the public cert
 * methods forward to that adapter. onClick routes button taps to the CertEventListener, or shows a
 * toast when no certificate is selected or CryptoUtil has no certificate. onInterceptTouchEvent
 * clears the adapter's action row when a press lands outside touchBounds.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.InputStream;

public class CertManageView extends LinearLayout implements View.OnClickListener
{

	private Button backButton = null;
	
	private Button titleButton = null;
	
	private Button actionButton = null;
	
	private CertListView certList = null;
	
	CertListAdapter certAdapter = null;
	private Button nextButton = null;
	CertEventListener certEventListener = null;

	/**
	 * A rectangle compared against raw screen coordinates; null means there is no active row to
	 * clear. It is package-visible, and this class only ever clears it.
	 */
	Rect touchBounds = null;
	
	public CertManageView (Context context)
	{
		super(context);
		int topMargin = 0;
		
		// load back button image
		int iconWidth = 0;
		int iconHeight = 0;
		// setBounds fixes the drawn size, so both icons draw as 28dp squares whatever the bitmap's
		// own size.
		iconWidth = iconHeight = DisplayUtil.dpToPixels(28);
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setLayoutParams(params);

		setOrientation(VERTICAL);
		
		
		// set background
		this.setBackgroundColor(ColorPalette.lightGray);		

		// navigation bar
		
		LinearLayout navigationBar = new LinearLayout(context);
		this.addView(navigationBar);

		// content area
		
		ScrollView scrollHost = new ScrollView(context);
		this.addView(scrollHost);
		// When its children are shorter than the scroll view, the content panel is stretched to
		// fill it, so its background covers the whole area.
		scrollHost.setFillViewport(true);
		
		LinearLayout contentPanel = new LinearLayout(context);
		scrollHost.addView(contentPanel);
		contentPanel.setOrientation(LinearLayout.VERTICAL);
		contentPanel.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		contentPanel.setBackgroundColor(Color.rgb(239, 239, 244));
		
		// set navigation bar properties
		
		navigationBar.setOrientation(LinearLayout.HORIZONTAL);
		navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
		navigationBar.setBackgroundColor(ColorPalette.offWhite);
		
		
		// the back button
		
		this.backButton = new TextButton(context, LocaleStrings.strings.backLabel);
		DisplayUtil.applyTextStyle(this.backButton, false);
		// Only the left padding is set to zero, keeping the other three sides, so the back icon
		// sits against the bar's edge.
		this.backButton.setPadding(0, this.backButton.getPaddingTop(), this.backButton.getPaddingRight(), this.backButton.getPaddingBottom());
		this.backButton.setOnClickListener(this);
		navigationBar.addView(this.backButton);
		
		// put back button's icon
		BitmapDrawable icon = null;
		
		Bitmap image = null;
		// Any exception while opening the asset or building the icon is logged at debug level, and
		// the back button stays text-only.
		try (InputStream in = context.getAssets().open("es_back48.png")) {
			image = BitmapFactory.decodeStream(in);
			icon = new BitmapDrawable(image);
			icon.setBounds(0, 0, iconWidth, iconHeight);
			this.backButton.setCompoundDrawables(icon, null, null, null);
		} catch (Exception e) {
			Log.debug("CertManageView", e.getMessage());
		}
		
		// 1st separator
		
		View separator = new TextView(context);
		long weight = 1;
		// Two invisible spacers with the same weight of 1 split the bar's leftover width equally
		// on either side of the title. INVISIBLE keeps the space they take.
		separator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		separator.setVisibility(INVISIBLE);
		navigationBar.addView(separator);

		// the label

		this.titleButton = new TextButton(context, LocaleStrings.strings.certLabel);
		DisplayUtil.applyTextStyle(this.titleButton, false);
		this.titleButton.setClickable(false);
		navigationBar.addView(this.titleButton);
		
		
		// 2nd separator
		
		separator = new TextView(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
		separator.setVisibility(INVISIBLE);
		navigationBar.addView(separator);

		// the action menu button
		
		this.actionButton = new TextButton(context, LocaleStrings.strings.actionLabel);
		this.actionButton.setOnClickListener(this);
		DisplayUtil.applyTextStyle(this.actionButton, false);
		navigationBar.addView(this.actionButton);


		// top separation
		
		separator = new TextView(context);
		topMargin = DisplayUtil.dpToPixels(30);
		// topMargin is reused as the height of both the top and bottom 30dp spacers in the content
		// panel.
		separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topMargin));
		contentPanel.addView(separator);
	

		// content host	
		
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentPanel.addView(content);


		// the certificate list

		this.certList = new CertListView (this, context);

		certList.setDivider(new ColorDrawable(ColorPalette.midGray));
		certList.setDividerHeight(1);

		content.addView(certList);
		
		this.certAdapter = new CertListAdapter(this, context);
		this.certList.setAdapter(this.certAdapter);
		
		ColorDrawable solidBack = new ColorDrawable(Color.WHITE);
		this.certList.setBackgroundDrawable(solidBack);
		this.certList.setOnItemClickListener(new CertItemClickListener(this));
		this.certList.setOnItemLongClickListener(new CertItemLongClickListener(this));



		// bottom separation
		
		separator = new TextView(context);
		separator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, topMargin));
		contentPanel.addView(separator);

		// bottom 'next' button
		
		this.nextButton = new Button(context);
		this.nextButton.setText(LocaleStrings.strings.nextLabel);
		DisplayUtil.applyTextStyle(this.nextButton, true);
		this.nextButton.setOnClickListener(this);
		// Left gravity keeps the caption at the left edge, while the forward icon is placed on the
		// right as a compound drawable.
		this.nextButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		StateListDrawable drawable = new StateListDrawable();
		Drawable defaultDrawable = new TintedDrawable (
				Color.WHITE);
		Drawable pressedDrawable = new TintedDrawable (
				ColorPalette.skyBlueAlt);
		
		// Pressed-and-enabled draws the sky blue tint. The empty set is added last and matches
		// every other state, disabled included, so those draw white.
		drawable.addState(
				Button.PRESSED_ENABLED_STATE_SET, 
				pressedDrawable
				);
		
		drawable.addState(
				EMPTY_STATE_SET,
				defaultDrawable
				);
		
		this.nextButton.setBackgroundDrawable(drawable);	
		
		// load forward button image
		try (InputStream in = context.getAssets().open("es_go32.png")) {
			image = BitmapFactory.decodeStream(in);
			icon = new BitmapDrawable(image);
			icon.setBounds(0, 0, iconWidth, iconHeight);
			this.nextButton.setCompoundDrawables(null, null, icon, null);
		} catch (Exception e) {
			Log.debug("CertManageView", e.getMessage());
		}
		contentPanel.addView(this.nextButton);
	}
	
	public void setCertEventListener(CertEventListener listener)
	{
		this.certEventListener = listener;
	}

	public void clearCerts()
	{
		this.certAdapter.clearCerts();
	}

	public void addCert(String id, Object tag)
	{
		this.certAdapter.addCert(id, tag);
	}

	/**
	 * clearCerts, addCert and setSelectedItem pass straight through to the adapter. This method is
	 * the one here that tells the list its data changed, by calling notifyDataSetChanged.
	 */
	public void refreshList()
	{
		this.certAdapter.notifyDataSetChanged();
	}
	
	public void setSelectedItem(int offset)
	{
		this.certAdapter.setSelectedItem(offset);
	}

	@Override
	public void onClick(View v) {

		// With no listener set, every click is ignored, including the checks that would otherwise
		// show a toast.
		if (this.certEventListener == null) {
			return;
		}
		// If this is a click on the 'back' button -> invoke listener
		if (v == backButton) {
			this.certEventListener.onBack();
			
			return;
		}
		
		// If this is a click on the 'action' button -> pass the selected certificate to the listener
		if (v == actionButton) {
				
			// Check list for selected item
			Pair<String, Object> item = this.certAdapter.getSelectedCert();
			
			if (item == null) {
				Toast.makeText(this.getContext(), LocaleStrings.strings.noCertMessage, Toast.LENGTH_SHORT).show();
				return;
			}
			
			this.certEventListener.onCertAction(item.first, item.second);
			
			return;
		}
		
		// If this is a click on the 'next' button -> invoke listener
		if (v == nextButton) {
			
			// Next goes ahead only when CryptoUtil returns a certificate. Otherwise a toast is
			// shown and onNext is not called.
			if (CryptoUtil.getCertificate() == null)
			{
				Toast.makeText(this.getContext(), LocaleStrings.strings.noCertKeyMessage, Toast.LENGTH_SHORT).show();
				return;
			}

			this.certEventListener.onNext();
			
			return;
		}
	}


	// Intercept touch events before they are dispatched to the child views;
	// a touch outside touchBounds clears the active row
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean rv = false;
		
		// Only ACTION_DOWN is checked, using getRawX and getRawY because touchBounds is in screen
		// coordinates. Example: with bounds (0,100)-(500,200), a press at raw (50,300) lies
		// outside, so the action row is reset to null with offset -1 and touchBounds is cleared; a
		// press at (50,150) leaves both unchanged.
		if (touchBounds != null && ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (!touchBounds.contains((int)ev.getRawX(), (int)ev.getRawY()))
			{
				certAdapter.setActionItem(null, -1);
				touchBounds = null;
			}
			// Both branches return the parent class's result, so the bounds check only observes
			// the event and never intercepts it itself.
			rv = super.onInterceptTouchEvent(ev);
		}
		else
		{
			rv = super.onInterceptTouchEvent(ev);
		}

		return rv;
	}
	
}
