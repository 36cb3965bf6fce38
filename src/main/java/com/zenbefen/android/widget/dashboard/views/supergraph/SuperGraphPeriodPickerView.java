/*
 * Shows a row of tappable graph-period labels above a 1dp indicator line that sits under the
 * selected label. setPeriods rebuilds the labels and tags each with its GraphPeriod. setTheme
 * supplies the text style and the selected and normal colors those labels use, so it needs to run
 * first. A tap, or a call to setSelected, goes through updateSelection, which marks the matching
 * label selected and moves the indicator through moveIndicator; only taps are animated. Label
 * positions are unknown until layout, so onLayout posts an IndicatorUpdater to size the indicator
 * while it still has no width.
 */
package com.zenbefen.android.widget.dashboard.views.supergraph;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.util.AnimationHelper;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.model.enums.GraphPeriod;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.SuperGraphStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.JustifyContent;

import java.util.Arrays;

public class SuperGraphPeriodPickerView extends LinearLayout {

    /**
     * Periods currently shown, in display order. setPeriods compares new arguments against this
     * copy to decide whether the labels must be rebuilt, and because it starts empty the first
     * non-empty call always rebuilds.
     */
    private GraphPeriod[] periods;

    private GraphPeriod selectedPeriod;

    /**
     * Label the indicator is placed under; onLayout reads it for the deferred first positioning.
     */
    private TextView selectedView;
    private View indicator;
    private FlexboxLayout flexLayout;

    /**
     * Running indicator animation, if any. It is cancelled before each new move so that two
     * animations never drive the same properties.
     */
    private AnimatorSet animatorSet;
    private IndicatorUpdater indicatorUpdater;
    /**
     * Posts indicatorUpdater after layout; any pending post is removed on detach.
     */
    private WeakHandler scheduler;

    /**
     * The theme is remembered by name so that setPeriods can look it up again when it builds new
     * labels.
     */
    private String themeName;
    private TextStyle periodTextStyle;

    /**
     * Default label color and the color used for the selected or pressed label and the indicator;
     * both are resolved in setTheme.
     */
    private int textColor;

    private int selectedColor;

    private PeriodSelectionListener listener;

    /**
     * Acts only on taps on a label whose period differs from the current one. The selection is
     * updated with animation first and the listener is told afterwards, so it sees the picker
     * already in its new state.
     */
    private final View.OnClickListener periodClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof GraphPeriod) {
                GraphPeriod period = (GraphPeriod) tag;
                if (selectedPeriod == period) {
                    return;
                }

                selectedPeriod = period;

                updateSelection(selectedPeriod, true);

                if (listener != null) {
                    listener.onGraphPeriodSelected(SuperGraphPeriodPickerView.this, period);
                }
            }
        }
    };

    /**
     * Every constructor sets up the same state: an empty period array, the reusable indicator
     * updater and the child views.
     */
    public SuperGraphPeriodPickerView(Context context) {
        super(context);
        this.periods = new GraphPeriod[0];
        this.indicatorUpdater = new IndicatorUpdater();
        initViews();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.periods = new GraphPeriod[0];
        this.indicatorUpdater = new IndicatorUpdater();
        initViews();
    }

    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.periods = new GraphPeriod[0];
        this.indicatorUpdater = new IndicatorUpdater();
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SuperGraphPeriodPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.periods = new GraphPeriod[0];
        this.indicatorUpdater = new IndicatorUpdater();
        initViews();
    }

    /**
     * Drops any pending indicator update so the runnable does not touch the indicator after the
     * view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scheduler.removeCallbacks(indicatorUpdater);
    }

    private void initViews() {
        this.scheduler = new WeakHandler();

        setOrientation(LinearLayout.VERTICAL);
        Context context = getContext();
        this.flexLayout = new FlexboxLayout(context);
        // Labels sit on one unwrapped row, aligned by text baseline.
        flexLayout.setAlignItems(AlignItems.BASELINE);
        flexLayout.setFlexWrap(FlexWrap.NOWRAP);
        flexLayout.setFlexDirection(FlexDirection.ROW);
        flexLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        addView(flexLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The indicator starts with wrap-content width and 1dp height. Its width and x are set
        // later from the selected label.
        indicator = new View(context);
        addView(indicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DimensionUtils.dpToPx(1, context)));
    }

    /**
     * A non-animated move made before the first layout copies a zero measured width, so this pass
     * is where the indicator first gets a real width.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The indicator has no width yet: size it under the selected item once layout is done
        if (selectedView != null && indicator.getMeasuredWidth() == 0) {
            indicatorUpdater.update(selectedView.getX(), selectedView.getMeasuredWidth());
            // Posting instead of applying the change here defers the layout-params update until
            // the current layout pass has finished.
            scheduler.post(indicatorUpdater);
        }
    }

    public PeriodSelectionListener getOnGraphPeriodSelectedListener() {
        return listener;
    }

    public void setOnGraphPeriodSelectedListener(PeriodSelectionListener periodSelectionListener) {
        this.listener = periodSelectionListener;
    }

    /**
     * Resolves the period text style and the two colors, then restyles any labels already present.
     * The indicator line takes the selection color.
     */
    public void setTheme(AppTheme appTheme) {
        themeName = appTheme.getName();

        SuperGraphStyle style = appTheme.widget.superGraph;
        this.periodTextStyle = new TextStyle(appTheme.getTextStyle(style.getPeriodTextStyle()));

        this.selectedColor = appTheme.parseColor(style.getPeriodSelectionColor());
        this.textColor = appTheme.parseColor(periodTextStyle);

        final int itemsCount = flexLayout.getChildCount();
        ThemeManager themeManager = ThemeManager.getInstance();

        for (int i = 0; i < itemsCount; i++) {
            TextView itemView = (TextView) flexLayout.getChildAt(i);
            ThemedTextView.applyStyle(itemView, appTheme, periodTextStyle);
            // ColorStateList uses the first state set that matches, so selected and pressed labels
            // get the selection color and the empty catch-all set, which matches everything else,
            // must stay last.
            itemView.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            selectedColor,
                            selectedColor,
                            textColor
                    }
            ));
        }

        indicator.setBackgroundColor(selectedColor);
    }

    /**
     * Rebuilds the labels only if the new periods differ in length or at any position, compared by
     * reference; otherwise it just reapplies the selection without animation. For example, passing
     * the same three periods in another order rebuilds, while passing the same sequence again does
     * not.
     */
    public void setPeriods(GraphPeriod selectedPeriod, GraphPeriod... periods) {
        boolean periodsChanged = false;

        int currentPeriodsSize = this.periods.length;
        if (currentPeriodsSize != periods.length) {
            periodsChanged = true;
        } else {
            for (int i = 0; i < currentPeriodsSize; i++) {
                if (this.periods[i] != periods[i]) {
                    periodsChanged = true;
                    break;
                }
            }
        }

        if (!periodsChanged) {
            this.selectedPeriod = selectedPeriod;
            updateSelection(selectedPeriod, false);
            return;
        }

        Context context = getContext();
        final ThemeManager themeManager = ThemeManager.getInstance();
        AppTheme appTheme = themeManager.getThemeOrDefault(themeName);

        this.flexLayout.removeAllViews();

        // Screens below density 2 use tighter padding. At density 1.5 labels get 2dp on every
        // side; at 2.0 or above they get 4dp top and bottom and 6dp at the sides.
        float density = getResources().getDisplayMetrics().density;
        boolean lowDensity = Float.compare(density, 2) < 0;
        int paddingTop = DimensionUtils.dpToPx(lowDensity ? 2 : 4, context);
        int paddingH = DimensionUtils.dpToPx(lowDensity ? 2 : 6, context);
        FlexboxLayout.LayoutParams layoutParams;

        for (GraphPeriod period : periods) {
            ThemedTextView itemView = new ThemedTextView(context);
            itemView.setTag(period);
            itemView.setOnClickListener(periodClickListener);
            itemView.applyTheme(appTheme, periodTextStyle);
            itemView.setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed},
                            new int[]{}
                    },
                    new int[]{
                            selectedColor,
                            selectedColor,
                            textColor
                    }
            ));
            itemView.setText(period.label);
            itemView.setGravity(Gravity.CENTER);
            itemView.setPaddingRelative(paddingH, paddingTop, paddingH, paddingTop);
            itemView.setMaxLines(1);

            // selectedView is replaced only when the selected period is among the new labels.
            boolean isSelected = period == selectedPeriod;
            itemView.setSelected(isSelected);
            if (isSelected) {
                this.selectedView = itemView;
            }

            layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setAlignSelf(1);
            flexLayout.addView(itemView, layoutParams);
        }

        // Stored as a copy so that later changes to the caller's array cannot affect the next
        // comparison.
        this.periods = Arrays.copyOf(periods, periods.length);

        // Fewer than four labels pack at the start, while four or more spread across the full
        // width; for example, three periods stay left-aligned.
        if (periods.length < 4) {
            flexLayout.setJustifyContent(JustifyContent.FLEX_START);
        } else {
            flexLayout.setJustifyContent(JustifyContent.SPACE_BETWEEN);
        }

        this.selectedPeriod = selectedPeriod;
        updateSelection(selectedPeriod, false);

        // The children were replaced, so layout is forced to measure the new labels and let
        // onLayout position the indicator.
        invalidate();
        DimensionUtils.forceLayout(this);
    }

    public GraphPeriod getSelected() {
        return selectedPeriod;
    }

    /**
     * This overload takes a GraphPeriod and is separate from View.setSelected(boolean). It changes
     * the selection without animation and without notifying the listener, and ignores a repeated
     * period.
     */
    public void setSelected(GraphPeriod period) {
        if (selectedPeriod == period) {
            return;
        }

        selectedPeriod = period;
        updateSelection(selectedPeriod, false);
    }

    /**
     * Matches children against their period tag by reference. If none matches, every label ends up
     * deselected and the indicator stays where it was.
     */
    private void updateSelection(GraphPeriod period, boolean animate) {
        final int itemsCount = flexLayout.getChildCount();
        for (int i = 0; i < itemsCount; i++) {
            View item = flexLayout.getChildAt(i);
            Object tag = item.getTag();

            if (tag == period) {
                item.setSelected(true);
                moveIndicator(selectedPeriod, item, animate);
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * Records the new selection, then moves the indicator. It either animates the x position and
     * width together over the platform's short animation time, or sets them at once. The
     * non-animated path reads the label's measured width, which is zero before the first layout;
     * onLayout covers that case.
     */
    private void moveIndicator(GraphPeriod period, View itemView, boolean animate) {
        this.selectedPeriod = period;
        this.selectedView = (TextView) itemView;

        // Cancelling the previous animation first stops it from moving the indicator after this
        // call.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        final float x = itemView.getX();

        if (animate) {
            animatorSet = new AnimatorSet();

            Animator moveX = ObjectAnimator.ofFloat(indicator, "x", x);

            Animator resizeX = AnimationHelper.animateWidth(indicator,
                    indicator.getMeasuredWidth(), itemView.getMeasuredWidth());

            animatorSet.playTogether(moveX, resizeX);
            animatorSet.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            animatorSet.start();
        } else {
            indicator.setX(x);
            indicator.getLayoutParams().width = itemView.getMeasuredWidth();
            indicator.requestLayout();
        }
    }

    /**
     * Notified only for selections made by tapping a label.
     */
    public interface PeriodSelectionListener {
        void onGraphPeriodSelected(SuperGraphPeriodPickerView graphPeriodPicker, GraphPeriod period);
    }

    /**
     * Holds the target position and width so they can be applied later from a posted run. A single
     * instance is reused, so the latest update wins if several posts are pending.
     */
    private final class IndicatorUpdater implements Runnable {
        private float targetX;
        private int targetWidth;

        public void update(float targetX, int targetWidth) {
            this.targetX = targetX;
            this.targetWidth = targetWidth;
        }

        @Override
        public void run() {
            indicator.setX(targetX);
            ViewGroup.LayoutParams lp = indicator.getLayoutParams();
            lp.width = targetWidth;
            indicator.setLayoutParams(lp);
        }
    }

}
