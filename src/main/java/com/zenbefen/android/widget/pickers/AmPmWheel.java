/*
 * Two-item wheel: true is shown as AM and comes first, then false as PM.
 */
package com.zenbefen.android.widget.pickers;

import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class AmPmWheel extends WheelAdapter<Boolean> {

    public AmPmWheel() {
        super(new Formatter<Boolean>() {
            @Override
            public String format(Boolean type) {
                if (type) {
                    return "AM";
                } else {
                    return "PM";
                }
            }
        });

        add(true);
        add(false);
    }

}
