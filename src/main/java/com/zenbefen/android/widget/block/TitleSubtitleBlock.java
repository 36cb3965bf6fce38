/*
 * Title block with a second text line, styled with the theme's description text style. The
 * subtitle view is found in bindViews and set to GONE when it is empty, so the row collapses to
 * the title alone.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

public class TitleSubtitleBlock extends TitleBlock {

    private TextView subtitle;

    public TitleSubtitleBlock(Context context) {
        super(context);
    }

    public TitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleSubtitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.block_title_subtitle;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        // With the title color locked, the title takes its color only from the name text style,
        // not from the block color chosen by type.
        lockTitleColor();
        subtitle = (TextView) findViewById(AppResources.IdRes.subtitle);
    }

    @Override
    protected void applyThemeColors(AppTheme appTheme, int color) {
        super.applyThemeColors(appTheme, color);

        TextStyle textStyle = appTheme.getTextStyle(appTheme.devices.getDescriptionTextStyle());
        ThemedTextView.applyStyle(subtitle, appTheme, textStyle);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
        // Null and empty strings both hide the subtitle; GONE frees its space. An INVISIBLE
        // subtitle is left as it is in either branch.
        if (TextUtils.isEmpty(text)) {
            if (subtitle.getVisibility() == VISIBLE) {
                subtitle.setVisibility(GONE);
            }
        } else {
            if (subtitle.getVisibility() == GONE) {
                subtitle.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Shows the subtitle even when the resource string is empty, unlike setSubtitle(String).
     */
    public void setSubtitle(@StringRes int resId) {
        subtitle.setText(resId);
        if (subtitle.getVisibility() == GONE) {
            subtitle.setVisibility(VISIBLE);
        }
    }

    public void clearSubtitle() {
        subtitle.setText("");
        if (subtitle.getVisibility() == VISIBLE) {
            subtitle.setVisibility(GONE);
        }
    }

    protected void setSubtitleAlpha(float alpha) {
        subtitle.setAlpha(alpha);
    }
}
