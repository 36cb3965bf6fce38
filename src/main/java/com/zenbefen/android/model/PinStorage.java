/*
 * A plain HashMap from pin key to text value. It adds no behaviour of its own and only gives the
 * map a named type.
 */
package com.zenbefen.android.model;

import java.util.HashMap;

/**
 * Last known pin values of the profile, keyed by the pins-storage key ("pid-did-v5", see
 * UserProfile.getPinsStorageKey), values kept as text. Read from the profile JSON by
 * GsonFactory.PinStorageAdapter.
 */
public class PinStorage extends HashMap<String, String> {

    public PinStorage() {
        super();
    }

}
