/*
 * Holds the app's colors as static int values in Android's packed ARGB form. Color.rgb always
 * gives full opacity and Color.argb takes an explicit alpha. Many names only copy another constant
 * when the class initializes, so they return the same int, and editing a base color also changes
 * every name that copies it.
 */
package com.garsadex.ssl.vpn.common;

import android.graphics.Color;

/**
 * Color palette of the application.
 */
public class ColorPalette {
    public final static int lightGray = Color.rgb(239, 239, 239);
    public final static int midGray = Color.rgb(200, 200, 200);


    public final static int blue = Color.rgb(0, 122, 255);
    public final static int primaryBlue = blue;
    public final static int paleBlue = Color.rgb(139, 191, 252);
    public final static int paleBlueLight = paleBlue;
    public final static int silverGray = Color.rgb(217, 217, 217);

    public final static int green = Color.rgb(36, 172, 112);
    /**
     * Alpha 204 of 255 is 80% opacity (204 / 255 = 0.8) over a dark green.
     */
    public final static int translucentDarkGreen = Color.argb(204, 20, 90, 60);

    // Additional colors
    public final static int paleBlueSoft = paleBlue;
    public final static int greenAlt = green;
    public final static int emeraldGreen = Color.rgb(49, 185, 125);
    public final static int paleBlueMuted = paleBlueSoft;
    public final static int emeraldGreenAlt = emeraldGreen;
    public final static int offWhite = Color.rgb(246, 246, 246);
    public final static int skyBlue = Color.rgb(80, 160, 240);
    public final static int deepBlue = Color.rgb(40, 80, 160);
    public final static int navyBlue = Color.rgb(20, 40, 80);
    public final static int skyBlueAlt = skyBlue;
    public final static int midGrayAlt = midGray;
    public final static int skyBlueTwo = skyBlue;
    /**
     * Built from the same channels as paleBlue rather than copied from it, so it equals paleBlue
     * today but won't follow an edit to paleBlue.
     */
    public final static int paleBlueHover = Color.rgb(139, 191, 252);
    public final static int skyBluePrimary = skyBlue;
    public final static int skyBlueSecondary = skyBluePrimary;
    public final static int lightGrayAlt = lightGray;
    public final static int paleGray = Color.rgb(220, 220, 220);
    public final static int midGrayBorder = midGray;
    public final static int red = Color.rgb(255, 87, 87);
    public final static int teal = Color.rgb(0, 150, 136);
    public final static int tealAlt = teal;
    public final static int redAlt = red;
    public final static int darkSlate = Color.rgb(26, 56, 78);

}
