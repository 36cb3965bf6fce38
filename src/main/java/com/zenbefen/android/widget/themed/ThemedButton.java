/*
 * Renders a themed push button whose background is a state list of three rectangle drawables
 * (pressed, focused, other) and whose look comes from a named button style in the theme. init
 * reads the optional style name and single-colour flag from XML, builds the drawables and calls
 * onThemeChanged. That method resolves the style through findDetails and pushes stroke, fill,
 * corner radius and text colours into the same drawable instances via setStrokes, setColors and
 * setCornersRadius. A corner radius given as a percentage of height is kept in cornerRadiusPercent
 * and reapplied in onLayout once the real height is known. Theme changes with an unchanged name
 * are ignored.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.StateSet;

import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.PressShiftTextView;
import com.zenbefen.android.widget.ThemeChangeListener;

public class ThemedButton extends PressShiftTextView implements ThemeChangeListener {

    /**
     * Corner radius as a percentage of the measured height; at -1 or 0, onLayout leaves the
     * corners alone.
     */
    private int cornerRadiusPercent = -1;
    private GradientDrawable pressedDrawable;
    private GradientDrawable focusedDrawable;

    private GradientDrawable normalDrawable;
    /**
     * When true, the text keeps one colour in every state instead of switching to the
     * selected-alpha colour when pressed or focused.
     */
    private boolean forceOneTextColor = false;
    protected String themeName;
    /**
     * Style name read from the details XML attribute; findDetails maps it to a style in the theme,
     * and null selects the primary button style.
     */
    private String detailsName;

    private OnClickListener listener;

    public ThemedButton(Context context) {
        super(context);
        init(context, null);
    }

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThemedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public OnClickListener getOnClickListener() {
        return listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.listener = l;
    }

    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.ThemedButton);
            detailsName = a.getString(AppResources.styleable.ThemedButton_details);
            forceOneTextColor = a.getBoolean(AppResources.styleable.ThemedButton_forceOneTextColor, false);
            a.recycle();
        }

        StateListDrawable drawable = new StateListDrawable();

        pressedDrawable = new GradientDrawable();
        pressedDrawable.setShape(GradientDrawable.RECTANGLE);

        focusedDrawable = new GradientDrawable();
        focusedDrawable.setShape(GradientDrawable.RECTANGLE);

        normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);

        // The state list uses the first matching entry, so pressed wins over focused and the
        // wildcard must stay last.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);

        setBackground(drawable);
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    protected GradientDrawable getNormalDrawable() {
        return normalDrawable;
    }

    protected GradientDrawable getFocusedDrawable() {
        return focusedDrawable;
    }

    protected GradientDrawable getPressedDrawable() {
        return pressedDrawable;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when the bounds changed and a percentage is set; e.g. a height of 120 px at 50
        // percent gives a 60 px radius, using integer division.
        if (changed && cornerRadiusPercent > 0) {
            int height = getMeasuredHeight();
            setCornersRadius(height * cornerRadiusPercent / 100);
        }
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(themeName, newTheme.getName())) {
            return;
        }

        // The name is recorded before the style lookup, so if no style is found, a later call with
        // the same theme returns at the name check.
        themeName = newTheme.getName();

        ButtonStyle.ButtonStyleDetails details = findDetails(newTheme);
        if (details == null) {
            return;
        }

        ButtonStyle button = newTheme.widgetSettings.button;

        int colorStrokesUnSelected;
        int colorStrokesSelected;
        int strokeColorId = details.getStrokeColor();
        if (strokeColorId != -1) {
            // Pressed and focused strokes use the same colour at the button-wide selected alpha;
            // the idle stroke uses the colour as is.
            colorStrokesSelected = newTheme.parseColor(strokeColorId, button.getSelectedAlpha());
            colorStrokesUnSelected = newTheme.parseColor(strokeColorId);

            int strokeWidth = details.getStrokeWidth();
            // A style stroke width of -1 falls back to the button-wide default, given in dp and
            // converted to pixels.
            strokeWidth = strokeWidth == -1 ? button.getStrokeWidth() : strokeWidth;
            setStrokes(DimensionUtils.dpToPx(strokeWidth, getContext()), colorStrokesUnSelected, colorStrokesSelected);
        } else {
            // setting transparent for both states
            setStrokes(0, Color.TRANSPARENT, Color.TRANSPARENT);
        }

        TextStyle textStyle = newTheme.getTextStyle(details.getLabelTextStyle());
        ThemedTextView.applyStyle(this, newTheme, textStyle);

        // Pressed and focused text uses the style's colour at the selected alpha; setTextColors
        // decides whether that variant is used.
        int colorTextSelected = newTheme.parseColor(textStyle.getColor(), button.getSelectedAlpha());
        int colorTextUnSelected = newTheme.parseColor(textStyle.getColor());
        setTextColors(colorTextSelected, colorTextUnSelected);

        Context context = getContext();
        // A radius set on the style itself, as percent or dp, takes priority; only when both are
        // -1 does the button-wide setting apply, again percent before dp.
        if (details.getCornerRadiusInPercent() == -1 && details.getCornerRadius() == -1) {
            if (button.getCornerRadiusInPercent() != -1) {
                cornerRadiusPercent = button.getCornerRadiusInPercent();
                // Before the first measure pass the measured height is 0, so this sets a 0 radius
                // until onLayout recomputes it from the real height.
                int height = getMeasuredHeight();
                setCornersRadius(height * cornerRadiusPercent / 100);
            } else {
                setCornersRadius(DimensionUtils.dpToPxFloat(button.getCornerRadius(), context));
            }
        } else {
            // Storing the style's percent here also resets it to -1 when the style gives a dp
            // radius, which turns off the recomputation in onLayout.
            cornerRadiusPercent = details.getCornerRadiusInPercent();
            if (cornerRadiusPercent != -1) {
                int height = getMeasuredHeight();
                setCornersRadius(height * cornerRadiusPercent / 100);
            } else {
                setCornersRadius(DimensionUtils.dpToPxFloat(details.getCornerRadius(), context));
            }
        }

        // Unlike the stroke check, any colour id below 0 here means no fill.
        if (details.getBackgroundColor() >= 0) {
            int color = newTheme.parseColor(details.getBackgroundColor(), details.getBackgroundAlpha());
            // The pressed and focused fill multiplies the style's background alpha by the
            // button-wide selected alpha.
            int colorSelected = newTheme.parseColor(details.getBackgroundColor(), details.getBackgroundAlpha() * button.getSelectedAlpha());

            setColors(color, colorSelected);
        } else {
            setColors(Color.TRANSPARENT, Color.TRANSPARENT);
        }
    }

    /**
     * Maps detailsName to a style object in the theme; a null or unrecognised name falls back to
     * the primary button style, and a null theme field is returned as null, which makes
     * onThemeChanged stop.
     */
    private ButtonStyle.ButtonStyleDetails findDetails(AppTheme theme) {
        if (detailsName == null) {
            return theme.widgetSettings.button.primaryButton;
        }

        ButtonStyle.ButtonStyleDetails details;
        switch (detailsName) {
            case "PrimaryButton":
                details = theme.widgetSettings.button.primaryButton;
                break;

            case "SecondaryButton1":
                details = theme.widgetSettings.button.secondaryButton1;
                break;

            case "SecondaryButton2":
                details = theme.widgetSettings.button.secondaryButton2;
                break;

            case "SecondaryButton3":
                details = theme.widgetSettings.button.secondaryButton3;
                break;

            case "CriticalButton":
                details = theme.widgetSettings.button.criticalButton;
                break;

            case "NormalButton":
                details = theme.widgetSettings.button.normalButton;
                break;

            case "NormalButton2":
                details = theme.widgetSettings.button.normalButton2;
                break;

            case "SelectableButton":
                details = theme.widgetSettings.button.selectableButton;
                break;

            case "Login.ActionButton":
                details = theme.login.actionButton;
                break;

            case "Login.ResetOkButton":
                details = theme.login.resetOkButton;
                break;

            case "Purchases.BuyButton":
                details = theme.purchases.buyButton;
                break;

            case "EnergyTutorial.OkButton":
                details = theme.energyTutorial.okButton;
                break;

            case "Twitter.Button":
                details = theme.widgetSettings.twitter.getButtonStyle();
                break;

            case "Eventor.Element":
                details = theme.widgetSettings.eventor.elementButton;
                break;

            default:
                details = theme.widgetSettings.button.primaryButton;
                break;
        }

        return details;
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Pressed and focused share the selected stroke colour; postInvalidate schedules a redraw with
     * the updated drawables.
     */
    public void setStrokes(int strokeWidth, int strokeColorUnSelected, int strokeColorSelected) {
        normalDrawable.setStroke(strokeWidth, strokeColorUnSelected);
        focusedDrawable.setStroke(strokeWidth, strokeColorSelected);
        pressedDrawable.setStroke(strokeWidth, strokeColorSelected);
        postInvalidate();
    }

    public void setColors(int colorFilledDefault, int colorFilledPressed) {
        normalDrawable.setColor(colorFilledDefault);
        focusedDrawable.setColor(colorFilledPressed);
        pressedDrawable.setColor(colorFilledPressed);
        postInvalidate();
    }

    public void setCornersRadius(float radius) {
        normalDrawable.setCornerRadius(radius);
        focusedDrawable.setCornerRadius(radius);
        pressedDrawable.setCornerRadius(radius);
        postInvalidate();
    }

    /**
     * The empty state set matches any state, so it must stay last in the list; with
     * forceOneTextColor a plain colour replaces the whole list.
     */
    private void setTextColors(int colorTextSelected, int colorTextUnSelected) {
        if (forceOneTextColor) {
            setTextColor(colorTextUnSelected);
        } else {
            setTextColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{},
                    },
                    new int[]{
                            colorTextSelected,
                            colorTextSelected,
                            colorTextUnSelected
                    }
            ));
        }
    }
}
