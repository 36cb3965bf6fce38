/*
 * Text view that draws icons from a font asset, centred and without extra font padding. setIcon
 * accepts either literal text or a hex code point that starts with "e".
 */
package com.zenbefen.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class IconView extends AppCompatTextView {

    /**
     * Static, so the font asset is loaded once and shared by every instance after the first
     * construction.
     */
    private static Typeface typeface;

    public IconView(Context context) {
        super(context);
        setup(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(final Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "icons.ttf");
        }
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTypeface(typeface);
    }

    public void setIcon(String icon) {
        // Example: "e900" is parsed as hex 0xE900 and shown as that single char. A string such as
        // "edit" makes Long.parseLong throw NumberFormatException, and the cast to char keeps only
        // the low 16 bits.
        if (icon != null && icon.startsWith("e")) {
            setText(String.valueOf((char) Long.parseLong(icon, 16)));
        } else {
            setText(icon);
        }
    }
}
