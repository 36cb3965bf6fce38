/*
 * Shows a streamed GPS pin value as two text views, one for latitude and one for longitude. onBind
 * looks up both views, onApplyTheme styles them and reads the disabled colour from the theme's GPS
 * style, onWidgetUpdate splits and range-checks the value on each refresh, and onUnbind drops the
 * view references. onWidgetUpdate writes to the fields set in onBind, so it needs bind to have run
 * first. It uses whatever disabledColor the latest theme pass stored.
 */
package com.zenbefen.android.widget.dashboard.factory.sensors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.sensors.GPSStream;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.GPSStyle;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.LocationUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.dashboard.factory.PinNameWidget;
import com.zenbefen.android.widget.themed.ThemedTextView;

import java.text.DecimalFormat;

public class GpsStreamWidget extends PinNameWidget {

    /**
     * Shared by every instance; '#' digits drop trailing zeros, so 12.5 prints as 12.5 rather than
     * 12.50000, and at most five decimals are kept.
     */
    private static final DecimalFormat format;

    static {
        format = FormatUtils.createFormat("#.#####");
    }

    private TextView latView;
    private TextView lonView;

    /**
     * Colour for both coordinates while location services are off or no pin is set; onApplyTheme
     * fills it in, and it is 0 until then.
     */
    private int disabledColor;

    public GpsStreamWidget() {
        super(AppResources.LayoutRes.control_gps_stream, WidgetType.GPS_STREAMING.getEmptyTitleResId());
    }

    /**
     * Caches the two coordinate views after the parent has bound the layout; onUnbind clears them
     * again.
     */
    @Override
    protected void onBind(Context context, View view, Project project, Widget widget) {
        super.onBind(context, view, project, widget);
        latView = (TextView) view.findViewById(AppResources.IdRes.gps_lat);
        lonView = (TextView) view.findViewById(AppResources.IdRes.gps_lon);
    }

    /**
     * Colour is set before the text, so the colour still changes even on the paths that return
     * early or reset the text to empty.
     */
    @Override
    public void onWidgetUpdate(View view, Project project, Widget widget) {
        setTitle(widget.getLabel());
        updatePinName(project, widget);

        GPSStream gpsStream = (GPSStream) widget;

        // The widget colour needs both location services on and a pin assigned; if either is
        // missing, both views use disabledColor.
        if (LocationUtils.isLocationEnabled(view.getContext()) && gpsStream.isPinNotEmpty()) {
            latView.setTextColor(gpsStream.getColor());
            lonView.setTextColor(gpsStream.getColor());
        } else {
            latView.setTextColor(disabledColor);
            lonView.setTextColor(disabledColor);
        }

        String value = gpsStream.getValue();

        // With no stream value yet, or no pin, both views show the empty string and parsing is
        // skipped.
        if (TextUtils.isEmpty(value) || gpsStream.isPinEmpty()) {
            latView.setText(AppResources.StringRes.empty);
            lonView.setText(AppResources.StringRes.empty);
            return;
        }

        // Only the first two split fields are read, as latitude then longitude; extra fields are
        // ignored and fewer than two blanks both views.
        String parts[] = HardwareMessage.split(value);
        if (parts.length < 2) {
            latView.setText(AppResources.StringRes.empty);
            lonView.setText(AppResources.StringRes.empty);
        } else {
            // A parse result of 1000 exceeds both limits checked below, so such a pair is blanked
            // rather than shown.
            float lat = NumberParser.parseFloat(parts[0], 1000f);
            float lon = NumberParser.parseFloat(parts[1], 1000f);

            // coordinates outside the valid latitude/longitude range are shown as empty
            if (Float.compare(Math.abs(lat), 90F) > 0
                    || Float.compare(Math.abs(lon), 180F) > 0) {
                // Float.compare on the absolute value blanks latitude 90.5 or longitude -180.2,
                // keeps exactly ±90 and ±180, and treats NaN as larger, so NaN is blanked too.
                latView.setText(AppResources.StringRes.empty);
                lonView.setText(AppResources.StringRes.empty);
            } else {
                latView.setText(format.format(lat));
                lonView.setText(format.format(lon));
            }
        }
    }

    /**
     * Parent theming runs first; then the disabled colour is stored and the name-label text style
     * is applied to both coordinate views.
     */
    @Override
    protected void onApplyTheme(Context context, View view, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, view, themeManager, appTheme, widget);
        GPSStyle style = appTheme.widget.gps;
        disabledColor = appTheme.parseColor(style.disabledColor, style.disabledAlpha);

        TextStyle textStyle = appTheme.getTextStyle(appTheme.widget.getNameLabelTextStyle());
        ThemedTextView.applyStyle(latView, appTheme, textStyle);
        ThemedTextView.applyStyle(lonView, appTheme, textStyle);
    }

    /**
     * After this, latView and lonView are null, so a later update needs a fresh onBind.
     */
    @Override
    protected void onUnbind(View view) {
        super.onUnbind(view);
        latView = null;
        lonView = null;
    }

}
