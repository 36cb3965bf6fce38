/*
 * Title and subtitle block with a small switch that holds the checked state. The Checkable methods
 * and the listener all delegate to that switch, which is found in bindViews and themed whenever
 * the block's theme changes.
 */
package com.zenbefen.android.widget.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.switcher.SmallSwitchButton;

public class SwitchTitleSubtitleBlock extends TitleSubtitleBlock implements Checkable {

    private SmallSwitchButton switchButton;

    public SwitchTitleSubtitleBlock(Context context) {
        super(context);
    }

    public SwitchTitleSubtitleBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchTitleSubtitleBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return AppResources.LayoutRes.block_title_subtitle_check;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        switchButton = findViewById(AppResources.IdRes.check);
        // Posting defers the expansion until after layout, when the switch's hit rectangle has
        // real bounds; the tap area grows to three times the switch's width and height.
        post(new TouchDelegateExpander(switchButton, this));
    }

    @Override
    protected void applyThemeColors(AppTheme appTheme, int color) {
        super.applyThemeColors(appTheme, color);

        switchButton.onThemeChanged(appTheme);
    }

    @Override
    public boolean isChecked() {
        return switchButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        switchButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        switchButton.toggle();
    }

    public void setOnCheckedChangeListener(SmallSwitchButton.OnCheckedChangeListener listener) {
        switchButton.setOnCheckedChangeListener(listener);
    }

    public void hideSwitch() {
        if (switchButton.getVisibility() == VISIBLE) {
            // INVISIBLE keeps the switch's space in the layout, so the text does not shift when
            // the switch is hidden; the visibility checks make repeated calls no-ops.
            switchButton.setVisibility(INVISIBLE);
        }
    }

    public void showSwitch() {
        if (switchButton.getVisibility() != VISIBLE) {
            switchButton.setVisibility(VISIBLE);
        }
    }

}
