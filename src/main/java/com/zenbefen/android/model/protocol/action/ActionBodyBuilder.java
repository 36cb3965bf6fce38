/*
 * Builds the string body of a pin read, write or update command from a project id, an optional
 * device id, a pin type, a pin index, a mode and an optional value, and leaves the text layout to
 * HardwareMessage. Builders are pooled: obtain reuses one from a static concurrent queue, the
 * fluent setters fill it, and build produces the string, then clears the builder and returns it to
 * the pool. A builder must not be touched after build, and one that is obtained but never built
 * does not go back to the pool.
 */
package com.zenbefen.android.model.protocol.action;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ActionBodyBuilder {

    public static final int NO_DEVICE = -1;
    public static final int NO_PROJECT = -1;

    /**
     * These defaults are the sentinels build checks: -1 for ids and index, '\0' for the chars.
     */
    private int projectId = NO_PROJECT;
    private int deviceId = NO_DEVICE;
    private char pinType = '\0';
    private char mode = '\0';
    private int pinIndex = -1;

    private String value;

    private static final AbstractQueue<ActionBodyBuilder> queue = new ConcurrentLinkedQueue<>();

    /**
     * No clear here, because build clears every builder before offering it back.
     */
    public static ActionBodyBuilder obtain() {
        ActionBodyBuilder actionBodyBuilder = queue.poll();
        return actionBodyBuilder == null ? new ActionBodyBuilder() : actionBodyBuilder;
    }

    public ActionBodyBuilder clear() {
        projectId = NO_PROJECT;
        deviceId = NO_DEVICE;
        pinType = '\0';
        mode = '\0';
        pinIndex = -1;

        value = null;

        return this;
    }

    public ActionBodyBuilder projectId(int projectId) {
        this.projectId = projectId;
        return this;
    }

    /**
     * A null widget or pin type leaves earlier fields as they were; if nothing set the pin, build
     * returns an empty string.
     */
    public ActionBodyBuilder widget(OnePinWidget oneWidget) {
        if (oneWidget != null && oneWidget.getPinType() != null) {
            pinType(oneWidget.getPinType());
            pinIndex(oneWidget.getPinIndex());

            deviceId(oneWidget.getTargetId());
        }
        return this;
    }

    /**
     * pinStart selects which of the widget's pins is used, and unlike the one-pin overload this
     * also copies that pin's value.
     */
    public ActionBodyBuilder widget(MultiPinWidget multiWidget, int pinStart) {
        if (multiWidget != null) {
            pinType(multiWidget.getPinType(pinStart));
            pinIndex(multiWidget.getPinIndex(pinStart));
            value(multiWidget.getValue(pinStart));

            deviceId(multiWidget.getTargetId());
        }
        return this;
    }

    public ActionBodyBuilder deviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ActionBodyBuilder pinType(PinType pinType) {
        this.pinType = pinType.code;
        return this;
    }

    public ActionBodyBuilder pinType(char pinType) {
        this.pinType = pinType;
        return this;
    }

    public ActionBodyBuilder pinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
        return this;
    }

    /**
     * A null pin or null pin type leaves pinType and pinIndex unchanged.
     */
    public ActionBodyBuilder pin(SplitPin splitPin) {
        if (splitPin != null && splitPin.getPinType() != null) {
            pinType = splitPin.getPinType().code;
            pinIndex = splitPin.getPinIndex();
        }
        return this;
    }

    public ActionBodyBuilder pin(Pin pin) {
        if (pin != null) {
            pinType = pin.getType().code;
            pinIndex = pin.getIndex();
        }
        return this;
    }

    /**
     * Private, so mode only ever becomes 'r', 'w' or 'u' through read, write and update.
     */
    private ActionBodyBuilder mode(char mode) {
        this.mode = mode;
        return this;
    }

    public ActionBodyBuilder read() {
        return mode('r');
    }

    public ActionBodyBuilder write() {
        return mode('w');
    }


    public ActionBodyBuilder update() {
        return mode('u');
    }

    public ActionBodyBuilder value(String value) {
        this.value = value;
        return this;
    }

    /**
     * The number is stored as text; for example 255 becomes "255".
     */
    public ActionBodyBuilder value(int value) {
        this.value = String.valueOf(value);
        return this;
    }

    /**
     * build a BODY; the builder is cleared and returned to the pool afterwards
     *
     * @return an immediately-usable String, empty if required fields are missing
     */
    public String build() {
        String message;

        // Any missing required field yields an empty string rather than a partial message; for
        // example pinIndex -1 returns "" even when project and mode are set. deviceId and value
        // are optional.
        if (projectId == NO_PROJECT || pinIndex < 0 || pinType == '\0' || mode == '\0') {
            message = "";
        } else if (NO_DEVICE == deviceId) {
            // A null value, as in a plain read, selects the three-argument create without a value.
            if (value == null) {
                message = HardwareMessage.create(
                        projectId,
                        HardwareMessage.createPinMark(pinType, mode),
                        pinIndex);
            } else {
                message = HardwareMessage.create(
                        projectId,
                        HardwareMessage.createPinMark(pinType, mode),
                        pinIndex,
                        value);
            }
        } else {
            if (value == null) {
                message = HardwareMessage.create(
                        HardwareMessage.createTargetPair(projectId, deviceId),
                        HardwareMessage.createPinMark(pinType, mode),
                        pinIndex);
            } else {
                message = HardwareMessage.create(
                        HardwareMessage.createTargetPair(projectId, deviceId),
                        HardwareMessage.createPinMark(pinType, mode),
                        pinIndex,
                        value);
            }
        }

        // clear must run before offer, since once the builder is queued another thread may obtain
        // it and expect a reset state.
        clear();
        queue.offer(this);
        return message;
    }

}
