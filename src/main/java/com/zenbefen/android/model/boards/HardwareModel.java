/*
 * Describes one board type: its name, pin list, PWM and analog value ranges, and the operations
 * allowed on digital, analog and virtual pins, all copied from a parsed Board JSON object.
 * setBoard fills these fields and can run again on an existing instance, which lets the loader
 * create models first and supply pins later. Instance lookups search the model's own pins, while
 * the static versions search a pin list the caller supplies. Further static helpers classify board
 * type strings and pick an icon, and equality and hashing use only the name.
 */
package com.zenbefen.android.model.boards;

import android.text.TextUtils;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.boards.json.Board;
import com.zenbefen.android.model.boards.json.PinMappings;
import com.zenbefen.android.model.boards.json.PwmGroup;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.MultiPinWidget;
import com.zenbefen.android.model.widget.OnePinWidget;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class HardwareModel {

    public static final String BOARD_GENERIC = "Generic Board";
    public static final String BOARD_ZENBEFEN = "SparkFun Zenbefen Board";

    public static final int VIRTUAL_MAX = 9999;
    public static final int VIRTUAL_MIN = -9999;

    public static final String[] DYNAMIC_PROVISIONING_SUPPORTED_BOARDS = new String[]{
            "ESP32 Dev Board",
            "ESP8266",
            "NodeMCU",
            "SparkFun Zenbefen Board",
            "SparkFun ESP8266 Thing",
            "WeMos D1",
            "WeMos D1 mini",
            BOARD_GENERIC,
            "TI CC3200-LaunchXL"};

    private String name;
    private Pin[] pins;

    /**
     * Asset path set by the loader; reload uses it to re-read the board.
     */
    private String fileName;

    //min / max PWM range
    private int pwmMin;
    private int pwmMax;

    //min / max analog range
    private int arMin;
    private int arMax;

    private String[] digitalOps;
    private String[] analogOps;
    private String[] virtualOps;

    public HardwareModel(Board board) {
        setBoard(board);
    }

    /**
     * With no map, only the name changes, so on a fresh model pins stay null and the ranges stay
     * zero. A missing pwm group gives the range 0 to 255. Each ops array is copied only when its
     * group exists; otherwise it is null, and isOperationSupported answers false for that pin
     * type.
     */
    void setBoard(Board board) {
        name = board.name;
        PinMappings map = board.map;
        if (map != null) {
            List<Pin> pinList = map.preparePins();
            pins = pinList.toArray(new Pin[0]);

            PwmGroup pwm = map.pwm;
            pwmMin = pwm == null ? 0 : pwm.getMin();
            pwmMax = pwm == null ? 255 : pwm.getMax();

            arMin = map.getAnalogMin();
            arMax = map.getAnalogMax();

            digitalOps = map.digital != null ? map.digital.ops : null;
            analogOps = map.analog != null ? map.analog.ops : null;
            virtualOps = map.virtual != null ? map.virtual.ops : null;
        }
    }

    public String getName() {
        return name;
    }

    public Pin[] getPins() {
        return pins;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    String getFileName() {
        return fileName;
    }

    /**
     * Linear search that returns the first pin whose index and type both match. It returns null
     * when pins are not loaded or when nothing matches.
     */
    public Pin getPin(int pinIndex, PinType pinType) {
        if (pins == null) {
            return null;
        }

        for (Pin pin : pins) {
            if (pin.getIndex() == pinIndex && pinType == pin.getType()) {
                return pin;
            }
        }

        return null;
    }

    public Pin getPin(SplitPin splitPin) {
        return getPin(splitPin.getPinIndex(), splitPin.getPinType());
    }

    public Pin getPin(OnePinWidget widget) {
        return getPin(widget.getPinIndex(), widget.getPinType());
    }

    public Pin getPin(MultiPinWidget multiPinWidget, int index) {
        return getPin(multiPinWidget.getPinIndex(index), multiPinWidget.getPinType(index));
    }

    /**
     * Never returns null: no pins, or no matches, give an empty array.
     */
    public Pin[] getPins(PinType pinType) {
        LinkedList<Pin> pinList = new LinkedList<>();
        if (pins != null) {
            for (Pin pin : pins) {
                if (pin.getType() == pinType) {
                    pinList.add(pin);
                }
            }
        }
        return pinList.toArray(new Pin[0]);
    }

    public int getPwmMin() {
        return pwmMin;
    }

    public int getPwmMax() {
        return pwmMax;
    }

    public int getArMin() {
        return arMin;
    }

    public int getArMax() {
        return arMax;
    }

    /**
     * Matches op exactly and null-safely against the ops list for the given type. A null list, no
     * match, or a pin type other than these three gives false.
     */
    public boolean isOperationSupported(PinType pinType, String op) {
        switch (pinType) {
            case DIGITAL: {
                if (digitalOps != null) {
                    for (String operation : digitalOps) {
                        if (TextUtils.equals(operation, op)) {
                            return true;
                        }
                    }
                }
                break;
            }

            case VIRTUAL: {
                if (virtualOps != null) {
                    for (String operation : virtualOps) {
                        if (TextUtils.equals(operation, op)) {
                            return true;
                        }
                    }
                }
                break;
            }

            case ANALOG: {
                if (analogOps != null) {
                    for (String operation : analogOps) {
                        if (TextUtils.equals(operation, op)) {
                            return true;
                        }
                    }
                }
                break;
            }
        }

        return false;
    }

    /**
     * Only the name decides equality, so two instances parsed from the same board are
     * interchangeable in lists and sets.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HardwareModel that = (HardwareModel) o;

        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "HardwareModel{" +
                "name='" + name + '\'' +
                '}';
    }

    /**
     * The prefix check is case-sensitive, unlike getIcon, so "sparkfun thing" is false here yet
     * still gets the SparkFun icon.
     */
    public static boolean isSparkfunHardware(Device device) {
        String boardType = device.getBoardType();
        return boardType != null && boardType.startsWith("SparkFun");
    }

    public static boolean isSparkfunHardware(String boardType) {
        return boardType != null && boardType.startsWith("SparkFun");
    }

    /**
     * Case-insensitive match on the name, and the first hit wins. A null boardType matches nothing
     * and gives null.
     */
    public static HardwareModel findModel(List<HardwareModel> models, String boardType) {
        for (HardwareModel model : models) {
            if (model.getName().equalsIgnoreCase(boardType)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Same search as the instance getPin, but over a list the caller supplies, which must not be
     * null.
     */
    public static Pin getPin(int pinIndex, PinType pinType, List<Pin> pins) {
        for (Pin pin : pins) {
            if (pin.getIndex() == pinIndex && pinType == pin.getType()) {
                return pin;
            }
        }
        return null;
    }

    public static Pin getPin(SplitPin splitPin, List<Pin> pins) {
        return getPin(splitPin.getPinIndex(), splitPin.getPinType(), pins);
    }

    public static Pin getPin(OnePinWidget widget, List<Pin> pins) {
        return getPin(widget.getPinIndex(), widget.getPinType(), pins);
    }

    public static Pin getPin(MultiPinWidget multiPinWidget, int pinIndex, List<Pin> pins) {
        return getPin(multiPinWidget.getPinIndex(pinIndex), multiPinWidget.getPinType(pinIndex), pins);
    }

    /**
     * The checks run in order, so a type containing both "arduino" and "sparkfun" gets the Arduino
     * icon. "esp" counts only as a prefix, so "ESP32 Dev Board" gets the Espressif icon while
     * "NodeMCU" falls through to the default.
     */
    public static int getIcon(String boardType) {
        if (boardType != null) {
            if (StringUtils.containsIgnoreCase(boardType, "arduino")) {
                return AppResources.DrawableRes.icn_device_arduino;
            } else if (StringUtils.containsIgnoreCase(boardType, "sparkfun")) {
                return AppResources.DrawableRes.icn_device_sparkfun;
            } else if (StringUtils.containsIgnoreCase(boardType, "particle")) {
                return AppResources.DrawableRes.icn_device_particle;
            } else if (StringUtils.startsWithIgnoreCase(boardType, "esp")) {
                return AppResources.DrawableRes.icn_device_espressif;
            }
        }
        return AppResources.DrawableRes.icn_default_device_new;
    }
}
