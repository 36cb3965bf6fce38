/*
 * Passes all pins through as an Arrays.asList view of the array, which is fixed-size and writes
 * through to the caller's array.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.util.Arrays;
import java.util.List;

public final class AnyPinFilter implements PinFilter {

    @Override
    public List<Pin> filter(Pin[] pins) {
        return Arrays.asList(pins);
    }

}
