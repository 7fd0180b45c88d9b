/*
 * Lays out a rounded vertical dialog panel from top to bottom: a bold centred title, a tips line,
 * a single-line text box, a one-pixel rule, and a row of cancel and confirm buttons split by a
 * one-pixel divider. The SecondAuthView methods let a caller change the tips and the cancel
 * caption, read the typed text and hide the soft keyboard. Each button gets a click listener built
 * with this view, and setAuthEventListener stores the AuthEventListener in a package-visible
 * field.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.activity.secondauth.AuthEventListener;
import com.garsadex.activity.secondauth.SecondAuthView;
import com.garsadex.ssl.vpn.common.ColorPalette;
import com.garsadex.ssl.vpn.common.LocaleStrings;

public class BaseAuthDlgViewImpl extends LinearLayout implements SecondAuthView
{
    private TextView titleView;

    private TextView tipsView;

    private EditText inputView;

    private Button cancelButton;

    private Button confirmButton;

    /**
     * Eight corner values for the cancel button's background, passed to
     * DisplayUtil.createCornerDrawable. Only the last pair is 8 here, while confirmCorners sets
     * only the third pair, so each button rounds a different corner.
     */
    private static final float[] cancelCorners = { 0, 0, 0, 0, 0, 0, 8, 8 };

    private static final float[] confirmCorners = { 0, 0, 0, 0, 8, 8, 0, 0 };

    /**
     * Stays null until setAuthEventListener is called, yet both buttons can be clicked from the
     * moment the constructor finishes.
     */
    AuthEventListener authListener = null;

    public BaseAuthDlgViewImpl(Context context, String title)
    {
        super(context);

        Drawable background = DisplayUtil.createRoundedDrawable(8,
                ColorPalette.lightGray);
        setBackgroundDrawable(background);

        setOrientation(VERTICAL);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // title
        titleView = new TextView(context);
        this.addView(titleView);
        titleView.setGravity(Gravity.CENTER);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        titleView.setTextColor(ColorPalette.skyBluePrimary);
        DisplayUtil.applyTextStyle(titleView, false);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(title);

        // tips
        tipsView = new TextView(context);
        this.addView(tipsView);
        tipsView.setGravity(Gravity.CENTER);
        tipsView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tipsView.setTextColor(Color.BLACK);
        DisplayUtil.applyTextStyle(tipsView, false);
        // The tips line shows the default LocaleStrings text until setTips replaces it.
        tipsView.setText(LocaleStrings.strings.tips);

        // textbox
        inputView = new EditText(context);
        this.addView(inputView);
        inputView.setGravity(Gravity.CENTER_VERTICAL);
        inputView.setSingleLine();
        inputView.setBackgroundDrawable(DisplayUtil.createRoundedDrawable(5,
                Color.WHITE));

        // The box has a fixed 48dp height, with 12dp margins at the sides and 10dp above and
        // below, so it sits inset from the panel edges.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPixels(48));

        int customMargin = DisplayUtil.dpToPixels(12);
        int verticalMargin = DisplayUtil.dpToPixels(10);
        params.setMargins(customMargin, verticalMargin, customMargin,
                verticalMargin);
        inputView.setLayoutParams(params);

        // separator
        TextView separator = new TextView(context);
        separator.setBackgroundColor(ColorPalette.midGrayBorder);
        // The height of 1 is in raw pixels, not dp, so the rule stays one pixel thick at any
        // screen density.
        separator.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1));
        this.addView(separator);

        // buttons
        LinearLayout buttonHost = new LinearLayout(context);
        this.addView(buttonHost);
        buttonHost.setOrientation(HORIZONTAL);
        buttonHost.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cancelButton = new AuthDlgButton(context,
                LocaleStrings.strings.cancelText, BaseAuthDlgViewImpl.cancelCorners);
        buttonHost.addView(cancelButton);
        // Both buttons have width 0 and weight 1, so they split equally whatever row width is left
        // after the one-pixel divider.
        cancelButton.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        separator = new TextView(context);
        separator.setBackgroundColor(ColorPalette.midGrayBorder);
        separator.setLayoutParams(new LinearLayout.LayoutParams(1,
                LayoutParams.MATCH_PARENT));

        buttonHost.addView(separator);

        confirmButton = new AuthDlgButton(context,
                LocaleStrings.strings.confirmText, BaseAuthDlgViewImpl.confirmCorners);
        buttonHost.addView(confirmButton);
        confirmButton.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

    }

    @Override
    public void setCancelCaption(String caption)
    {
        cancelButton.setText(caption);
    }

    @Override
    public void hideKeyboard()
    {
        // The input box's window token names the window whose soft keyboard is hidden. A flags
        // value of 0 asks for no special hiding behaviour.
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    @Override
    public void setTips(String tips)
    {
        tipsView.setText(tips);
    }

    @Override
    public String getInputText()
    {
        // Returns the box's current contents as a plain String; an empty box gives an empty
        // string.
        return inputView.getText().toString();
    }

    public void setAuthEventListener(AuthEventListener listener)
    {
        this.authListener = listener;
    }
}
