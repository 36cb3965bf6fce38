/*
 * Shows a row of seven square day buttons and tracks which weekdays are selected, as day numbers
 * where Monday is 1 and Sunday is 7. The row starts on Sunday or Monday according to the default
 * Calendar's first day of week, and the position tables translate a button position into its day
 * number for either order. One shared click listener either moves the single selection (one-day
 * mode, the default) or toggles a day in a sorted multi-day array. It then reports the array to
 * the listener. Theme changes are passed down to each nested DayButton, which styles its selected
 * and unselected looks from the theme's selectable-button settings.
 */
package com.zenbefen.android.widget.themed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.StateSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.ButtonStyle;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.google.android.flexbox.FlexboxLayout;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Arrays;
import java.util.Calendar;

public class DaysSegmentedSwitch extends FlexboxLayout implements ThemeChangeListener {

    /**
     * Each VALUES table maps button position to day number. Its LABELS table lists the string
     * resources in the same positions, so the two arrays of a pair must stay aligned.
     */
    private static final int[] MONDAY_FIRST_VALUES = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] MONDAY_FIRST_LABELS = {
            AppResources.StringRes.monday,
            AppResources.StringRes.tuesday,
            AppResources.StringRes.wednesday,
            AppResources.StringRes.thusday,
            AppResources.StringRes.friday,
            AppResources.StringRes.saturday,
            AppResources.StringRes.sunday};

    /**
     * Sunday-first order: position 0 holds 7 (Sunday), and position 1 holds 1 (Monday).
     */
    private static final int[] SUNDAY_FIRST_VALUES = {7, 1, 2, 3, 4, 5, 6};
    private static final int[] SUNDAY_FIRST_LABELS = {
            AppResources.StringRes.sunday,
            AppResources.StringRes.monday,
            AppResources.StringRes.tuesday,
            AppResources.StringRes.wednesday,
            AppResources.StringRes.thusday,
            AppResources.StringRes.friday,
            AppResources.StringRes.saturday};

    private OnDaysSelectionChangedListener daysSelectionListener;
    private String themeName;

    /**
     * Holds the selected day numbers. One-day mode writes only index 0, so the array needs that
     * slot. It starts as a single 0, which matches no button.
     */
    private int[] selectedDays = new int[1];
    private boolean oneDayMode = true;
    private boolean sundayFirst = false;

    /**
     * Buttons in display order; index 0 is the first day of the week shown.
     */
    private DayButton[] dayButtons = new DayButton[MONDAY_FIRST_VALUES.length];
    /**
     * Maps button position to day number for the chosen week start. It is filled once in initView
     * and read by setSelected.
     */
    private SparseIntArray dayValues = new SparseIntArray();

    private final View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In one-day mode every button is visited, so the clicked one becomes selected and all
            // the others are cleared.
            if (oneDayMode) {
                for (int i = 0; i < 7; i++) {
                    boolean selected = (dayButtons[i] == v);
                    dayButtons[i].setSelected(selected);
                    if (selected) {
                        // In a Sunday-first week, clicking position 0 stores 7.
                        int day = sundayFirst ? SUNDAY_FIRST_VALUES[i] : MONDAY_FIRST_VALUES[i];
                        selectedDays[0] = day;
                    }
                }

                if (daysSelectionListener != null) {
                    daysSelectionListener.onDaysSelected(selectedDays);
                }
            } else {
                // Multi mode reads the position stored on the button. -1 means setDayIndex was
                // never called, and such a click is ignored.
                DayButton dayButton = (DayButton) v;
                int position = dayButton.getDayIndex();
                if (position < 0) {
                    return;
                }

                int day = sundayFirst ? SUNDAY_FIRST_VALUES[position] : MONDAY_FIRST_VALUES[position];

                // Toggling: a selected day is removed and an unselected one is added. ArrayUtils
                // returns new arrays, so selectedDays is reassigned.
                if (ArrayUtils.contains(selectedDays, day)) {
                    selectedDays = ArrayUtils.removeElement(selectedDays, day);
                    v.setSelected(false);
                } else {
                    selectedDays = ArrayUtils.add(selectedDays, day);
                    // Keeps the selection in ascending order: with {1, 5} selected, clicking
                    // Wednesday adds 3 and gives {1, 3, 5}.
                    Arrays.sort(selectedDays);
                    v.setSelected(true);
                }

                // The listener receives the field's own array, the same one getSelection returns.
                if (daysSelectionListener != null) {
                    daysSelectionListener.onDaysSelected(selectedDays);
                }
            }
        }
    };

    public DaysSegmentedSwitch(Context context) {
        super(context);
        initView(context);
    }

    public DaysSegmentedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DaysSegmentedSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    protected void initView(Context context) {
        // Together these four settings keep all seven buttons on one line, with equal space around
        // each and the buttons centered on the cross axis.
        setFlexDirection(0); // row
        setFlexWrap(0); // no wrap
        setJustifyContent(4); // space around
        setAlignItems(2); // center

        Calendar calendar = Calendar.getInstance();
        // Read once at construction, so the day order stays fixed for the life of the view.
        sundayFirst = (calendar.getFirstDayOfWeek() == Calendar.SUNDAY);

        AppTheme theme = ThemeManager.getInstance().getCurrentTheme();
        // Each button is laid out as an h by h square, using the segmented button height resource
        // for both sides.
        int h = getResources().getDimensionPixelSize(AppResources.DimenIds.segmented_button_height);
        for (int i = 0; i < 7; i++) {
            int day = sundayFirst ? SUNDAY_FIRST_VALUES[i] : MONDAY_FIRST_VALUES[i];
            dayValues.put(i, day);

            DayButton button = new DayButton(context);
            // Buttons are themed one by one here. The onThemeChanged call after the loop then
            // records the theme name, and each button's own name guard makes its second restyle
            // return at once.
            button.onThemeChanged(theme);
            button.setText(sundayFirst ? SUNDAY_FIRST_LABELS[i] : MONDAY_FIRST_LABELS[i]);
            button.setOnClickListener(dayClickListener);
            button.setDayIndex(i);

            addView(button, new LayoutParams(h, h));
            dayButtons[i] = button;
        }

        AppTheme newTheme = ThemeManager.getInstance().getCurrentTheme();
        onThemeChanged(newTheme);
    }

    @Override
    public void onThemeChanged(AppTheme newTheme) {
        if (TextUtils.equals(themeName, newTheme.getName())) {
            return;
        }
        themeName = newTheme.getName();

        for (int i = 0; i < 7; i++) {
            dayButtons[i].onThemeChanged(newTheme);
        }
    }

    /**
     * Turning one-day mode on cuts a multi-day selection down to its first element, which is the
     * lowest day when the array was built by clicks. Turning it off keeps the current selection.
     */
    public void setOneDaySelection(boolean oneDaySelection) {
        if (oneDayMode == oneDaySelection) {
            return;
        }

        oneDayMode = oneDaySelection;
        if (oneDayMode) {
            if (selectedDays.length > 1) {
                setSelected(selectedDays[0]);
            }
        }
    }

    /**
     * Stores the given array as passed, without sorting, and syncs each button by looking up its
     * day number in dayValues. Numbers outside 1 to 7 stay in the array but select no button.
     */
    public void setSelected(int... selectedDays) {
        this.selectedDays = selectedDays;
        for (int i = 0; i < 7; i++) {
            if (ArrayUtils.contains(selectedDays, dayValues.get(i))) {
                dayButtons[i].setSelected(true);
            } else {
                dayButtons[i].setSelected(false);
            }
        }
    }

    public int[] getSelection() {
        return selectedDays;
    }

    public String getThemeName() {
        return null;
    }

    public void setOnDaysSelectionChangedListener(OnDaysSelectionChangedListener listener) {
        this.daysSelectionListener = listener;
    }

    public interface OnDaysSelectionChangedListener {

        /**
         * Called after every click with the whole current selection as day numbers.
         */
        void onDaysSelected(int[] days);

    }

    /**
     * A square button for one day. The selected state shows a filled background and the normal
     * state a stroked outline, and the text color follows the same selected state.
     */
    static final class DayButton extends AppCompatButton implements ThemeChangeListener {

        private String themeName;

        private GradientDrawable selectedBackground;
        private GradientDrawable normalBackground;
        private float cornerRadius;
        /**
         * The button's position in the row; -1 until setDayIndex is called.
         */
        private int dayIndex = -1;

        public DayButton(Context context) {
            super(context);
            setupBackground();
        }

        @Override
        public void onThemeChanged(AppTheme newTheme) {
            if (TextUtils.equals(themeName, newTheme.getName())) {
                return;
            }
            themeName = newTheme.getName();

            ButtonStyle.SelectableButtonStyleDetails buttonSettings = newTheme.widgetSettings.button.selectableButton;
            TextStyle textNormalStyle = newTheme.getTextStyle(buttonSettings.getNormalTextStyle());
            TextStyle textSelectedStyle = newTheme.getTextStyle(buttonSettings.getSelectedTextStyle());

            // -1 again means no fill for the unselected look.
            int unselectedBackgroundColor = buttonSettings.getUnselectedBackgroundColor() == -1
                    ? Color.TRANSPARENT
                    : newTheme.parseColor(buttonSettings.getUnselectedBackgroundColor(), buttonSettings.getUnselectedBackgroundAlpha());

            int strokeColor = newTheme.parseColor(buttonSettings.getStrokeColor(), buttonSettings.getStrokeAlpha());
            int strokeWidth = DimensionUtils.dpToPixelSize(buttonSettings.getStrokeWidth(), getContext());

            cornerRadius = DimensionUtils.dpToPixels(buttonSettings.getCornerRadius(), getContext());

            int backgroundColor = newTheme.parseColor(buttonSettings.getBackgroundColor());

            // The selected background gets a fill color and a corner radius but no stroke.
            selectedBackground.setShape(GradientDrawable.RECTANGLE);
            selectedBackground.setColor(backgroundColor);
            selectedBackground.setCornerRadius(cornerRadius);

            normalBackground.setShape(GradientDrawable.RECTANGLE);
            normalBackground.setStroke(strokeWidth, strokeColor);
            normalBackground.setColor(unselectedBackgroundColor);
            normalBackground.setCornerRadius(cornerRadius);

            // applyStyle runs first, so the ColorStateList set afterwards decides the final text
            // color.
            ThemedTextView.applyStyle(this, newTheme, textNormalStyle);
            int selectedTextColor = newTheme.parseColor(textSelectedStyle);
            int normalTextColor = newTheme.parseColor(textNormalStyle);

            // The selected-state entry comes before the wild card because the first matching state
            // set wins.
            ColorStateList csl = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_selected},
                    StateSet.WILD_CARD
            }, new int[]{selectedTextColor, normalTextColor});

            setTextColor(csl);
        }

        private void setupBackground() {
            // Padding is cleared so the label fits inside the small square.
            setPaddingRelative(0, 0, 0, 0);

            // Called from the constructor before any theme is applied, so onThemeChanged finds
            // both drawables ready to restyle.
            StateListDrawable stateDrawable = new StateListDrawable();
            selectedBackground = new GradientDrawable();
            selectedBackground.setShape(GradientDrawable.RECTANGLE);
            normalBackground = new GradientDrawable();
            normalBackground.setShape(GradientDrawable.RECTANGLE);

            stateDrawable.addState(new int[]{android.R.attr.state_selected}, selectedBackground);
            stateDrawable.addState(StateSet.WILD_CARD, normalBackground);

            setBackground(stateDrawable);
        }

        public int getDayIndex() {
            return dayIndex;
        }

        public void setDayIndex(int dayIndex) {
            this.dayIndex = dayIndex;
        }
    }
}
