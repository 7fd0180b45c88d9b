/*
 * Lays out a verification code screen: invisible weighted spacers surround a centered column that
 * holds a four-digit numeric field and a submit button. The background is an asset image that is
 * loaded, scaled and cropped to the view's measured size during a global layout pass, because that
 * size is not known at construction. setAssetPath raises a pending flag that onGlobalLayout
 * consumes. The layout listener registered in the constructor stays attached, so the flag is what
 * keeps the load from repeating on later passes. codeInput and submitListener are package-visible
 * so other classes in the package can reach them.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.IOException;
import java.io.InputStream;

/**
 * 验证码输入界面视图。
 * <p>
 * 界面视图主体是一个输入框和一个按钮。
 */
public class SSOVerifyCodeView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private LinearLayout inputRow = null;
    RoundEditText codeInput;
    private TextView topSpacer = null;
    /**
     * When true, the next layout pass pins the top spacer to its measured height.
     */
    private boolean heightPending = false;

    /**
     * Starts true so the first layout pass loads the background.
     */
    private boolean backgroundPending = true;
    private String assetPath;

    VerifyCodeSubmitListener submitListener;

    public SSOVerifyCodeView(Context context, String assetPath) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // This runs before any child exists. It only records the path; the image is loaded later
        // in onGlobalLayout.
        setAssetPath(assetPath);

        topSpacer = new TextView(context);
        topSpacer.setVisibility(View.INVISIBLE);
        addView(topSpacer);

        LinearLayout rowHost = new LinearLayout(context);
        rowHost.setOrientation(LinearLayout.HORIZONTAL);
        rowHost.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(rowHost);

        TextView leftSpacer = new TextView(context);
        leftSpacer.setVisibility(View.INVISIBLE);
        rowHost.addView(leftSpacer);

        inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.VERTICAL);
        rowHost.addView(inputRow);
        addInputViews(inputRow);

        TextView rightSpacer = new TextView(context);
        rightSpacer.setVisibility(View.INVISIBLE);
        rowHost.addView(rightSpacer);

        TextView bottomSpacer = new TextView(context);
        bottomSpacer.setVisibility(View.INVISIBLE);
        addView(bottomSpacer);

        // Equal top and bottom weights center the input column vertically in the space left after
        // the 20dp bottom padding. On phones the horizontal weights 1:20:1 give the column 20/22
        // of the width. Tablets use 1:3:1, giving 3/5, with vertical weights of 1 each.
        if (!DisplayUtil.isTablet(context)) {
            topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 16));
            leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            inputRow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 20));
            rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 16));
            setPadding(0, 0, 0, DisplayUtil.dpToPixels(20));
        } else {
            topSpacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            leftSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            inputRow.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
            rightSpacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            bottomSpacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            setPadding(0, 0, 0, DisplayUtil.dpToPixels(20));
        }

        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private void addInputViews(LinearLayout host) {
        host.setOrientation(LinearLayout.VERTICAL);
        host.setGravity(Gravity.CENTER_HORIZONTAL);
        // One LayoutParams object is shared by the field and the button, so both get the full
        // column width, a 48dp height and a 5dp top margin.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DisplayUtil.dpToPixels(5), 0, 0);

        params.height = DisplayUtil.dpToPixels(48);
        codeInput = new RoundEditText(getContext(), LocaleStrings.strings.verifyCodeHint);
        codeInput.setLayoutParams(params);
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Fixing the width at 4 ems sizes the field for four characters, while the LengthFilter is
        // what caps input at four digits.
        codeInput.setEms(4);
        codeInput.setMaxEms(4);
        codeInput.setMinEms(4);
        InputFilter[] filters = { new InputFilter.LengthFilter(4) };
        codeInput.setFilters(filters);
        host.addView(codeInput);

        FlatButton submitButton = new FlatButton(getContext(), LocaleStrings.strings.verifyCodeSubmit);
        submitButton.setLayoutParams(params);
        submitButton.setOnClickListener(new VerifyClickListener(this));
        host.addView(submitButton);
    }

    private void setAssetPath(String path) {
        assetPath = path;
        backgroundPending = true;
        invalidate();
    }

    /**
     * 加载和初始化{@link SSOVerifyCodeView}的背景图片。
     */
    @Override
    @SuppressWarnings("deprecation")
    public void onGlobalLayout() {
        // This runs on every layout pass of the tree; the pending flag limits the bitmap work to
        // the first pass after the path is set. An IOException is logged and the flag is still
        // cleared, so a failed load is not retried until setAssetPath is called again.
        if (backgroundPending) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (assetPath != null) {
                try (InputStream inputStream = getContext().getAssets().open(assetPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    bitmap = DisplayUtil.scaleCropBitmap(bitmap, width, height);

                    BitmapDrawable background = new BitmapDrawable(bitmap);
                    // CLAMP tiling draws the bitmap once; because it was cut to exactly width by
                    // height, it fills the view without repeating.
                    background.setTileModeXY(Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    setBackgroundDrawable(background);

                } catch (IOException e) {
                    Log.error("SSOVerifyCodeView", e.getMessage());
                }
            }
            backgroundPending = false;
        }

        if (heightPending && topSpacer != null) {
            int height = topSpacer.getMeasuredHeight();
            // setHeight turns the measured height into a fixed one, so later weight distribution
            // no longer resizes the top spacer.
            topSpacer.setHeight(height);
            heightPending = false;
        }
    }

    public void setOnVerifyCodeSubmitListener(VerifyCodeSubmitListener listener) {
        submitListener = listener;
    }

}
