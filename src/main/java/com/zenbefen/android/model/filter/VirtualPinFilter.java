/*
 * Keeps only VIRTUAL pins, in input order, in a new list presized to the array length; an empty
 * array yields an empty list.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.ArrayList;
import java.util.List;

public final class VirtualPinFilter implements PinFilter {

    @Override
    public List<Pin> filter(Pin[] pins) {
        List<Pin> filteredPins = new ArrayList<>(pins.length);
        for (Pin p : pins) {
            if (p.getType() == PinType.VIRTUAL) {
                filteredPins.add(p);
            }
        }

        return filteredPins;
    }

}
