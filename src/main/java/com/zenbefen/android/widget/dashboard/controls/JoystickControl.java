/*
 * Links a two-axis joystick view to a widget's two pins in both directions. onBind must run first,
 * because it creates the JoystickAxes and JoystickMovementHandler that setChangeListener,
 * onApplyTheme and onWidgetUpdate use. onWidgetUpdate sets the view's movement ranges from the pin
 * limits and loads them into the axes, swapped in landscape. It then places the handle from the
 * stored pin values. When the handle is dragged, the handler turns view offsets into pin values
 * through the same axes, rewrites the two-line label and sends write actions; onUnbind empties the
 * handler and drops the view and axes.
 */
package com.zenbefen.android.widget.dashboard.controls;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.protocol.action.widget.WriteValueAction;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.TwoAxisJoystick;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.util.OrientationUtils;
import com.zenbefen.android.util.RangeMapping;
import com.zenbefen.android.widget.dashboard.factory.PinLabelWidget;
import com.zenbefen.android.widget.dashboard.factory.WidgetActionListener;
import com.zenbefen.android.widget.dashboard.interpolation.PinValueMap;
import com.zenbefen.android.widget.dashboard.interpolation.PinValueMapList;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickListener;
import com.zenbefen.android.widget.dashboard.views.joystick.JoystickView;

/**
 * Two-axis joystick control that writes the handle position to its pins.
 */
public class JoystickControl extends PinLabelWidget {

    private JoystickView joystickView;

    /**
     * Lookup from view offsets to pin values, shared with the movement handler and refilled on
     * every onWidgetUpdate, so drags always use the current pin ranges.
     */
    private JoystickAxes axes;
    private JoystickMovementHandler listener;

    /**
     * Orientation set from outside; it only takes effect on the next onWidgetUpdate and is ignored
     * while the widget is portrait-locked.
     */
    private OrientationUtils.ScreenOrientation screenOrientation = OrientationUtils.ScreenOrientation.PORTRAIT;

    /**
     * Label colors cached from onApplyTheme so that onWidgetUpdate colors the label the same way
     * the handler does; both stay white until a theme is applied.
     */
    private int pinColorX = Color.WHITE;
    private int pinColorY = Color.WHITE;

    public JoystickControl() {
        super(AppResources.LayoutRes.control_joystick, WidgetType.TWO_AXIS_JOYSTICK.getEmptyTitleResId());
    }

    public void setScreenOrientation(OrientationUtils.ScreenOrientation orientation) {
        this.screenOrientation = orientation;
    }

    @Override
    protected void onBind(Context context, View rootView, Project project, Widget widget) {
        super.onBind(context, rootView, project, widget);

        this.joystickView = (JoystickView) rootView.findViewById(AppResources.IdRes.joystick);

        // The label puts the X value and the Y value on separate lines, so it needs two lines.
        TextView pinLabel = getPinLabelView();
        pinLabel.setSingleLine(false);
        pinLabel.setMaxLines(2);

        axes = new JoystickAxes();

        // The handler keeps the widget, project and label from this bind and shares the axes
        // instance that onWidgetUpdate fills.
        listener = new JoystickMovementHandler(axes, (TwoAxisJoystick) widget, project, pinLabel);

        joystickView.setOrientation(0);
        joystickView.setScreenOrientation(OrientationUtils.ScreenOrientation.PORTRAIT);
        joystickView.setMoveResolution(0.5f);
        joystickView.setOnJostickMovedListener(listener);
    }

    @Override
    public void setChangeListener(View rootView, WidgetActionListener actionListener) {
        super.setChangeListener(rootView, actionListener);
        // listener is created in onBind, so this must not be called before the control is bound.
        listener.setActionListener(actionListener);
    }

    @Override
    public void onWidgetUpdate(View rootView, Project project, Widget widget) {
        setTitle(widget.getLabel());

        final TwoAxisJoystick twoAxisJoystick = (TwoAxisJoystick) widget;

        joystickView.setSizeLevel(twoAxisJoystick.getWidth(), twoAxisJoystick.getHeight());

        final SplitPin pinX = twoAxisJoystick.getPin(0);
        final SplitPin pinY = twoAxisJoystick.getPin(1);

        // A portrait-locked widget ignores screenOrientation: pin 0 always drives the view's X
        // axis and neither axis is inverted.
        if (twoAxisJoystick.isPortraitLocked()) {
            joystickView.setScreenOrientation(OrientationUtils.ScreenOrientation.PORTRAIT);
            joystickView.setXAxisInverted(false);
            joystickView.setYAxisInverted(false);

            // Before layout the measured size is zero, and calculateRange then returns half the
            // pin span without padding.
            joystickView.setMovementRangeX(calculateRange(twoAxisJoystick.getPinMin(0), twoAxisJoystick.getPinMax(0), joystickView.getMeasuredWidth()));
            joystickView.setMovementRangeY(calculateRange(twoAxisJoystick.getPinMin(1), twoAxisJoystick.getPinMax(1), joystickView.getMeasuredHeight()));

            // The axes get the ranges read back from the view, truncated to int, so view offsets
            // and axis positions use one scale.
            axes.updateRanges(project, twoAxisJoystick.getTargetId(),
                    pinX, pinY,
                    (int) joystickView.getMovementRangeX(),
                    (int) joystickView.getMovementRangeY());
        } else {
            joystickView.setScreenOrientation(screenOrientation);
            switch (screenOrientation) {
                case LANDSCAPE: {
                    // In landscape the view's horizontal axis drives pin 1 and its vertical axis
                    // drives pin 0, so ranges and pins are passed swapped. onMoved swaps
                    // them back through isLandscape.
                    joystickView.setMovementRangeX(calculateRange(twoAxisJoystick.getPinMin(1), twoAxisJoystick.getPinMax(1), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(calculateRange(twoAxisJoystick.getPinMin(0), twoAxisJoystick.getPinMax(0), joystickView.getMeasuredHeight()));

                    axes.updateRanges(project, twoAxisJoystick.getTargetId(),
                            pinY, pinX,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(true);
                    break;
                }
                // Same swapped pins and ranges as LANDSCAPE; only the inverted axis differs, X
                // here and Y there.
                case REVERSED_LANDSCAPE: {
                    joystickView.setMovementRangeX(calculateRange(twoAxisJoystick.getPinMin(1), twoAxisJoystick.getPinMax(1), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(calculateRange(twoAxisJoystick.getPinMin(0), twoAxisJoystick.getPinMax(0), joystickView.getMeasuredHeight()));

                    axes.updateRanges(project, twoAxisJoystick.getTargetId(),
                            pinY, pinX,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(false);
                    break;
                }
                case PORTRAIT:
                // The default branch also takes any orientation value not listed, with unswapped
                // pins and no inversion.
                default: {
                    joystickView.setMovementRangeX(calculateRange(twoAxisJoystick.getPinMin(0), twoAxisJoystick.getPinMax(0), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(calculateRange(twoAxisJoystick.getPinMin(1), twoAxisJoystick.getPinMax(1), joystickView.getMeasuredHeight()));

                    axes.updateRanges(project, twoAxisJoystick.getTargetId(),
                            pinX, pinY,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(false);
                    joystickView.setYAxisInverted(false);
                    break;
                }
                // Unswapped like PORTRAIT, but with both axes inverted.
                case REVERSED_PORTRAIT: {
                    joystickView.setMovementRangeX(calculateRange(twoAxisJoystick.getPinMin(0), twoAxisJoystick.getPinMax(0), joystickView.getMeasuredWidth()));
                    joystickView.setMovementRangeY(calculateRange(twoAxisJoystick.getPinMin(1), twoAxisJoystick.getPinMax(1), joystickView.getMeasuredHeight()));

                    axes.updateRanges(project, twoAxisJoystick.getTargetId(),
                            pinX, pinY,
                            (int) joystickView.getMovementRangeX(),
                            (int) joystickView.getMovementRangeY());

                    joystickView.setXAxisInverted(true);
                    joystickView.setYAxisInverted(true);
                    break;
                }
            }
        }

        joystickView.setAutoReturnToCenter(twoAxisJoystick.isAutoReturnOn());

        // The pin midpoint marks the centred handle, for example min 0 and max 255 give
        // round(127.5) = 128.
        int defaultX = Math.round((twoAxisJoystick.getPinMax(0) + twoAxisJoystick.getPinMin(0)) / 2f);
        int defaultY = Math.round((twoAxisJoystick.getPinMax(1) + twoAxisJoystick.getPinMin(1)) / 2f);

        int pinValueX;
        int pinValueY;

        String value0 = twoAxisJoystick.getValue(0);
        String value1 = twoAxisJoystick.getValue(1);
        // If either value is missing, the handle is reset and the label shows both midpoints.
        if (value0 != null && value1 != null) {
            // both pins may share one value holding both axes separated by a zero char
            if (value0.equals(value1) && value0.contains("\0")) {
                String[] values = HardwareMessage.split(value0);
                // Anything other than exactly two parts puts both axes at their midpoints.
                if (values.length == 2) {
                    pinValueX = NumberParser.parseInt(values[0], defaultX);
                    pinValueY = NumberParser.parseInt(values[1], defaultY);
                } else {
                    pinValueX = defaultX;
                    pinValueY = defaultY;
                }
            } else {
                pinValueX = NumberParser.parseInt(value0, defaultX);
                pinValueY = NumberParser.parseInt(value1, defaultY);
            }

            // Values equal to both midpoints mean a centred handle, so the view is reset instead
            // of positioned.
            if (pinValueX == defaultX && pinValueY == defaultY) {
                joystickView.reset();
            } else {
                HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, twoAxisJoystick);

                // With range mapping on, each stored value goes through RangeMapping before it is
                // clamped and turned into an offset.
                if (pinX.isRangeMappingOn()) {
                    pinValueX = RangeMapping.mapValue(hardwareModel, pinX, pinValueX);
                }
                if (pinY.isRangeMappingOn()) {
                    pinValueY = RangeMapping.mapValue(hardwareModel, pinY, pinValueY);
                }

                // Clamping keeps the handle inside the pin limits; clampToPin returns a float,
                // which is truncated back to int.
                pinValueX = (int) clampToPin(twoAxisJoystick, 0, pinValueX);
                pinValueY = (int) clampToPin(twoAxisJoystick, 1, pinValueY);

                int offsetX;
                // For a reversed pin (max below min) the offset is negated. With min 255, max 0
                // the midpoint is 128, and a value of 200 gives offset -72. With min 0, max 255
                // the same value gives +72.
                if (pinX.getMax() < pinX.getMin()) {
                    offsetX = defaultX - pinValueX;
                } else {
                    offsetX = pinValueX - defaultX;
                }

                int offsetY;
                if (pinY.getMax() < pinY.getMin()) {
                    offsetY = defaultY - pinValueY;
                } else {
                    offsetY = pinValueY - defaultY;
                }

                // Offsets are in pin units measured from the midpoint, like the movement ranges
                // computed above.
                joystickView.setPosition(offsetX, offsetY);
            }
        } else {
            pinValueX = defaultX;
            pinValueY = defaultY;

            joystickView.reset();
        }

        // The label shows the values after mapping and clamping, in the colors cached by
        // onApplyTheme.
        setPinText(buildValueText(project, twoAxisJoystick, pinValueX, pinValueY, pinColorX, pinColorY));

        // The handle color is only set when it differs from the widget's color.
        if (joystickView.getHandleColor() != twoAxisJoystick.getColor()) {
            joystickView.setHandleColor(twoAxisJoystick.getColor());
        }
    }

    /**
     * Clamps value to the pin limits whichever way they are ordered. With min 0, max 255, a value
     * of 300 becomes 255. With min 255, max 0, a value of 300 becomes 255 and -5 becomes 0. If min
     * equals max, any value becomes that limit.
     */
    private float clampToPin(TwoAxisJoystick twoAxisJoystick, int index, int value) {
        SplitPin splitPin = twoAxisJoystick.getPin(index);

        if (splitPin.getMin() < splitPin.getMax()) {
            if (value < splitPin.getMin()) {
                return splitPin.getMin();
            } else if (value > splitPin.getMax()) {
                return splitPin.getMax();
            }
        } else {
            if (value > splitPin.getMin()) {
                return splitPin.getMin();
            } else if (value < splitPin.getMax()) {
                return splitPin.getMax();
            }
        }

        return value;
    }

    @Override
    protected void onUnbind(View rootView) {
        super.onUnbind(rootView);

        // The handler can still receive callbacks after unbind. Clearing its references makes
        // onMoved return early.
        listener.clear();

        // The next onBind recreates the view reference and the axes; the emptied handler object
        // stays until then.
        this.joystickView = null;
        this.axes = null;
    }

    /**
     * Returns half the pin span plus padding, used as one axis's movement range. For min 0, max
     * 255: half is round(127.5) = 128. A size of 400, not smaller than the span, gives 128 + 13 =
     * 141. A size of 100 gives 128 + 6 = 134. A span of 10 gives 5 + 1 = 6.
     */
    private static int calculateRange(float min, float max, int size) {
        float dist = Math.abs(max - min);
        int range = Math.round(dist / 2f);
        // A zero span or an unmeasured size (0) skips the padding. Because the padded range is
        // larger than half the span, axisMapper clamps the outer offsets, so each pin reaches its
        // limit before the range ends.
        if (Float.compare(dist, 0) != 0 && size != 0) {
            if (size < dist) {
                range = range + Math.round(range * 0.05f);
            } else {
                if (range <= 10) {
                    range = range + 1;
                } else {
                    range = range + Math.round(range * 0.1f);
                }
            }
        }

        return range;
    }

    @Override
    protected void onApplyTheme(Context context, View rootView, ThemeManager themeManager, AppTheme appTheme, Widget widget) {
        super.onApplyTheme(context, rootView, themeManager, appTheme, widget);

        final TwoAxisJoystick twoAxisJoystick = (TwoAxisJoystick) widget;

        // With at least two theme pin colors, each axis gets its own color; otherwise both use the
        // pin label text color.
        int[] pinColors = appTheme.widgetSettings.inputPinField.getPinColors();
        if (pinColors.length >= 2) {
            pinColorX = appTheme.parseColor(pinColors[0]);
            pinColorY = appTheme.parseColor(pinColors[1]);
        } else {
            pinColorX = appTheme.parseColor(appTheme.getTextStyle(appTheme.widget.getPinLabelTextStyle()));
            pinColorY = pinColorX;
        }
        // listener comes from onBind, so theming needs a prior bind.
        listener.setColors(pinColorX, pinColorY);

        joystickView.applyStyle(appTheme, appTheme.widget.joystick);

        if (joystickView.getHandleColor() != twoAxisJoystick.getColor()) {
            joystickView.setHandleColor(twoAxisJoystick.getColor());
        }
    }

    /**
     * Builds the label as X text, a newline, then Y text, each colored by its own span. A pin name
     * prefix is added only while the project is inactive and the hardware model returns that pin;
     * otherwise only the formatted value is shown.
     */
    private static CharSequence buildValueText(Project project, TwoAxisJoystick twoAxisJoystick, float valueX, float valueY,
                                               int colorX, int colorY) {
        HardwareModel hardwareModel = HardwareModelsManager.getInstance().getModelByWidget(project, twoAxisJoystick);

        Pin pinX = hardwareModel == null ? null : hardwareModel.getPin(twoAxisJoystick, 0);
        Pin pinY = hardwareModel == null ? null : hardwareModel.getPin(twoAxisJoystick, 1);

        SpannableStringBuilder valueTextBuilder = new SpannableStringBuilder();
        if (pinX != null && !project.isActive()) {
            valueTextBuilder.append(pinX.getName()).append(':').append(' ');
        }
        valueTextBuilder.append(FormatUtils.formatPinFloat(pinX, valueX));

        // sep marks the end of the X text; the newline gets no color, because the Y span starts
        // after it.
        int sep = valueTextBuilder.length();
        valueTextBuilder.append('\n');

        int yTextStart = valueTextBuilder.length();
        if (pinY != null && !project.isActive()) {
            valueTextBuilder.append(pinY.getName()).append(':').append(' ');
        }
        valueTextBuilder.append(FormatUtils.formatPinFloat(pinY, valueY));

        valueTextBuilder.setSpan(new ForegroundColorSpan(colorX), 0, sep, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        valueTextBuilder.setSpan(new ForegroundColorSpan(colorY), yTextStart, valueTextBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return valueTextBuilder;
    }

    /**
     * Receives drag positions from the view and turns them into pin values and write actions
     * through the shared axes. After clear, onMoved returns early once it finds the widget or the
     * axes null.
     */
    private static class JoystickMovementHandler implements JoystickListener {

        private JoystickAxes axes;
        private TwoAxisJoystick twoAxisJoystick;
        private Project project;
        private TextView pinLabel;
        private WidgetActionListener actionListener;

        /**
         * Last handled position; Integer.MIN_VALUE makes sure the first call is never taken as a
         * repeat.
         */
        int lastX = Integer.MIN_VALUE;
        int lastY = Integer.MIN_VALUE;

        private int colorX = Color.WHITE;
        private int colorY = Color.WHITE;

        JoystickMovementHandler(JoystickAxes axes, TwoAxisJoystick twoAxisJoystick, Project project, TextView pinLabel) {
            this.axes = axes;
            this.twoAxisJoystick = twoAxisJoystick;
            this.project = project;
            this.pinLabel = pinLabel;
        }

        /**
         * Set by setChangeListener after construction; until then, moves update pin values and the
         * label but send nothing.
         */
        void setActionListener(WidgetActionListener actionListener) {
            this.actionListener = actionListener;
        }

        void clear() {
            this.project = null;
            this.twoAxisJoystick = null;
            this.axes = null;
            this.pinLabel = null;
        }

        void setColors(int colorX, int colorY) {
            this.colorX = colorX;
            this.colorY = colorY;
        }

        /**
         * No action on return or release; values are only written from onMoved.
         */
        @Override
        public void onReturnedToCenter(JoystickView joystickView) {

        }

        @Override
        public void onReleased(JoystickView joystickView) {

        }

        @Override
        public void onMoved(JoystickView joystickView, int x, int y) {
            if (twoAxisJoystick == null) {
                return;
            }

            // Skips repeated positions so an unmoved handle sends no duplicate writes. lastX and
            // lastY are stored before the axes check.
            if (x == lastX && y == lastY) {
                return;
            }

            lastX = x;
            lastY = y;

            if (axes == null) {
                return;
            }

            // Orientation is read back from the view, which onWidgetUpdate set when it filled the
            // axes.
            boolean isLandscape = isLandscape(joystickView, twoAxisJoystick);

            float valueX;
            float valueY;

            if (isLandscape) {
                valueX = axes.toY(y);
                valueY = axes.toX(x);
            } else {
                valueX = axes.toX(x);
                valueY = axes.toY(y);
            }

            // The label shows the plain axis values. With range mapping on, the value written to
            // the pin is replaced below by the converted value, so the label and the sent value
            // can differ.
            if (pinLabel != null) {
                pinLabel.setText(buildValueText(project, twoAxisJoystick, valueX, valueY, colorX, colorY));
            }

            if (twoAxisJoystick.isRangeMappingOn(0)) {
                if (isLandscape) {
                    valueX = axes.toValueY(y);
                } else {
                    valueX = axes.toValueX(x);
                }
            }
            if (twoAxisJoystick.isRangeMappingOn(1)) {
                if (isLandscape) {
                    valueY = axes.toValueX(x);
                } else {
                    valueY = axes.toValueY(y);
                }
            }

            // When pin 0 is virtual, a fractional value is sent as a decimal string; otherwise the
            // value is truncated to int, so 127.6 becomes "127".
            String strX = twoAxisJoystick.getPinType(0) == PinType.VIRTUAL && !FormatUtils.isWholeNumber(valueX) ? String.valueOf(valueX) : String.valueOf((int) valueX);
            String strY = twoAxisJoystick.getPinType(0) == PinType.VIRTUAL && !FormatUtils.isWholeNumber(valueY) ? String.valueOf(valueY) : String.valueOf((int) valueY);
            twoAxisJoystick.getPin(0).setValue(strX);
            twoAxisJoystick.getPin(1).setValue(strY);

            // Split widgets send one write for each pin whose index is zero or more; otherwise a
            // single write for the whole widget is sent when pin 0 has such an index.
            if (twoAxisJoystick.isSplit()) {
                if (twoAxisJoystick.getPinIndex(0) >= 0 && actionListener != null) {
                    actionListener.onServerAction(WriteValueAction.obtain(twoAxisJoystick, 0, project.getId()));
                }
                if (twoAxisJoystick.getPinIndex(1) >= 0 && actionListener != null) {
                    actionListener.onServerAction(WriteValueAction.obtain(twoAxisJoystick, 1, project.getId()));
                }
            } else {
                if (twoAxisJoystick.getPinIndex(0) >= 0) {
                    WriteValueAction action = WriteValueAction.obtain(twoAxisJoystick, project.getId());
                    if (actionListener != null) {
                        actionListener.onServerAction(action);
                    }
                }
            }
        }

        /**
         * A portrait-locked widget never counts as landscape, which matches the unswapped fill in
         * onWidgetUpdate.
         */
        private boolean isLandscape(JoystickView joystickView, TwoAxisJoystick twoAxisJoystick) {
            final OrientationUtils.ScreenOrientation screenOrientation = joystickView.getScreenOrientation();
            return !twoAxisJoystick.isPortraitLocked()
                    && (screenOrientation == OrientationUtils.ScreenOrientation.LANDSCAPE
                        || screenOrientation == OrientationUtils.ScreenOrientation.REVERSED_LANDSCAPE);
        }
    }

    /**
     * Two-axis lookup where both axes share axisMapper and updateRanges fills each axis with
     * offsets from -range to range.
     */
    private static class JoystickAxes extends PinValueMapList {

        private final PinValueMap.ValueConverter axisMapper = new PinValueMap.ValueConverter() {
            @Override
            public float convert(int index, float min, float max) {
                // Offsets count from the pin midpoint and are clamped to the limits. With min 0,
                // max 255 the middle is 128: offset 10 gives 138 and offset 141 gives 255. With a
                // reversed pin (min 255, max 0) the offset is subtracted: offset 10 gives 118 and
                // offset -141 gives 255.
                int middle = Math.round((max + min) / 2f);
                if (min < max) {
                    float pos = middle + index;
                    if (pos < min) {
                        return min;
                    } else if (pos > max) {
                        return max;
                    }
                    return pos;
                }

                float pos = middle - index;
                if (pos > min) {
                    return min;
                } else if (pos < max) {
                    return max;
                }
                return pos;
            }
        };

        JoystickAxes() {
            super(2);
            setConverter(0, axisMapper);
            setConverter(1, axisMapper);
        }

        public void updateRanges(Project project, int deviceId,
                                 SplitPin pinX, SplitPin pinY,
                                 int rangeX, int rangeY) {
            // Absolute values make each axis range symmetric around zero even if a negative range
            // is passed.
            rangeX = Math.abs(rangeX);
            rangeY = Math.abs(rangeY);
            fill(project, 0, deviceId, pinX, -rangeX, rangeX);
            fill(project, 1, deviceId, pinY, -rangeY, rangeY);
        }

        /**
         * toX and toY give the getValue results that the label shows.
         */
        float toX(int pos) {
            return getValue(0, pos);
        }

        float toY(int pos) {
            return getValue(1, pos);
        }

        /**
         * toValueX and toValueY give the getConvertedValue results that are written when range
         * mapping is on.
         */
        float toValueX(int pos) {
            return getConvertedValue(0, pos);
        }

        float toValueY(int pos) {
            return getConvertedValue(1, pos);
        }
    }
}
