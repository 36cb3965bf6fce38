/*
 * A segmented switch whose buttons share the width equally, fill the height, stay on one line and
 * take a text size scaled down from a maximum that the surrounding grid sets. The font name comes
 * from the theme's selectable-button normal text style and is exposed through getThemeFont. A
 * theme change and a new maximum both reapply the size to every existing child, and styleItem
 * applies it to each item as it is styled.
 */
package com.zenbefen.android.widget.dashboard.views.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.dashboard.WidgetGridLayout;
import com.zenbefen.android.widget.themed.SegmentedTextSwitch;

public class SegmentedControlView extends SegmentedTextSwitch implements WidgetGridLayout.ThemedTextChild {

    private String themeFont;
    /**
     * 0 means no maximum has been set yet; while it is 0 or less, text sizes are left as the
     * buttons have them.
     */
    private float textSizeMax = 0;

    public SegmentedControlView(Context context) {
        super(context);
    }

    public SegmentedControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SegmentedControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onThemeChanged(AppTheme appTheme) {
        super.onThemeChanged(appTheme);

        themeFont = appTheme.getTextStyle(appTheme.widgetSettings.button.selectableButton.getNormalTextStyle()).getFont(appTheme);
        applyTextSize();
    }

    @Override
    protected void styleItem(AppCompatButton view, int position, LinearLayout.LayoutParams params) {
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Weight 1 on every item splits the width equally among them.
        params.weight = 1;
        view.setSingleLine();

        if (Float.compare(textSizeMax, 0) <= 0) {
            return;
        }

        // Same scaled sp size as applyTextSize, so items styled after the maximum is set match the
        // existing ones.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeMax * FontSize.SMALL.getFactor());
    }

    @Override
    public void setTextSizeMax(float textSizeMax) {
        // The exact-equality check skips re-sizing every child when the grid passes the same
        // maximum again.
        if (Float.compare(textSizeMax, this.textSizeMax) == 0) {
            return;
        }
        this.textSizeMax = textSizeMax;
        applyTextSize();
    }

    private void applyTextSize() {
        if (Float.compare(textSizeMax, 0) <= 0) {
            return;
        }

        // Computed once outside the loop; every child gets the same sp size.
        float textSizeFactor = textSizeMax * FontSize.SMALL.getFactor();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be an AppCompatButton, or the cast throws.
            AppCompatButton tv = (AppCompatButton) getChildAt(i);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeFactor);
        }
    }

    @Override
    public String getThemeFont() {
        return themeFont;
    }
}
