/*
 * Keeps one shared DisplayMetrics in a static field and derives pixel sizes, screen dimensions,
 * shaped drawables, dialog sizing and bitmap crops from it. initDisplayMetrics must run with a
 * non-null context before dpToPixels, the screen-size getters or anything built on them; otherwise
 * the null field causes a NullPointerException. Tablet detection from the configuration's screen
 * size class drives the dialog theme, the dialog size and the forced orientation. Text padding is
 * computed on first use and cached in static fields.
 */
package com.garsadex.activity.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.InputStream;

/**
 * 提供一些基本的操作方法以及通用的帮助方法。这两者均有助于提高 UI 显示效果。
 */
public class DisplayUtil {

    private static DisplayMetrics displayMetrics = null;

    private static int paddingLeft = 0;
    private static int paddingTop = 0;
    private static int paddingRight = 0;
    private static int paddingBottom = 0;

    /**
     * 获取描述显示屏特征和特性的详细信息。
     * 
     * @param context 用于提供当前程序的信息，但是这个参数可以为空。
     * @return 如果成功从上下文信息中获取的显示特征值，就返回true，否则反之。
     */
    public static boolean initDisplayMetrics(Context context) {
        if (null == context) {
            return false;
        }

        // Each call replaces the shared metrics used by every later conversion.
        displayMetrics = context.getResources().getDisplayMetrics();
        return true;
    }

    public static int dpToPixels(float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: at density
        // 1.5, 5dp gives 7.5 + 0.5 = 8px, and 8dp gives 12 + 0.5 = 12px.
        return (int) (displayMetrics.density * dp + 0.5f);
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static Drawable createRoundedDrawable(float radius, int fillColor) {
        // The radius is rounded to whole pixels, and the same value fills all eight x/y entries,
        // so every corner is a circular arc.
        float r = dpToPixels(radius);
        float[] radiusArray = new float[] { r, r, r, r, r, r, r, r };

        RoundRectShape shape = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setColor(fillColor);

        return drawable;
    }

    /**
     * cornerRadiiDp must hold at least 8 values in dp, as x/y pairs for each corner. Each value is
     * converted to pixels.
     */
    public static Drawable createCornerDrawable(float[] cornerRadiiDp, int fillColor) {
        float[] radii = new float[8];
        // Only the first eight entries are read; a shorter array throws
        // ArrayIndexOutOfBoundsException. The order is the RoundRectShape order: top-left,
        // top-right, bottom-right, bottom-left, each as an x/y pair.
        for (int i = 0; i < 8; ++i) {
            radii[i] = dpToPixels(cornerRadiiDp[i]);
        }

        RoundRectShape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable = new ShapeDrawable(shape);
        drawable.getPaint().setAntiAlias(true);
        drawable.getPaint().setColor(fillColor);

        return drawable;
    }

    public static Drawable createStrokeDrawable(int strokeColor) {
        // Produces a 1dp border around a white fill with square corners.
        int strokeWidth = dpToPixels(1);
        GradientDrawable gradient = new GradientDrawable();
        gradient.setCornerRadius(0);
        gradient.setStroke(strokeWidth, strokeColor);
        gradient.setColor(Color.WHITE);
        return gradient;
    }

    public static boolean isTablet(Context context) {
        Configuration conf = context.getResources().getConfiguration();
        // The size class is masked out of screenLayout. LARGE and the larger XLARGE both count as
        // tablet; NORMAL and SMALL do not.
        return (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDialogTheme(Context c) {
        if (isTablet(c)) {
            // Tablets get 0, which means no explicit theme. Phones get a light theme with no title
            // bar, using the Holo variant from API 15 on.
            return 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return android.R.style.Theme_Light_NoTitleBar;
        }
        return android.R.style.Theme_Holo_Light_NoActionBar;
    }

    public static void sizeDialog(Context c, Dialog dialog) {
        if (isTablet(c)) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            int w = getScreenWidth();
            int h = getScreenHeight();
            // Landscape uses 60% of the width by 80% of the height, portrait 90% by 60%: a
            // 1280x800 screen gives 768x640 and an 800x1280 screen gives 720x768. Phones keep the
            // window's own size.
            if (w > h) {
                lp.width = (int) (w * 0.6f);
                lp.height = (int) (h * 0.8f);
            } else {
                lp.width = (int) (w * 0.9f);
                lp.height = (int) (h * 0.6f);
            }
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * 设置一个{@link Activity}的显示方向。
     * <p>
     * 将{@link Activity}的显示方向明确地设置为横屏（平板）或者竖屏。
     * 
     * @param activity 需要设置显示方向的{@link Activity}。
     * @return 当前方向与目标方向不一致时返回true，否则返回false。
     */
    public static boolean setOrientationForDevice(Activity activity) {
        int orientation;
        int targetOrientation;
        if (DisplayUtil.isTablet(activity)) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            targetOrientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            targetOrientation = Configuration.ORIENTATION_PORTRAIT;
        }

        // The orientation request is made on both paths. The return value only says whether the
        // current configuration differs from the target, so true means the requested orientation
        // has not taken effect yet.
        if (targetOrientation != activity.getResources().getConfiguration().orientation) {
            activity.setRequestedOrientation(orientation);
            return true;
        }

        activity.setRequestedOrientation(orientation);
        return false;
    }

    public static Bitmap scaleCropBitmap(Bitmap image, int targetWidth, int targetHeight) {
        float heightScale = (float) targetHeight / image.getHeight();
        int width;
        int height;
        // The cross-multiplied aspect comparison picks the axis to fit without dividing. An image
        // taller than the target ratio is scaled to the target width; otherwise it is scaled to
        // the target height. For 100x200 into 50x50, 200*50 > 100*50, so it scales to 50x100.
        if (image.getHeight() * targetWidth > image.getWidth() * targetHeight) {
            height = (int) (((float) targetWidth / image.getWidth()) * image.getHeight());
            width = targetWidth;
        } else {
            width = (int) (heightScale * image.getWidth());
            height = targetHeight;
        }
        image = Bitmap.createScaledBitmap(image, width, height, true);

        int dx = 0;
        int dy = 0;
        // A result taller than the target is cut from the top edge, so 50x100 keeps its top 50
        // rows. Otherwise the width is centered: 200x100 into 50x50 scales to 100x50 and crops
        // from dx=25.
        if (image.getHeight() > targetHeight) {
            image = Bitmap.createBitmap(image, dx, dy, targetWidth, targetHeight);
        } else {
            dx = (image.getWidth() - targetWidth) / 2;
            image = Bitmap.createBitmap(image, dx, dy, targetWidth, targetHeight);
        }

        return image;
    }

    @SuppressWarnings("deprecation")
    public static void applyTextStyle(TextView tv, boolean blackText) {
        // Padding is computed once and cached; paddingLeft still being 0 marks it as not yet
        // computed.
        if (0 == paddingLeft) {
            paddingLeft = DisplayUtil.dpToPixels(8);
            paddingTop = DisplayUtil.dpToPixels(6);
            paddingRight = DisplayUtil.dpToPixels(8);
            paddingBottom = DisplayUtil.dpToPixels(6);
        }
        tv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // With blackText false, the view keeps whatever text color it already had.
        if (blackText) {
            tv.setTextColor(Color.BLACK);
        }
    }

    public static Bitmap loadBitmapAsset(Context context, String path) {
        Bitmap bitmap = null;
        AssetManager assetManager = context.getAssets();
        // try-with-resources closes the asset stream. Any failure, including a missing asset, is
        // printed and the method returns null, as it also does when the stream cannot be decoded.
        try (InputStream istr = assetManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
