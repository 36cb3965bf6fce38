/*
 * Draws a level bar for a level display widget and also serves as a base for variants. The
 * package-private constructor takes a different layout and hint, and subclasses can override
 * configureLevelView, which onBind calls right after finding the view. onWidgetUpdate parses the
 * value and may range-map it. It then shifts it so the bar runs from 0 to max minus min, and sets
 * the pin label area, the color and the animation length.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.view.View;

import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LevelDisplay;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.GraphicsUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.PinLabelWidget;
import com.zenbefen.android.widget.dashboard.views.level.LevelView;

import java.text.DecimalFormat;

public class LevelWidget extends PinLabelWidget {

    /**
     * Prints at most two decimals; for example, 3.14159 shows as 3.14 and 2.0 as 2.
     */
    private final DecimalFormat decimalFormat = FormatUtils.createFormat("#.##");
    protected LevelView levelView;

    LevelWidget(int layoutId, int hintId) {
        super(layoutId, hintId);
    }

    public LevelWidget() {
        this(LayoutRes.control_level, WidgetType.LEVEL_DISPLAY.getEmptyTitleResId());
    }

    @Override
    public void onBind(Context context, View viewForWidget, Project project, Widget widget) {
        super.onBind(context, viewForWidget, project, widget);
        levelView = (LevelView) viewForWidget.findViewById(IdRes.level);
        configureLevelView(levelView);
    }

    protected void configureLevelView(LevelView levelView) {
        // The default orientation value is 1; subclasses override this method to set their own.
        levelView.setOrientation(1);
    }

    @Override
    public void onWidgetUpdate(View viewForWidget, Project project, Widget widget) {
        updateTitle(viewForWidget, widget);
        LevelDisplay levelDisplay = (LevelDisplay) widget;

        String pinValueText = levelDisplay.getValue();
        boolean rangeMappingOn = levelDisplay.isRangeMappingOn();
        float min = levelDisplay.getMin();
        // Null or unparsable text falls back to min.
        float value = parseFloatOrDefault(pinValueText, min);

        if (rangeMappingOn) {
            // A parsed value equal to this fixed constant is replaced by min in both branches and
            // is never range-mapped.
            if (value != -2.1474836E09F) {
                HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, levelDisplay);
                value = RangeMapping.mapRangeValue(hardwareModel, levelDisplay, value);
            } else {
                value = min;
            }
        } else {
            if (value == -2.1474836E09F) {
                value = min;
            }
        }

        // The bar starts from zero; for example, min 10, max 50 and value 30 give progress 20 out
        // of 40.
        float adjustedValue = value - min;
        float adjustedMax = levelDisplay.getMax() - min;

        // With show-value on, the formatted value is shown with the pin. Otherwise the pin area is
        // hidden when the project is active, or shows the pin's name when it is inactive and a pin
        // is found.
        if (levelDisplay.isShowValueOn()) {
            Pin settingsPin = HardwareModelsManager.getInstance().getPinByWidget(project, levelDisplay);
            setPinValue(project, settingsPin, decimalFormat.format(value));
            showPin();
        } else {
            if (project.isActive()) {
                hidePin();
            } else {
                Pin settingsPin = HardwareModelsManager.getInstance().getPinByWidget(project, levelDisplay);
                if (settingsPin != null) {
                    setPinText(settingsPin.getName());
                    showPin();
                } else {
                    hidePin();
                }
            }
        }

        levelView.setFlipped(levelDisplay.isAxisFlipOn());
        levelView.setMax(adjustedMax);
        levelView.setProgress(adjustedValue);

        // The color uses the unshifted value and range, not the adjusted ones given to the view.
        int color = GraphicsUtils.pickPaletteColor(min, levelDisplay.getMax(), value,
                                                   levelDisplay.getColor(), ThemeManager.getInstance().getProjectTheme(project).getPalette());
        levelView.setColor(color);

        int duration;
        if (levelDisplay.getFrequency() == 0) {
            duration = viewForWidget.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        } else {
            // Four fifths of the frequency, with no upper limit here; for example, 1000 gives 800.
            duration = (levelDisplay.getFrequency() * 4) / 5;
        }
        if (levelView.getMaxAnimationDuration() != duration) {
            levelView.setMaxAnimationDuration(duration);
        }
    }

    @Override
    protected void onUnbind(View viewForWidget) {
        super.onUnbind(viewForWidget);
        levelView = null;
    }

    /**
     * Returns the default for null text or text that Float.parseFloat rejects. Forms such as "1e3"
     * are accepted.
     */
    private static float parseFloatOrDefault(String valueString, float defaultValue) {
        if (valueString == null) {
            return defaultValue;
        }

        try {
            return Float.parseFloat(valueString);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    @Override
    protected void onApplyTheme(Context context, View viewForWidget, ThemeManager themeManager, AppTheme theme, Widget widget) {
        super.onApplyTheme(context, viewForWidget, themeManager, theme, widget);
        levelView.applyTheme(theme);
    }
}
