/*
 * Shows a file picker with a navigation bar above a list of files. The bar holds a back button,
 * the current path label between invisible spacers, and an invisible balancing button; the list
 * comes from a FileListAdapter rooted at the starting directory. openItem takes a list position
 * and either moves the adapter to a directory and updates the path label, or passes a chosen file
 * to the FileBrowserListener. rootDir is set once in the constructor and nothing here changes it.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.File;
import java.io.InputStream;

public class FileBrowserView extends LinearLayout
{

	FileBrowserListener browserListener = null;
	
	private TextView pathView = null;
	
	private ListView fileList = null;
	
	private File rootDir = null;
	
	public FileBrowserView (Context context, File initialDir)
	{

		super(context);
		this.setOrientation(VERTICAL);
		
		this.setBackgroundColor(ColorPalette.lightGray);
		
		// Kept for openItem, which treats position 0 holding this directory as the 'up' entry.
		this.rootDir = initialDir;
		// navigation bar

		LinearLayout navigationBar = new LinearLayout(context);
		this.addView(navigationBar);

		// set navigation bar properties
		
		navigationBar.setOrientation(LinearLayout.HORIZONTAL);
		navigationBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));		
		navigationBar.setBackgroundColor(ColorPalette.offWhite);
		
		// put the 'up' button
		
		TextButton backButton = new TextButton(
				context,
				LocaleStrings.strings.backLabel);
		navigationBar.addView (backButton);

		DisplayUtil.applyTextStyle(backButton, false);
		// The left padding is set to zero and the other sides are kept, so the icon sits against
		// the bar's edge.
		backButton.setPadding(0, backButton.getPaddingTop(), backButton.getPaddingRight(), backButton.getPaddingBottom());

		// load back button image
		BitmapDrawable icon = null;
		Bitmap image = null;
		// A load failure is ignored. The button stays text-only and icon stays null, so
		// balanceButton also gets no icon.
		try (InputStream in = context.getAssets().open("es_back48.png")) {
			image = BitmapFactory.decodeStream(in);
			icon = new BitmapDrawable(image);
			int iconWidth = DisplayUtil.dpToPixels(28);
			int iconHeight = iconWidth;
			icon.setBounds(0, 0, iconWidth, iconHeight);
			backButton.setCompoundDrawables(icon, null, null, null);
		} catch (Exception e) {
		}
		
		backButton.setOnClickListener(new BackClickListener(this));
	
		// put the 1st separator
		
		TextView separator = new TextView(context);
		navigationBar.addView(separator);
		separator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		separator.setVisibility(INVISIBLE);
		
		// put the label for the current path
		
		pathView = new TextView(
				context,
				null,
				android.R.attr.buttonStyle);
		navigationBar.addView(pathView);
		DisplayUtil.applyTextStyle(pathView, false);
		this.pathView.setTextColor(Color.BLACK);
		this.pathView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		// Long paths are cut at the start, so the last folders stay visible. With setMaxEms(10)
		// and a single line, the label is capped at about ten ems wide.
		this.pathView.setEllipsize(TextUtils.TruncateAt.START);
		this.pathView.setMaxEms(10);
		this.pathView.setSingleLine();
		// This runs before the list exists, which is fine because showPath only touches pathView,
		// and pathView is already set up.
		showPath (initialDir);
		
		// put the 2nd separator
		
		separator = new TextView(context);
		navigationBar.addView(separator);
		separator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		separator.setVisibility(INVISIBLE);

		// put an invisible copy of the 'back' button to balance the bar
		
		Button balanceButton = new TextButton(
				context,
				LocaleStrings.strings.backLabel);
		navigationBar.addView(balanceButton);
		// INVISIBLE, not GONE, so the button still takes up its width in the bar.
		balanceButton.setVisibility(INVISIBLE);

		DisplayUtil.applyTextStyle(balanceButton, false);
		// The padding is copied from backButton and balanceButton gets the same icon, so its width
		// matches and the path label stays centred.
		balanceButton.setPadding(0, backButton.getPaddingTop(), backButton.getPaddingRight(), backButton.getPaddingBottom());

		balanceButton.setCompoundDrawables(icon, null, null, null);

		FileBrowserItemClickListener rowListener = new FileBrowserItemClickListener(this);
		
		// The adapter gets this view and the starting directory. openItem later reads it back from
		// fileList by casting getAdapter().
		FileListAdapter adapter = new FileListAdapter(this, context, this.rootDir);
		
		
		// arrange for the list of files
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		this.fileList = new ListView(context);
		this.fileList.setDivider(new ColorDrawable(ColorPalette.midGray));
		this.fileList.setDividerHeight(1);
		this.fileList.setAdapter(adapter);
		this.fileList.setOnItemClickListener(rowListener);
		this.addView(this.fileList, params);
	}
	

	public void setOnBrowserListener(FileBrowserListener browserListener) {
		this.browserListener = browserListener;
	}
	
	void openItem (int itemOffset) {

		FileListAdapter adapter = (FileListAdapter)this.fileList.getAdapter();
		File item = (File) adapter.getItem(itemOffset);

		// 'Up' entry
		
		if (item.equals(this.rootDir) && itemOffset == 0) {
			adapter.setDirectory(item, true);
			showPath (item);
			return;
		}
		
		// Directory
		if (item.isDirectory()) {
			adapter.setDirectory(item, false);
			showPath(item);
			return;
		}
		
		// File selected		
		if (this.browserListener != null) {
			this.browserListener.onFileSelected(item);
			return;
		}
	}

	private void showPath(File dir)
	{
		// Uses the absolute path, so a relative starting File is still shown in full.
		String path = dir.getAbsolutePath();
		this.pathView.setText(path);
	}
	
}
