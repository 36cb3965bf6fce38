/*
 * Wheel of strings, each shown as it is; callers add the items.
 */
package com.zenbefen.android.widget.pickers;

import com.zenbefen.android.widget.wheel.WheelAdapter;

public class StringWheel extends WheelAdapter<String> {

    public StringWheel() {
        super(new Formatter<String>() {
            @Override
            public String format(String type) {
                return type;
            }
        });
    }
}
