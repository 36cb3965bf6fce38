/*
 * Drives an LCDView from an LCD widget. In advanced mode, the first pin's value is read as a
 * command: an empty value or "clr" clears the view, and a four-part command starting with "p"
 * writes the widget's stored text at 0,0. In simple mode, appendLine fills two format lines, the
 * first is padded or cut to 16 characters, and the joined text is written at 0,0 after a clear.
 * The light and dark text colors live in fields that onApplyTheme sets and each update reads.
 */
package com.zenbefen.android.widget.dashboard.control.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.AppResources.DrawableRes;
import com.zenbefen.android.AppResources.IdRes;
import com.zenbefen.android.AppResources.LayoutRes;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.displays.LCD;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.widgets.LCDStyle;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.PatternUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.BaseWidget;
import com.zenbefen.android.widget.dashboard.views.lcd.LCDView;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LcdWidget extends BaseWidget {

    /**
     * Per-instance patterns for the first-pin and second-pin placeholders, used by appendLine.
     */
    private final Pattern line1Pattern = PatternUtils.line1Pattern();
    private final Pattern line2Pattern = PatternUtils.line2Pattern();

    private LCDView lcdView;
    private ImageView logoView;
    /**
     * Opaque white and opaque black, used until onApplyTheme replaces them with theme colors.
     */
    private int lightTextColor = 0xFFFFFFFF;
    private int darkTextColor = 0xFF000000;

    public LcdWidget() {
        super(LayoutRes.control_lcd);
    }

    @Override
    protected void onBind(Context context, View viewForWidget, Project project, Widget widget) {
        lcdView = (LCDView) viewForWidget.findViewById(IdRes.lcd);
        logoView = (ImageView) viewForWidget.findViewById(IdRes.logo);
    }

    @Override
    public void onWidgetUpdate(View viewForWidget, Project project, Widget widget) {
        LCD lcd = (LCD) widget;
        lcdView.setTextColor(lcd.isTextLight() ? lightTextColor : darkTextColor);
        if (lcdView.getColor() != lcd.getColor()) {
            lcdView.setColor(lcd.getColor());
        }

        if (lcd.isAdvancedMode()) {
            String line = lcd.getValue(0);

            // A pin that is not set, or an empty value, clears the view and stops there.
            if (lcd.isPinEmpty(0) || TextUtils.isEmpty(line)) {
                lcdView.clear();
                return;
            }

            if ("clr".equals(line)) {
                lcdView.clear();
                return;
            }

            // HardwareMessage.split breaks the value into parts. Only a four-part command starting
            // with "p" writes anything, and any other command leaves the view as it is.
            String[] parsedCommand = HardwareMessage.split(line);
            if (parsedCommand.length == 4 && "p".equals(parsedCommand[0])) {
                lcdView.writeText(0, 0, lcd.getText());
            }
        } else {
            String line1Format = lcd.getTextFormatLine1();
            String line2Format = lcd.getTextFormatLine2();
            // Defaults apply only when both formats are empty. If just one is empty, that line
            // comes out blank, because appendLine appends nothing for it.
            if (TextUtils.isEmpty(line1Format)
                    && TextUtils.isEmpty(line2Format)) {
                line1Format = "/pin0/";
                line2Format = "/pin1/";
            }

            StringBuilder lcdTextBuilder = new StringBuilder();
            // The returned state records which pin placeholders line one filled, and it is passed
            // to line two.
            int state = appendLine(project, lcd, line1Format, lcdTextBuilder, 0);
            // The first line always takes exactly 16 characters
            if (lcdTextBuilder.length() >= 16) {
                // For example, a 9-character first line gets 7 spaces, and a 20-character line
                // loses its last 4 characters.
                lcdTextBuilder.delete(16, lcdTextBuilder.length());
            } else {
                for (int i = lcdTextBuilder.length(); i < 16; i++) {
                    lcdTextBuilder.append(' ');
                }
            }
            appendLine(project, lcd, line2Format, lcdTextBuilder, state);

            lcdView.clear();
            lcdView.writeText(0, 0, lcdTextBuilder.toString());
        }
    }

    @Override
    protected void onUnbind(View viewForWidget) {
        lcdView = null;
        logoView = null;
    }

    @Override
    protected void onApplyTheme(Context context, View viewForWidget, ThemeManager themeManager, AppTheme theme, Widget widget) {
        LCDStyle style = theme.widget.lcd;

        // The logo is looked up by the drawable name in the theme. A null name, or a name
        // getIdentifier cannot find (it returns 0), falls back to the built-in logo.
        if (logoView != null) {
            String logoName = style.getLogoImage();
            if (logoName == null) {
                logoView.setImageResource(DrawableRes.wdgt_lcd_china_logo);
            } else {
                int resId = context.getResources().getIdentifier(logoName, "drawable", context.getPackageName());
                if (resId == 0) {
                    logoView.setImageResource(DrawableRes.wdgt_lcd_china_logo);
                } else {
                    logoView.setImageResource(resId);
                }
            }
        }

        // Kept in fields so that later updates can choose light or dark without the theme; they
        // are also applied at once below.
        lightTextColor = theme.parseColor(style.getLightColor());
        darkTextColor = theme.parseColor(style.getDarkColor());

        LCD lcd = (LCD) widget;
        lcdView.setTextColor(lcd.isTextLight() ? lightTextColor : darkTextColor);
    }

    /**
     * Fills one format line and appends it to builder. An empty format appends nothing and returns
     * the state unchanged. A placeholder takes the raw value, and a null value becomes an empty
     * string. When the pin is set and the value is not empty, the value is instead formatted
     * through RangeMapping with a DecimalFormat built from the placeholder. Only the first match
     * of each placeholder is replaced. For example, line one "/pin0/" returns 2, so line two skips
     * pin0. Line one "/pin1/" returns 1, so line two fills pin0, which resets the state to 0, and
     * then pin1 too.
     */
    private int appendLine(Project project, LCD lcd, String lineTextFormat, StringBuilder builder, int state) {
        if (!TextUtils.isEmpty(lineTextFormat)) {
            if (state == 0 || state == 1) {
                String value1 = lcd.getValue(0);
                if (value1 == null) {
                    value1 = "";
                }

                Matcher matcher = line1Pattern.matcher(lineTextFormat);
                if (matcher.find()) {
                    if (lcd.isPinNotEmpty(0) && !TextUtils.isEmpty(value1)) {
                        String patternText = matcher.group();
                        DecimalFormat valueFormat = FormatUtils.createFormatFromPattern(patternText);
                        Value pinValue = Value.obtain(lcd.getValue(0), lcd.getPinType(0));
                        value1 = RangeMapping.formatValue(HardwareModelsManager.getInstance().getModelByTargetId(project, lcd.getTargetId()), lcd.getPin(0), pinValue, valueFormat);
                        pinValue.release();
                    }
                    lineTextFormat = matcher.replaceFirst(Matcher.quoteReplacement(value1));
                    state = (state == 0 ? 2 : 0);
                }
            }

            if (state == 0 || state == 2) {
                String value2 = lcd.getValue(1);
                if (value2 == null) {
                    value2 = "";
                }

                Matcher matcher = line2Pattern.matcher(lineTextFormat);
                if (matcher.find()) {
                    if (lcd.isPinNotEmpty(1) && !TextUtils.isEmpty(value2)) {
                        String patternText = matcher.group();
                        DecimalFormat valueFormat = FormatUtils.createFormatFromPattern(patternText);
                        Value pinValue = Value.obtain(lcd.getValue(1), lcd.getPinType(1));
                        value2 = RangeMapping.formatValue(HardwareModelsManager.getInstance().getModelByTargetId(project, lcd.getTargetId()), lcd.getPin(1), pinValue, valueFormat);
                        pinValue.release();
                    }
                    lineTextFormat = matcher.replaceFirst(Matcher.quoteReplacement(value2));
                    state = (state == 0 ? 1 : 0);
                }
            }

            if (lineTextFormat != null) {
                builder.append(lineTextFormat);
            }
        }

        return state;
    }
}
