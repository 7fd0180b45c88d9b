/*
 * A plain-text input with a hint given at construction, centered black text, a pale hint color, no
 * padding, and a white rounded background built by DisplayUtil.
 */
package com.garsadex.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.garsadex.ssl.vpn.common.ColorPalette;

public class RoundEditText extends EditText {

    public RoundEditText(Context context, String hint) {
        super(context);
        setHint(hint);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setHintTextColor(ColorPalette.paleBlue);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        setBackgroundDrawable(DisplayUtil.createRoundedDrawable(5, Color.WHITE));
    }

}
