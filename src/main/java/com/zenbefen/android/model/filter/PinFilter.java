/*
 * Maps a pin array to the pins kept; every implementation is Serializable.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.io.Serializable;
import java.util.List;

public interface PinFilter extends Serializable {

    List<Pin> filter(Pin[] pins);

}
