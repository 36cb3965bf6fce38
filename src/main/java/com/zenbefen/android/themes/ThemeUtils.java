/*
 * Builds themed date and time pickers, applies fonts and theme callbacks across view trees, styles
 * snackbars, and paints rounded and layered widget backgrounds. Most helpers read the current
 * theme from the ThemeManager singleton, so ThemeManager should have loaded it first; the picker
 * helpers skip their coloring when it is null. Fonts come through ThemeManager's typeface cache,
 * so applying a theme again reuses fonts already loaded from assets.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Locale;

public final class ThemeUtils {

    /**
     * Creates {@code DatePickerDialog}
     *
     * @param listener an listener is called when user taps OK button
     * @param value    a date to set, {@code min} is used if it's {@code null}
     * @param min      a minimum value
     * @param max      a maximum value, may be {@code null}
     * @return {@code DatePickerDialog} instance
     */
    public static DatePickerDialog createDatePicker(DatePickerDialog.OnDateSetListener listener, String title,
                                                    org.joda.time.DateTime value, org.joda.time.DateTime min,
                                                    org.joda.time.DateTime max) {
        // A null value falls back to min, so min must not be null; it is also read below for the
        // minimum date.
        if (value == null) {
            value = min;
        }

        int year = value.getYear();
        int monthOfYear = value.getMonthOfYear() - 1; // the picker expects a zero-based month
        int dayOfMonth = value.getDayOfMonth();

        // Joda months run 1 to 12, so a March value reaches the picker as month 2.
        DatePickerDialog dialog = DatePickerDialog.newInstance(listener,
                year, monthOfYear, dayOfMonth);

        // The calendar is built with Locale.ENGLISH, so its locale-dependent fields don't follow
        // the device locale.
        dialog.setMinDate(min.toCalendar(Locale.ENGLISH));
        // max is optional; without it the picker keeps its own upper bound.
        if (max != null) {
            dialog.setMaxDate(max.toCalendar(Locale.ENGLISH));
        }

        dialog.setVersion(DatePickerDialog.Version.VERSION_2);

        dialog.setTitle(title);

        // When no theme is loaded, the dialog keeps the library's default colors.
        AppTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme != null) {
            // The dark flag is set straight from isStatusBarLight, and the accent, OK and cancel
            // colors all use the theme's primary color.
            dialog.setThemeDark(currentTheme.isStatusBarLight());

            dialog.setAccentColor(currentTheme.getPrimaryColor());
            dialog.setOkColor(currentTheme.getPrimaryColor());
            dialog.setCancelColor(currentTheme.getPrimaryColor());
        }

        return dialog;
    }

    /**
     * Creates {@code TimePickerDialog}
     *
     * @param listener   an listener is called when user taps OK button
     * @param hourOfDay  an hour for displaying
     * @param minute     a minutes for displaying
     * @param is24Hour   an option 24h/12h format
     * @param title      the dialog title
     * @return {@code TimePickerDialog} instance
     */
    public static TimePickerDialog createTimePicker(TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute,
                                                        boolean is24Hour, String title) {
        TimePickerDialog dialog = TimePickerDialog.newInstance(listener, hourOfDay, minute, is24Hour);
        dialog.setVersion(TimePickerDialog.Version.VERSION_2);

        dialog.setTitle(title);

        // Same theming as the date picker: one primary color for accent and both buttons, dark
        // flag from isStatusBarLight.
        AppTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        if (currentTheme != null) {
            dialog.setThemeDark(currentTheme.isStatusBarLight());

            dialog.setAccentColor(currentTheme.getPrimaryColor());
            dialog.setOkColor(currentTheme.getPrimaryColor());
            dialog.setCancelColor(currentTheme.getPrimaryColor());
        }

        return dialog;
    }

    public static void applyHeaderStyle(TextView headerTextView, AppTheme theme) {
        // The header's text style name is resolved through the theme into a TextStyle, which
        // ThemedTextView then applies.
        ThemedTextView.applyStyle(headerTextView, theme,
                theme.getTextStyle(theme.header.getTextStyle()));
    }

    /**
     * Applies current primary font for the all {@code TextView} within the root view.
     *
     * @param view a root view for applying a font.
     */
    public static void applyTheme(View view) {
        ThemeManager themeManager = ThemeManager.getInstance();
        // The theme passed on is the current one, or the default when the current one isn't
        // loaded.
        applyFontToTree(view, themeManager.getCurrentTheme());
    }

    private static void applyFontToTree(View v, AppTheme theme) {
        // The root TextView gets the passed theme's primary font, and subpixel rendering is added
        // to its existing paint flags rather than replacing them.
        if (v instanceof TextView) {
            Context context = v.getContext();
            Typeface typeface = ThemeManager.getInstance().getTypeface(theme, context);
            ((TextView) v).setTypeface(typeface);
            ((TextView) v).setPaintFlags(((TextView) v).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        if (v instanceof ViewGroup) {
            // Children are walked last to first and each is handed to applyThemeToView, which also
            // fixes fonts and notifies listeners. The root itself gets no onThemeChanged call
            // here.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) v).getChildAt(i);
                applyThemeToView(child, theme);
            }
        }
    }

    /**
     * Applies current primary font for the {@code TextView}.
     *
     * @param view a view for applying a font.
     * @param theme chosen theme
     */
    public static void applyThemeToView(View view, AppTheme theme) {
        if (view instanceof TextView) {
            Context context = view.getContext();
            ThemeManager themeManager = ThemeManager.getInstance();
            // The font comes from the current theme, not from the theme parameter; that parameter
            // only reaches onThemeChanged callbacks.
            Typeface typeface = themeManager.getPrimaryTypeface(context);
            ((TextView) view).setTypeface(typeface);
            ((TextView) view).setPaintFlags(((TextView) view).getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
        if (view instanceof ViewGroup) {
            // Recursion runs depth first, so every child is handled before this view's own
            // listener callback below.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyThemeToView(((ViewGroup) view).getChildAt(i), theme);
            }
        }

        // A view that is also a TextView or ViewGroup gets this callback only after its font and
        // its children are done.
        if (view instanceof ThemeChangeListener) {
            ((ThemeChangeListener) view).onThemeChanged(theme);
        }
    }

    public static void applyThemeToChildren(ViewGroup viewGroup, AppTheme theme) {
        // Only listener callbacks run here; no fonts change. The walk recurses into every nested
        // ViewGroup, including ones that are listeners themselves.
        View view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            view = viewGroup.getChildAt(i);
            if (view instanceof ThemeChangeListener) {
                ((ThemeChangeListener) view).onThemeChanged(theme);
            }
            if (view instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) view, theme);
            }
        }
    }

    public static void applySnackbarTheme(Snackbar snackbar) {
        AppTheme currentTheme = ThemeManager.getInstance().getCurrentTheme();
        // The background is the theme's parsed message background color from projectStyle.
        snackbar.getView().setBackgroundColor(currentTheme.parseColor(currentTheme.projectStyle.getMessageBackgroundColor()));
        TextStyle textStyle = currentTheme.getTextStyle(currentTheme.projectStyle.getMessageTextStyle());
        // The text view is found by the Material library's snackbar_text id and styled with the
        // project's message text style.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        ThemedTextView.applyStyle(tv, currentTheme, textStyle);
    }

    public static Drawable createRoundedDrawable(Context context, int bgColor) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(bgColor);
        // The radius comes in pixels from a dimension resource. The shape is a plain filled
        // rectangle with no stroke.
        gd.setCornerRadius(context.getResources().getDimensionPixelSize(AppResources.DimenIds.dialog_corners_radius));
        return gd;
    }

    public static void applyWidgetBackground(LayerDrawable bgDrawable, Context context, AppTheme theme, WidgetBaseStyle baseStyle) {
        // Each of the four layers is found by id and cast to GradientDrawable, so the drawable
        // must hold all four as gradient shapes.
        GradientDrawable faceDrawable = (GradientDrawable) bgDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_face);
        GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_back);
        GradientDrawable shadowShape = (GradientDrawable) bgDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_shadow);
        GradientDrawable hightlightShape = (GradientDrawable) bgDrawable.findDrawableByLayerId(AppResources.IdRes.widget_bg_highlight);

        int widgetBackgroundColor = theme.getWidgetBackgroundColor();
        int strokeColor = theme.parseColor(baseStyle.getBorderStrokeColor());

        int strokeWidth = DimensionUtils.dpToPx(baseStyle.getBorderStrokeWidth(), context);
        int cornerRadius = DimensionUtils.dpToPx(baseStyle.getCornerRadius(), context);
        // The inner layers use a radius one dp smaller so they fit inside the stroked outer shape.
        // For example, 8 dp gives 7 dp inside, while a radius of 1 dp or less keeps the outer
        // value.
        int cornerRadiusPadding = baseStyle.getCornerRadius() > 1 ? DimensionUtils.dpToPx(baseStyle.getCornerRadius() - 1, context) : cornerRadius;
        int baseColor = widgetBackgroundColor;
        // The shadow and highlight each combine a color string with a separate alpha value.
        int shadowColor = theme.parseColor(baseStyle.getShadowColor(), baseStyle.getShadowAlpha());
        int shadowUnderBorder = DimensionUtils.dpToPx(2f, context);
        int shadowOverBorder = DimensionUtils.dpToPx(1f, context);

        int highlightColor = theme.parseColor(baseStyle.getHighlightColor(), baseStyle.getHighlightAlpha());

        faceDrawable.setColor(baseColor);
        // Only this shape gets the stroke; the face uses the same fill color without one.
        shape.setColor(baseColor);
        shape.setStroke(strokeWidth, strokeColor);

        shadowShape.setColor(shadowColor);

        hightlightShape.setColor(highlightColor);

        shape.setCornerRadius(cornerRadius);

        shadowShape.setCornerRadius(cornerRadiusPadding);

        hightlightShape.setCornerRadius(cornerRadiusPadding);

        faceDrawable.setCornerRadius(cornerRadiusPadding);

        // Insets are set by layer index, not by id. Take a 2 px stroke at a density where 1 dp is
        // 3 px. Layer 1 gets a top inset of 2+3+1 = 6. Layer 2 gets a bottom inset of 2+6+1 = 9.
        // Layer 3 gets a top inset of 5 and a bottom inset of 8, so it sits between the two.
        bgDrawable.setLayerInset(1, strokeWidth, strokeWidth + shadowOverBorder + 1, strokeWidth, strokeWidth);
        bgDrawable.setLayerInset(2, strokeWidth, strokeWidth, strokeWidth, strokeWidth + shadowUnderBorder + 1);
        bgDrawable.setLayerInset(3, strokeWidth, strokeWidth + shadowOverBorder, strokeWidth, strokeWidth + shadowUnderBorder);
    }
}
