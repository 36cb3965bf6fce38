/*
 * Turns a pin's text body into a typed value that is null, a long, a float or a string. obtain
 * first polls a shared concurrent queue for a spare instance and creates one only when the queue
 * is empty, then init classifies the body. Virtual pins accept integers, decimals and free text.
 * Other pins accept only integer text and treat anything else as null. The is* checks report the
 * chosen type, and toString renders the value to match it.
 */
package com.zenbefen.android.model;

import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.util.FormatUtils;

import java.util.AbstractQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

public final class Value {

    private static final int STRING = 0;
    private static final int LONG = 1;
    private static final int FLOAT = 2;
    private static final int NULL = 3;

    private static final Pattern PATTERN_LONG;
    private static final AbstractQueue<Value> values;

    static {
        values = new ConcurrentLinkedQueue<>();
        // Matches an optional minus sign followed by digits only, so "+5", "1.5" and " 5" all fail
        // it.
        PATTERN_LONG = Pattern.compile("-?[0-9]+");
    }

    public static Value obtain(String body, PinType pinType) {
        Value value = values.poll();
        if (value == null) {
            value = new Value();
        }
        value.init(body, pinType);
        return value;
    }

    private int type;
    private long valueLong;
    private float valueFloat;
    private String valueString;
    private String body;

    private void init(String body, PinType pinType) {
        // value that represents null is null or empty string
        this.body = body;
        // A null or empty body always becomes NULL, but body is still stored, so getBody returns
        // exactly what was passed.
        if (body == null || TextUtils.isEmpty(body)) {
            this.type = NULL;
            return;
        }

        if (pinType == PinType.VIRTUAL) {
            if (PATTERN_LONG.matcher(body).matches()) {
                this.type = LONG;
                try {
                    this.valueLong = Long.parseLong(body);
                } catch (NumberFormatException e) {
                    this.valueLong = 0;
                }
                // The float mirrors the long, so getFloat also gives a usable number for LONG
                // values.
                this.valueFloat = this.valueLong;
            } else {
                try {
                    this.valueFloat = Float.parseFloat(body);
                    this.type = FLOAT;
                    // The cast truncates toward zero, so "2.7" gives 2 and "-2.7" gives -2.
                    this.valueLong = (long) valueFloat;
                } catch (NumberFormatException e) {
                    // Any text that Float.parseFloat rejects, such as "on", is kept as a STRING.
                    this.type = STRING;
                    this.valueString = body;
                }
            }
        } else {
            if (PATTERN_LONG.matcher(body).matches()) {
                this.type = LONG;
                try {
                    this.valueLong = Long.parseLong(body);
                } catch (NumberFormatException e) {
                    this.valueLong = 0;
                }
                this.valueFloat = this.valueLong;
            } else {
                // Non-virtual pins take integer text only, so "1.5" or "on" becomes NULL here.
                this.type = NULL;
            }
        }
    }

    public void release() {
        this.type = NULL;
        this.valueLong = 0;
        this.valueFloat = 0;
        this.valueString = null;
        this.body = null;
    }

    public boolean isNull() {
        return this.type == NULL;
    }

    public boolean isLong() {
        return this.type == LONG;
    }

    public boolean isFloat() {
        return this.type == FLOAT;
    }

    public boolean isString() {
        return this.type == STRING;
    }

    public long getLong() {
        return valueLong;
    }

    public float getFloat() {
        return valueFloat;
    }

    public String getBody() {
        return body;
    }

    /**
     * This is non-null only when the type is STRING.
     */
    public String getString() {
        return valueString;
    }

    @Override
    public String toString() {
        if (isNull()) {
            return "";
        } else if (isLong()) {
            return String.valueOf(valueLong);
        } else if (isFloat()) {
            // Floats are formatted with the pattern "#.##", built by FormatUtils.
            return FormatUtils.createFormat("#.##").format(valueFloat);
        } else {
            return valueString;
        }
    }
}
