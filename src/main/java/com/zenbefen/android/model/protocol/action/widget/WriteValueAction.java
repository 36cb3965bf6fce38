/*
 * Builds hardware "write value" actions that carry a widget's pin value to a device, and parcels
 * them. The static obtain methods take a released instance from a shared static queue when one is
 * available, or construct a new one otherwise. Each path fills the widget, pin and value fields
 * and then calls the setBody overload for its source: a one-pin widget, one slot of a multi-pin
 * widget, all slots of a multi-pin widget, or a SplitPin. Each overload builds the body with
 * ActionBodyBuilder and may swap the pin type between digital and analog. release clears immediate
 * and puts the instance back in the queue for the next obtain.
 */
package com.zenbefen.android.model.protocol.action.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.action.ActionBodyBuilder;
import com.zenbefen.android.model.protocol.action.DeviceServerAction;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.model.widget.controllers.Button;
import com.zenbefen.android.model.widget.controllers.StyledButton;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressWarnings("WeakerAccess")
public final class WriteValueAction extends DeviceServerAction {

    public static final Parcelable.Creator<WriteValueAction> CREATOR = new Parcelable.Creator<WriteValueAction>() {
        @Override
        public WriteValueAction createFromParcel(Parcel source) {
            return new WriteValueAction(source);
        }

        @Override
        public WriteValueAction[] newArray(int size) {
            return new WriteValueAction[size];
        }
    };
    /**
     * Shared by all threads and instances: obtain polls it and release offers to it. A polled
     * instance still holds its old field values until obtain overwrites them. Nothing bounds its
     * size, so each release adds one entry.
     */
    private static final AbstractQueue<WriteValueAction> queue = new ConcurrentLinkedQueue<>();
    private String value;
    private int widgetId;
    private WidgetType widgetType;
    /**
     * Only setImmediate sets this flag; release clears it so a reused instance starts false.
     */
    private boolean immediate;
    /**
     * For multi-pin widgets this holds the widget's pin index for the chosen slot, looked up
     * through getPinIndex(slot), not the slot number itself.
     */
    private int pinIndex;
    private PinType pinType;


    public WriteValueAction(OnePinWidget widget, String value, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        this.value = value;
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();
        this.pinIndex = widget.getPinIndex();
        this.pinType = widget.getPinType();
        setBody(widget, value, projectId);
    }

    public WriteValueAction(MultiPinWidget widget, int pinIndex, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        this.value = widget.getValue(pinIndex);
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();
        this.pinIndex = widget.getPinIndex(pinIndex);
        this.pinType = widget.getPinType(pinIndex);
        setBody(widget, pinIndex, projectId);
    }

    /**
     * value is not assigned here because setBody stores all pin values joined into it.
     */
    public WriteValueAction(MultiPinWidget widget, int projectId) {
        super(Action.HARDWARE, projectId, widget.getTargetId());
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();
        this.pinIndex = widget.getPinIndex(0);
        this.pinType = widget.getPinType(0);
        setBody(widget, projectId);
    }

    /**
     * Fields are assigned before setBody because that overload reads the pinType field for its
     * analog check.
     */
    public WriteValueAction(int projectId, int deviceId, Widget widget, SplitPin splitPin) {
        super(Action.HARDWARE, projectId, deviceId);
        this.value = splitPin.getValue();
        this.widgetType = widget.getType();
        this.widgetId = widget.getId();
        this.pinIndex = splitPin.getPinIndex();
        this.pinType = splitPin.getPinType();
        setBody(projectId, deviceId, widgetType, splitPin, value);
    }

    public static WriteValueAction obtain(OnePinWidget widget, int projectId) {
        return obtain(widget, widget.getValue(), projectId);
    }

    /**
     * A pooled instance gets the same field assignments as the constructor, so nothing from its
     * previous use carries over in this class's fields; immediate was already cleared by release.
     */
    public static WriteValueAction obtain(OnePinWidget widget, String value, int projectId) {
        WriteValueAction action = queue.poll();

        if (action == null) {
            action = new WriteValueAction(widget, value, projectId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(widget.getTargetId());
            action.value = value;
            action.widgetType = widget.getType();
            action.widgetId = widget.getId();
            action.pinIndex = widget.getPinIndex();
            action.pinType = widget.getPinType();
            action.setBody(widget, value, projectId);
        }

        return action;
    }

    public static WriteValueAction obtain(MultiPinWidget widget, int pinIndex, int projectId) {
        WriteValueAction action = queue.poll();

        if (action == null) {
            action = new WriteValueAction(widget, pinIndex, projectId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(widget.getTargetId());
            action.value = widget.getValue(pinIndex);
            action.widgetType = widget.getType();
            action.widgetId = widget.getId();
            action.pinIndex = widget.getPinIndex(pinIndex);
            action.pinType = widget.getPinType(pinIndex);
            action.setBody(widget, pinIndex, projectId);
        }

        return action;
    }

    public static WriteValueAction obtain(MultiPinWidget widget, int projectId) {
        WriteValueAction action = queue.poll();

        if (action == null) {
            action = new WriteValueAction(widget, projectId);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(widget.getTargetId());
            // setBody replaces this with all pins joined, so pin 0's value alone is never kept.
            action.value = widget.getValue(0);
            action.widgetType = widget.getType();
            action.widgetId = widget.getId();
            action.pinIndex = widget.getPinIndex(0);
            action.pinType = widget.getPinType(0);
            action.setBody(widget, projectId);
        }

        return action;
    }

    public static WriteValueAction obtain(int projectId, int deviceId, Widget widget, SplitPin splitPin) {
        WriteValueAction action = queue.poll();

        if (action == null) {
            action = new WriteValueAction(projectId, deviceId, widget, splitPin);
        } else {
            action.setProjectId(projectId);
            action.setDeviceId(deviceId);
            action.value = splitPin.getValue();
            action.widgetType = widget.getType();
            action.widgetId = widget.getId();
            action.pinIndex = splitPin.getPinIndex();
            action.pinType = splitPin.getPinType();
            // pinType must be set first (previous line), because setBody reads that field instead
            // of taking it from splitPin.
            action.setBody(projectId, deviceId, action.widgetType, splitPin, action.value);
        }

        return action;
    }

    /**
     * Builds a write body for one pin, then overrides the pin type on the builder before build, so
     * the device may receive a different type than the widget's own.
     */
    private void setBody(OnePinWidget widget, String value, int projectId) {
        ActionBodyBuilder builder = ActionBodyBuilder.obtain();
        builder.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget)
                .value(value)
                .write();

        PinType pinType = widget.getPinType();
        WidgetType widgetType = widget.getType();
        // Case: a digital pin in PWM mode on a widget type that allows PWM as analog.
        if (widgetType.isDigitalPWMAsAnalogSupported()
                && pinType == PinType.DIGITAL
                && widget.isPwmMode()) {

            // Buttons whose high and low are each 0 or 1 stay digital; e.g. high 1, low 0 stays
            // DIGITAL, while high 255, low 0 is sent as ANALOG. Any other widget type in this case
            // is always sent as ANALOG.
            if (widget instanceof Button) {
                Button button = (Button) widget;
                if ((button.getHigh() == 0 || button.getHigh() == 1) &&
                        (button.getLow() == 0 || button.getLow() == 1)) {
                    //do nothing
                } else {
                    builder.pinType(PinType.ANALOG);
                }
            } else if (widget instanceof StyledButton) {
                StyledButton button = (StyledButton) widget;
                if ((button.getHigh() == 0 || button.getHigh() == 1) &&
                        (button.getLow() == 0 || button.getLow() == 1)) {
                    //do nothing
                } else {
                    builder.pinType(PinType.ANALOG);
                }
            } else {
                builder.pinType(PinType.ANALOG);
            }
        } else if (widgetType.isAnalogAsDigitalSupported()
                && pinType == PinType.ANALOG) {
            builder.pinType(PinType.DIGITAL);
        }

        setBody(builder.build());
    }

    /**
     * Same pin-type rules as the one-pin overload, applied to the chosen slot, but without the
     * button high/low check, so PWM mode alone switches to ANALOG.
     */
    private void setBody(MultiPinWidget widget, int pinIndex, int projectId) {
        ActionBodyBuilder builder = ActionBodyBuilder.obtain();
        builder.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, pinIndex)
                .write();

        PinType pinType = widget.getPinType(pinIndex);
        WidgetType widgetType = widget.getType();

        if (widgetType.isDigitalPWMAsAnalogSupported()
                && pinType == PinType.DIGITAL
                && widget.isPwmMode(pinIndex)) {
            builder.pinType(PinType.ANALOG);
        } else if (widgetType.isAnalogAsDigitalSupported()
                && pinType == PinType.ANALOG) {
            builder.pinType(PinType.DIGITAL);
        }

        setBody(builder.build());
    }

    private void setBody(MultiPinWidget widget, int projectId) {
        // all pin values joined with '\0'
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < widget.getPinsCount(); i++) {
            if (i > 0) {
                sb.append((char) 0);
            }
            sb.append(widget.getValue(i));
        }

        this.value = sb.toString();

        ActionBodyBuilder builder = ActionBodyBuilder.obtain();
        builder.projectId(projectId)
                .deviceId(widget.getTargetId())
                .widget(widget, 0)
                .value(value)
                .write();

        PinType pinType = widget.getPinType(0);
        if (widget.getType().isAnalogAsDigitalSupported()
                && pinType == PinType.ANALOG) {
            builder.pinType(PinType.DIGITAL);
        }

        setBody(builder.build());
    }

    private void setBody(int projectId, int deviceId, WidgetType widgetType, SplitPin pin, String value) {
        ActionBodyBuilder builder = ActionBodyBuilder.obtain();
        builder.projectId(projectId)
                .deviceId(deviceId)
                .pin(pin)
                .value(value)
                .write();

        // Uses the pinType field set by the caller; the override is passed as the type's code
        // rather than the enum.
        if (widgetType.isAnalogAsDigitalSupported()
                && pinType == PinType.ANALOG) {
            builder.pinType(PinType.DIGITAL.code);
        }

        setBody(builder.build());

    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base state. -1 means a null enum;
     * any other number is an ordinal, so reordering WidgetType or PinType constants changes how
     * existing parcels decode.
     */
    protected WriteValueAction(Parcel in) {
        super(in);
        this.widgetId = in.readInt();
        int tmpWidgetType = in.readInt();
        this.widgetType = tmpWidgetType == -1 ? null : WidgetType.values()[tmpWidgetType];
        this.immediate = in.readByte() != 0;
        this.pinIndex = in.readInt();
        int tmpPinType = in.readInt();
        this.pinType = tmpPinType == -1 ? null : PinType.values()[tmpPinType];
        this.value = in.readString();
    }

    /**
     * After this the caller must not use the instance, since a later obtain may hand it out and
     * overwrite its fields.
     */
    @Override
    public void release() {
        super.release();
        immediate = false;
        queue.offer(this);
    }

    public String getValue() {
        return value;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public PinType getPinType() {
        return pinType;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.widgetId);
        // Writes -1 for null, otherwise the ordinal; the order of these writes must match the
        // Parcel constructor.
        dest.writeInt(this.widgetType == null ? -1 : this.widgetType.ordinal());
        dest.writeByte(this.immediate ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pinIndex);
        dest.writeInt(this.pinType == null ? -1 : this.pinType.ordinal());
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
