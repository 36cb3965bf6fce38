/*
 * Shows an on/off device tile that colors itself, picks its icon and sets its label from one of
 * two state definitions copied from a button template. bindTile takes the pin value from a live
 * tile and enables taps, while bindTemplate shows a disabled preview that is always in the off
 * state. Both bind paths and every tap go through updateSelected, which stores the selection on
 * the view and runs applyState. showOffline draws over the state colors and blocks applyState
 * until clearOffline re-applies the current selection. Taps reach the listener, and push mode
 * turns each tap into a 50 ms on-then-off pulse.
 */
package com.zenbefen.android.widget.dashboard.views.devicetiles;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.TextAlignment;
import com.zenbefen.android.model.widget.interfaces.devicetiles.ButtonTileTemplate;
import com.zenbefen.android.model.widget.interfaces.devicetiles.Tile;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.widgets.DeviceTilesStyle;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.flexbox.FlexboxLayout;

public class ButtonTileLayout extends TileLayout {

    private TextView deviceNameView;
    private FlexboxLayout contentLayout;
    private ImageView iconView;
    private TextView valueView;

    /**
     * Private copies filled by each bind call; applyState compares by reference against stateOn to
     * tell which of the two it received.
     */
    private ButtonTileTemplate.State stateOn = new ButtonTileTemplate.State();
    private ButtonTileTemplate.State stateOff = new ButtonTileTemplate.State();

    private boolean pushMode;
    /**
     * Starts at -1 so that the first bind always applies a visibility, because later calls only
     * change views when the mode differs from the stored one.
     */
    private int visibilityMode = -1;
    private String iconName = null;

    private OnSelectedChangedListener onSelectedChangedListener;

    public ButtonTileLayout(Context context) {
        super(context);
    }

    public ButtonTileLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonTileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        deviceNameView = (TextView) findViewById(AppResources.id.device_name);
        contentLayout = (FlexboxLayout) findViewById(AppResources.id.layout_content);

        iconView = (ImageView) contentLayout.findViewById(AppResources.id.icon);
        valueView = (TextView) contentLayout.findViewById(AppResources.id.value);
    }

    @Override
    public void setAppTheme(AppTheme appTheme) {
        super.setAppTheme(appTheme);

        DeviceTilesStyle deviceTilesStyle = appTheme.widget.deviceTiles;

        TextStyle titleTextStyle = appTheme.getTextStyle(deviceTilesStyle.getTemplateTitleTextStyle());
        ThemedTextView.applyStyle(deviceNameView, appTheme, titleTextStyle);

        TextStyle stateTextStyle = appTheme.getTextStyle(deviceTilesStyle.getTileButtonState());
        ThemedTextView.applyStyle(valueView, appTheme, stateTextStyle);
    }

    /**
     * The view's own selected flag is the only record of on/off, which is why clearOffline and the
     * toggle in onTap read it back with isSelected(). Binding passes notify=false so that showing
     * a value received from the device is not reported back as a user change.
     */
    private void updateSelected(boolean isOn, boolean notify) {
        setSelected(isOn);
        invalidate();

        applyState(isOn ? stateOn : stateOff);

        if (notify && onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(this, isOn);
        }
    }

    /**
     * Returns early while offline so that the offline colors set by showOffline are not
     * overwritten by a state change. clearOffline re-runs this method once the flag is cleared.
     */
    private void applyState(ButtonTileTemplate.State state) {
        if (isOffline()) {
            //only for online case
            return;
        }

        setBackgroundColor(state.getTileColor());
        deviceNameView.setTextColor(state.getTextColor());
        valueView.setTextColor(state.getTextColor());

        String text = state.getText();
        if (TextUtils.isEmpty(text)) {
            // An empty state text falls back to the on or off string resource, chosen by which
            // state object was passed in.
            valueView.setText(state == stateOn ? AppResources.string.on : AppResources.string.off);
        } else {
            valueView.setText(text);
        }

        int iconId;
        // An icon name passed to bindTile takes priority over the state's own icon. A pair icon
        // has separate on and off images, and the one shown follows the state. Any other name goes
        // through the default lookup, which receives the state's name even when that name is null.
        if (iconName != null) {
            if (DeviceIcons.isPairIcon(iconName)) {
                iconId = state == stateOn ?
                        DeviceIcons.getPairOnIconRes(iconName, iconView.getContext()) :
                        DeviceIcons.getPairOffIconRes(iconName, iconView.getContext());
            } else {
                iconId = DeviceIcons.getIconResOrDefault(iconName, iconView.getContext());
            }
        } else {
            String stateIconName = state.getIconName();
            if (stateIconName != null && DeviceIcons.isPairIcon(stateIconName)) {
                iconId = state == stateOn ?
                        DeviceIcons.getPairOnIconRes(stateIconName, iconView.getContext()) :
                        DeviceIcons.getPairOffIconRes(stateIconName, iconView.getContext());
            } else {
                iconId = DeviceIcons.getIconResOrDefault(stateIconName, iconView.getContext());
            }
        }
        iconView.setImageResource(iconId);
        iconView.setColorFilter(state.getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    public void bindTile(Tile tile, ButtonTileTemplate template, com.zenbefen.android.model.enums.TextAlignment alignment, String deviceName, String iconName, int visibilityMode, int maxLines) {
        // Enabled means onTapOpen acts on taps, and bindTemplate turns this off for the preview.
        setEnabled(true);
        //state
        stateOn.copy(template.getStateOn());
        stateOff.copy(template.getStateOff());
        this.iconName = iconName;

        if (this.visibilityMode != visibilityMode) {
            this.visibilityMode = visibilityMode;
            if (visibilityMode == 0) {
                this.deviceNameView.setVisibility(GONE);
            } else {
                this.deviceNameView.setVisibility(VISIBLE);
            }
        }

        contentLayout.setJustifyContent(alignment.getFlexJustifyContent());
        deviceNameView.setGravity(alignment.getGravity());
        if (deviceNameView.getMaxLines() != maxLines) {
            deviceNameView.setMaxLines(maxLines);
        }

        setPushMode(template.isPushMode());

        if (template.isLabelsVisibility()) {
            if (valueView.getVisibility() != VISIBLE) {
                valueView.setVisibility(VISIBLE);
            }
        } else {
            if (valueView.getVisibility() == VISIBLE) {
                valueView.setVisibility(GONE);
            }
        }
        deviceNameView.setText(deviceName);
        // This check runs after the visibility mode has been applied above and has the final say.
        // The name is hidden when the template hides it or when the mode is 0.
        if (!template.isShowDeviceName() || visibilityMode == 0) {
            if (deviceNameView.getVisibility() == VISIBLE) {
                deviceNameView.setVisibility(GONE);
            }
        } else {
            if (deviceNameView.getVisibility() != VISIBLE) {
                deviceNameView.setVisibility(VISIBLE);
            }
        }

        //at this point should have value from tile
        SplitPin splitPin = tile.getSplitPin();
        String value = splitPin.getValue();
        // A value counts as on only when it parses to exactly the pin's max. For example, with max
        // 1 the value "1" is on, while "0.5" and an empty value are off.
        boolean isOn = !(TextUtils.isEmpty(value) ||
                Float.compare(NumberParser.parseFloat(value, splitPin.getMin()), splitPin.getMax()) != 0);
        updateSelected(isOn, false);
    }

    public void bindTemplate(ButtonTileTemplate template, com.zenbefen.android.model.enums.TextAlignment textAlignment, int visibilityMode, int maxLines) {
        setEnabled(false);
        //state
        stateOn.copy(template.getStateOn());
        stateOff.copy(template.getStateOff());

        contentLayout.setJustifyContent(textAlignment.getFlexJustifyContent());
        deviceNameView.setGravity(textAlignment.getGravity());
        if (deviceNameView.getMaxLines() != maxLines) {
            deviceNameView.setMaxLines(maxLines);
        }

        setPushMode(template.isPushMode());

        if (TextUtils.isEmpty(template.getName())) {
            deviceNameView.setText(AppResources.string.hint_template);
        } else {
            deviceNameView.setText(template.getName());
        }

        // In the template preview, mode 0 hides the whole content row, whereas bindTile hides only
        // the device name.
        if (this.visibilityMode != visibilityMode) {
            this.visibilityMode = visibilityMode;
            if (visibilityMode == 0) {
                this.contentLayout.setVisibility(GONE);
            } else {
                this.contentLayout.setVisibility(VISIBLE);
            }
        }

        if (template.isLabelsVisibility()) {
            if (valueView.getVisibility() != VISIBLE) {
                valueView.setVisibility(VISIBLE);
            }
        } else {
            if (valueView.getVisibility() == VISIBLE) {
                valueView.setVisibility(GONE);
            }
        }

        updateSelected(false, false);
    }

    /**
     * Paints the offline look once and sets the offline flag, so repeated calls do nothing until
     * clearOffline runs.
     */
    public void showOffline(int offlineColor, int contrastColor) {
        if (!isOffline()) {
            setBackgroundColor(offlineColor);

            deviceNameView.setTextColor(contrastColor);
            valueView.setTextColor(contrastColor);
            iconView.setColorFilter(contrastColor, PorterDuff.Mode.SRC_IN);

            setOffline(true);
        }
    }

    public void clearOffline() {
        if (isOffline()) {
            setOffline(false);
            // Re-applies the stored selection without notifying, which restores the state colors
            // that showOffline replaced.
            updateSelected(isSelected(), false);
        }
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    public OnSelectedChangedListener getOnSelectedChangedListener() {
        return onSelectedChangedListener;
    }

    private void onTap() {
        // Push mode reports true and then, 50 ms later, false, leaving the tile off. Toggle mode
        // flips the current selection and reports the new value.
        if (pushMode) {
            updateSelected(true, true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSelected(false, true);
                }
            }, 50);
        } else {
            updateSelected(!isSelected(), true);
        }
    }

    @Override
    public void onTapOpen(MotionEvent e) {
        super.onTapOpen(e);

        if (isEnabled()) {
            onTap();
        }
    }

    @Override
    public void onLongPressOpen(MotionEvent e) {
        super.onLongPressOpen(e);

        if (isEnabled()) {
        }
    }

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    public interface OnSelectedChangedListener {
        void onSelectedChanged(ButtonTileLayout button, boolean isSelected);
    }

}
