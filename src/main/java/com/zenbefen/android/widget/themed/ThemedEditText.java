/*
 * Provides a text input field styled from the theme's input field settings, with a background
 * drawable that is created once and restyled in place. init installs the background and a key
 * listener that hides the soft keyboard, then applies the current theme through onThemeChanged.
 * onThemeChanged passes the default input field style to applyTheme. applyTheme can also be called
 * directly with another field style, but any call is skipped when the theme name matches the one
 * last applied.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.widget.KeyboardStateEditText;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

public class ThemedEditText extends KeyboardStateEditText implements ThemeChangeListener {

    private EditTextBackgroundDrawable backgroundDrawable;

    private String themeName;

    public ThemedEditText(Context context) {
        super(context);
        init(context, null);
    }

    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        this.backgroundDrawable = new EditTextBackgroundDrawable();
        setBackground(backgroundDrawable);

        // The listener consumes the matched key codes and hides the soft keyboard; every other key
        // returns false, so normal handling continues.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == EditorInfo.IME_ACTION_DONE || keyCode == EditorInfo.IME_ACTION_NONE || keyCode == KeyEvent.KEYCODE_UNKNOWN) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                }
                return false;
            }
        });

        // A field limited to one line is also switched to single-line mode, which keeps Enter from
        // inserting a newline.
        if (this.getMaxLines() == 1) {
            this.setSingleLine();
        }

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    public void applyTheme(AppTheme newTheme, InputField fieldStyle) {
        // The check is by theme name only, so a second call with a different field style but the
        // same theme does nothing, and init has already applied the default style.
        if (TextUtils.equals(newTheme.getName(), themeName)) {
            return;
        }

        themeName = newTheme.getName();

        TextStyle textStyle = newTheme.getTextStyle(fieldStyle.getTextStyle());

        int textColor = newTheme.parseColor(textStyle);
        // The hint reuses the text colour at the field style's hint alpha.
        int hintColor = newTheme.parseColor(textStyle.getColor(), fieldStyle.getHintAlpha());
        int size = textStyle.getSize();

        backgroundDrawable.applyTheme(getContext(), newTheme, fieldStyle);

        Typeface tf = ThemeManager.getInstance().loadTypeface(getContext(), textStyle.getFont(newTheme));
        if (tf != null) {
            setTypeface(tf);
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        setTextColor(textColor);
        setHintTextColor(hintColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        applyTheme(newTheme, newTheme.widgetSettings.inputField);
    }

    public String getThemeName() {
        return themeName;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        // Puts the cursor after the new text; e.g. setting "abc" leaves the selection at index 3.
        if (text != null) {
            setSelection(getText().length());
        }
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
    }

}
