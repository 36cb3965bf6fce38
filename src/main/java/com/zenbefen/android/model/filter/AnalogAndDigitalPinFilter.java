/*
 * Keeps every pin whose type is anything other than VIRTUAL. Matches go into a new list in input
 * order, and the list's capacity is preset to the array length so it never grows.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class AnalogAndDigitalPinFilter implements PinFilter {

    @Override
    public List<Pin> filter(Pin[] pins) {
        List<Pin> filteredPins = new ArrayList<>(pins.length);
        for (Pin p : pins) {
            if (p.getType() != PinType.VIRTUAL) {
                filteredPins.add(p);
            }
        }
        return filteredPins;
    }

}
