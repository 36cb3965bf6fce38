/*
 * Compact on/off switch made of a pill-shaped track and a round thumb image that slides between
 * the left and right padding. The checked state is the thumb's selected flag, and it is mirrored
 * on the layout itself, whose state-list background swaps the track color. A click toggles with an
 * animation, while setChecked moves the thumb without one on the next frame; both notify the
 * listener. Colors come from the theme, but a color given to setSelectedColor takes priority over
 * the theme's selected color.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.SmallSwitchStyle;
import com.zenbefen.android.widget.ThemeChangeListener;

/**
 * Dynamically themed button looks like toggle button.
 */
public final class SmallSwitchButton extends LinearLayout implements Checkable, ThemeChangeListener {

    /**
     * Track color for the checked state, taken from the theme or from setSelectedColor.
     */
    private int selectedColor;
    /**
     * Once true, theme changes stop replacing the selected color.
     */
    private boolean selectedColorSet;

    private GradientDrawable selectedDrawable;
    private GradientDrawable unselectedDrawable;
    private GradientDrawable thumbDrawable;

    private ImageView thumb;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Name of the last applied theme, used to skip reapplying the same theme.
     */
    private String themeName;

    private final Runnable animateThumbTask = new Runnable() {
        @Override
        public void run() {
            animateThumb();
        }
    };

    /**
     * Places the thumb at once and is run through post so the width is known after layout. With
     * width 100, thumb 40 and right padding 4, a checked thumb lands at x 56.
     */
    private final Runnable positionThumbTask = new Runnable() {
        @Override
        public void run() {
            if (thumb.isSelected()) {
                thumb.setX(getWidth() - thumb.getWidth() - getPaddingRight());
            } else {
                thumb.setX(getPaddingLeft());
            }
        }
    };

    public SmallSwitchButton(Context context) {
        super(context);
        init();
    }

    public SmallSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(HORIZONTAL);
        Resources resources = getResources();
        int height = resources.getDimensionPixelSize(AppResources.DimenIds.switch_small_height);
        setMinimumHeight(height);
        setMinimumWidth(resources.getDimensionPixelSize(AppResources.DimenIds.switch_small_width));

        selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.RECTANGLE);
        // A corner radius of half the height makes the track a pill.
        selectedDrawable.setCornerRadius(height / 2);

        unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setShape(GradientDrawable.RECTANGLE);
        unselectedDrawable.setCornerRadius(height / 2);

        StateListDrawable drawable = new StateListDrawable();
        // Keyed on the layout's own selected state, which is why setChecked and toggle also call
        // setSelected on this view.
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(StateSet.WILD_CARD, unselectedDrawable);
        setBackground(drawable);

        int padding = resources.getDimensionPixelSize(AppResources.DimenIds.switch_small_thumb_padding);
        // The horizontal padding is the gap the thumb keeps from each end in both positions.
        setPaddingRelative(padding, 0, padding, 0);

        ImageView imageView = new ImageView(getContext());

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setShape(GradientDrawable.OVAL);
        imageView.setImageDrawable(thumbDrawable);
        int thumbSize = resources.getDimensionPixelSize(AppResources.DimenIds.switch_small_thumb_size);

        LayoutParams layoutParams = new LayoutParams(thumbSize, thumbSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView, layoutParams);
        this.thumb = imageView;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // The theme is applied last so all three drawables exist before their colors are set.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        SmallSwitchStyle smallSwitchStyle = theme.widgetSettings.smallSwitch;
        // A theme without a small switch style falls back to general colors: the thumb uses the
        // light or dark color depending on the theme's brightness, the track uses the widget
        // separator color, and the checked track uses the primary color.
        if (smallSwitchStyle == null) {
            thumbDrawable.setColor((theme.isLight() ? theme.getLightColor() : theme.getDarkColor()));
            unselectedDrawable.setColor(theme.parseColor(theme.widgetBox.getSeparatorColor(), theme.widgetBox.getSeparatorAlpha()));
            if (!selectedColorSet) {
                selectedColor = theme.getPrimaryColor();
                selectedDrawable.setColor(selectedColor);
            }
        } else {
            thumbDrawable.setColor(theme.parseColor(smallSwitchStyle.getThumbColor()));
            unselectedDrawable.setColor(theme.parseColor(smallSwitchStyle.getBackgroundColor(), smallSwitchStyle.getBackgroundAlpha()));
            if (!selectedColorSet) {
                selectedColor = theme.parseColor(smallSwitchStyle.getSelectedColor(), smallSwitchStyle.getSelectedAlpha());
                selectedDrawable.setColor(selectedColor);
            }
        }
    }

    public String getThemeName() {
        return themeName;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColorSet = true;
        this.selectedColor = selectedColor;
        // The flag is set so later theme changes keep this color.
        this.selectedDrawable.setColor(selectedColor);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the layout never intercepts touches; otherwise the default handling
        // applies.
        if (!isEnabled()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending posted tasks so they do not run after the view is detached.
        removeCallbacks(positionThumbTask);
        removeCallbacks(animateThumbTask);
    }

    protected void animateThumb() {
        if (thumb.isSelected()) {
            // Animates the absolute x position to the same targets positionThumbTask uses, over
            // the toggle duration resource.
            ViewCompat.animate(thumb)
                    .x(getWidth() - thumb.getWidth() - getPaddingRight())
                    .setDuration(getResources().getInteger(AppResources.IntegerRes.switch_toggle_duration))
                    .start();
        } else {
            ViewCompat.animate(thumb).x(getPaddingLeft())
                    .setDuration(getResources().getInteger(AppResources.IntegerRes.switch_toggle_duration))
                    .start();
        }
    }

    @Override
    public boolean isChecked() {
        return thumb.isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        // The thumb's selected flag is the checked state; the layout's flag only drives the track
        // color. The listener is called even when the value does not change.
        thumb.setSelected(checked);
        setSelected(checked);
        post(positionThumbTask);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        // Flips the state, moves the thumb with an animation, then notifies the listener with the
        // new value.
        boolean flag = !thumb.isSelected();
        thumb.setSelected(flag);
        setSelected(flag);
        animateThumb();

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, flag);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmallSwitchButton widget, boolean isChecked);
    }

}
