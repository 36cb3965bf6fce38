/*
 * Shows one reporting widget's value as a padded row, centred, holding a single text view with a
 * tinted icon before the label, drawn over a button-style background. The constructor builds the
 * text view and the background once. applyTheme then sets the background stroke and corner radius
 * and the text typeface from the theme's reporting style. bind copies the widget's edge, button
 * style, font size, colors and label onto the same objects. The addView overloads drop every child
 * except the internal text view. Both applyTheme and bind are usually needed, because the
 * constructor only sets 2 dp placeholders for the stroke and radius.
 */
package com.zenbefen.android.widget.dashboard.views.reporting;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.enums.FontSize;
import com.zenbefen.android.model.widget.other.reporting.ReportingWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.ReportingWidgetStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.views.styledbutton.ButtonBackgroundDrawable;
import com.zenbefen.android.widget.themed.FontSizeDependentTextView;
import com.google.android.flexbox.FlexboxLayout;

public class ReportingValueView extends FlexboxLayout {

    private FontSizeDependentTextView valueTextView;
    private Drawable iconDrawable;
    private ButtonBackgroundDrawable background;

    public ReportingValueView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        ///////////////////////////////////////////////////////////FLEX BOX LAYOUT/////////////////////////////////////
        // row direction, no wrap, content centered
        setFlexDirection(0);
        setFlexWrap(0);
        setJustifyContent(2);

        //////////////////////////////////////////////////////VALUE//////////////////////////////////////////////////////
        int padding = DimensionUtils.dpToPx(2.0f, context);
        // The same 2 dp value also becomes the background's initial stroke and corner radius
        // below, until applyTheme replaces them with theme values.
        setPaddingRelative(padding, padding, padding, padding);

        // The field must be assigned before the addView call further down, because the addView
        // overrides accept only this exact instance.
        valueTextView = new FontSizeDependentTextView(context);
        valueTextView.setMaxLines(1);
        valueTextView.setGravity(Gravity.CENTER);
        valueTextView.setEllipsize(TextUtils.TruncateAt.END);
        valueTextView.setTextScaleOptions(2);
        valueTextView.setPaddingRelative(0, 0, 0, 0);
        valueTextView.setCompoundDrawablePadding(DimensionUtils.dpToPx(8.0f, context));

        // mutate gives this view its own drawable state, so the tint set in bind does not spread
        // to other users of the same icon resource. wrap lets DrawableCompat tint it on older
        // platform versions.
        iconDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, AppResources.DrawableRes.icn_scheduled_report_button)
                .mutate());
        valueTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconDrawable, null, null, null);

        LayoutParams textLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Growing into all free row space makes the text view as wide as the row, so its CENTER
        // gravity centres the icon and label across the whole view.
        textLp.setFlexGrow(1.0f);
        textLp.setAlignSelf(2);

        addView(valueTextView, textLp);

        //////////////////////////////////////////////////////BG/////////////////////////////////////////////////////////
        background = new ButtonBackgroundDrawable();
        background.setStroke(padding);
        background.setCornersRadius(padding);

        super.setBackground(background);
    }

    @Override
    public void addView(View child) {
        // Any view other than the internal text view is silently ignored, so this layout never
        // holds more than that one child. The same check repeats in every overload below.
        if (child == valueTextView) {
            super.addView(child);
        }
    }

    @Override
    public void addView(View child, int index) {
        if (child == valueTextView) {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (child == valueTextView) {
            super.addView(child, width, height);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child == valueTextView) {
            super.addView(child, params);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child == valueTextView) {
            super.addView(child, index, params);
        }
    }

    /**
     * Exposes the inner text view so callers can adjust it directly, for example its text size or
     * listeners.
     */
    public FontSizeDependentTextView getValueTextView() {
        return valueTextView;
    }

    public void applyTheme(AppTheme appTheme) {
        Context context = getContext();

        // The theme gives stroke and corner radius in dp; they are converted to pixels before
        // reaching the drawable.
        ReportingWidgetStyle reportingWidgetTheme = appTheme.widget.reportingWidget;

        //////////////////////////////////////////////////////BG/////////////////////////////////////////////////////////
        int stroke = DimensionUtils.dpToPx(reportingWidgetTheme.getStroke(), context);
        int cornerRadius = DimensionUtils.dpToPx(reportingWidgetTheme.getCornersRadius(), context);

        background.setStroke(stroke);
        background.setCornersRadius(cornerRadius);

        ///////////////////////////////////////////////////////TEXT/////////////////////////////////////////////////////
        TextStyle textStyle = appTheme.getTextStyle(reportingWidgetTheme.getValueTextStyle());
        Typeface valueFont = ThemeManager.getInstance().loadTypeface(context, textStyle.getFont(appTheme));
        valueTextView.setTypeface(valueFont);
        // OR-ing adds subpixel text positioning and keeps every paint flag that is already set.
        valueTextView.setPaintFlags(valueTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // Redraws so the new stroke, radius and typeface show without waiting for another change.
        invalidate();
    }

    public void bind(final ReportingWidget reportingWidget) {
        //////////////////////////////////////////////////////BG/////////////////////////////////////////////////////////
        background.setEdge(reportingWidget.getEdge());
        background.setStyle(reportingWidget.getButtonStyle());

        ///////////////////////////////////////////////////////TEXT/////////////////////////////////////////////////////
        FontSize fontSize = reportingWidget.getFontSize();
        // The font size is set only when it differs, so rebinding the same widget does not resize
        // the text again.
        if (fontSize != valueTextView.getFontSize()) {
            valueTextView.setFontSize(fontSize);
        }

        int textColor = reportingWidget.getTextColor();
        // The icon takes the label color, so both always match after bind.
        DrawableCompat.setTint(iconDrawable, textColor);
        valueTextView.setTextColor(textColor);
        // TextUtils.isEmpty treats null and "" alike, so a missing label falls back to the generic
        // reports title.
        valueTextView.setText(TextUtils.isEmpty(reportingWidget.getLabel())
                ? getResources().getString(AppResources.StringRes.title_reports)
                : reportingWidget.getLabel());

        int color = reportingWidget.getColor();
        // The single widget color is passed for both color arguments of the background.
        background.setColors(color, color);

        invalidate();

        // The label and font size may have changed the content size, so a layout pass follows the
        // redraw.
        DimensionUtils.refreshLayout(this);
    }
}
