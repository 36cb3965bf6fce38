/*
 * Keeps pins that are VIRTUAL or whose isPWM() is true, in input order. Each array element is
 * tested once, so a pin meeting both tests appears once.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class VirtualAndPwmPinFilter implements PinFilter {

    @Override
    public List<Pin> filter(Pin[] pins) {
        List<Pin> filteredPins = new ArrayList<>(pins.length);
        for (Pin p : pins) {
            if (p.getType() == PinType.VIRTUAL || p.isPWM()) {
                filteredPins.add(p);
            }
        }

        return filteredPins;
    }

}
