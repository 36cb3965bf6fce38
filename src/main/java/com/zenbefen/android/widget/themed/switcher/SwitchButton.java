/*
 * On/off switch whose track is the bg_switch drawable and whose thumb is an ImageView sliding
 * between the paddings. The checked state is the thumb's selected flag, which starts true; the
 * track carries no state. A click toggles with an animation and notifies the listener, while
 * setChecked posts an instant reposition instead. A theme change sets the thumb fill and the 2dp
 * track stroke through mutated copies of the two drawables, so both must be GradientDrawables.
 */
package com.zenbefen.android.widget.themed.switcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.core.view.ViewCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.settings.SwitchStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;

/**
 * Dynamically themed button looks like toggle button.
 */
public final class SwitchButton extends LinearLayout implements Checkable, ThemeChangeListener {

    private ImageView thumb;
    private OnCheckedChangeListener checkedChangeListener;
    private String themeName;

    /**
     * Posted so the width is known after layout; with width 120, thumb 60 and right padding 3, a
     * checked thumb sits at x 57.
     */
    private final Runnable positionThumbTask = new Runnable() {
        @Override
        public void run() {
            if (thumb.isSelected()) {
                thumb.setX(getWidth() - thumb.getWidth() - getPaddingRight()); //selected
            } else {
                thumb.setX(getPaddingLeft());                                  //unselected
            }
        }
    };

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(HORIZONTAL);

        setBackgroundResource(AppResources.DrawableRes.bg_switch);
        Resources resources = getResources();
        setMinimumHeight(resources.getDimensionPixelSize(AppResources.DimenIds.switch_height));
        setMinimumWidth(resources.getDimensionPixelSize(AppResources.DimenIds.switch_width));

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(AppResources.DrawableRes.bg_switch_thumb);
        // Because it starts selected, a new switch reports checked until setChecked or toggle
        // changes it.
        imageView.setSelected(true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(imageView, layoutParams);
        this.thumb = imageView;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //make thumb fill the height
        if (thumb.getMeasuredHeight() != getMeasuredHeight()) {
            // Gives the thumb the measured height and lays out again; once the heights are equal
            // the check fails, so layout settles after one extra pass.
            ViewGroup.LayoutParams layoutParams = thumb.getLayoutParams();
            layoutParams.height = getMeasuredHeight();
            requestLayout();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending reposition so it does not run after the view is detached.
        removeCallbacks(positionThumbTask);
    }

    protected void animateThumb() {
        if (thumb.isSelected()) {
            // Animates translationX to the target for the new state over the toggle duration
            // resource.
            ViewCompat.animate(thumb)
                    .translationX(getWidth() - thumb.getWidth() - getPaddingRight())
                    .setDuration(getResources().getInteger(AppResources.IntegerRes.switch_toggle_duration))
                    .start();
        } else {
            ViewCompat.animate(thumb)
                    .translationX(getPaddingLeft())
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
        thumb.setSelected(checked);
        // Moves the thumb on the next frame without animation; the listener is notified even if
        // the state did not change.
        post(positionThumbTask);
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    @Override
    public void toggle() {
        // Flips the state and animates, then reports the new value.
        thumb.setSelected(!thumb.isSelected());
        animateThumb();

        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, thumb.isSelected());
        }
    }

    private void setStrokeColor(@ColorInt int color) {
        // Mutating first keeps the stroke change off other users of the same drawable resource;
        // the cast requires bg_switch to load as a GradientDrawable.
        GradientDrawable gd = (GradientDrawable) getBackground().mutate();
        gd.setStroke(DimensionUtils.dpToPxInt(2, getContext()), color);
    }

    private void setHandleColor(@ColorInt int color) {
        // Mutated for the same reason; the thumb drawable must be a GradientDrawable, and its fill
        // becomes the circle color.
        GradientDrawable gd = (GradientDrawable) thumb.getDrawable().mutate();
        gd.setColor(color);
    }

    @Override
    public void onThemeChanged(AppTheme theme) {
        // A name equal to the last applied one means there is nothing to do.
        if (TextUtils.equals(theme.getName(), themeName)) {
            return;
        }

        themeName = theme.getName();

        // The style is read without a null check, so any theme passed here must define a switch
        // button style.
        SwitchStyle switchStyle = theme.widgetSettings.switchButton;
        setHandleColor(theme.parseColor(switchStyle.getCircleColor()));
        setStrokeColor(theme.parseColor(switchStyle.getStrokeColor()));
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton widget, boolean isChecked);
    }

    public String getThemeName() {
        return themeName;
    }
}
