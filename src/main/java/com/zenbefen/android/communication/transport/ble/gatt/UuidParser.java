/*
 * Stateless static conversion: it checks the length, decodes a full 128-bit UUID directly, and
 * widens a 16- or 32-bit short UUID into the base UUID.
 */
package com.zenbefen.android.communication.transport.ble.gatt;

import android.os.ParcelUuid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Turns the UUID bytes of a BLE advertisement into a ParcelUuid. Advertisements carry 16-bit,
 * 32-bit or full 128-bit UUIDs, all little-endian; the short forms sit inside the Bluetooth base
 * UUID 00000000-0000-1000-8000-00805F9B34FB.
 */
final class UuidParser {

    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805F9B34FB");

    private UuidParser() {
    }

    /**
     * Throws IllegalArgumentException for a null array or a length other than 2, 4 or 16.
     */
    static ParcelUuid parseUuidFrom(byte[] uuidBytes) {
        if (uuidBytes == null) {
            throw new IllegalArgumentException("uuidBytes cannot be null");
        }
        int length = uuidBytes.length;
        if (length != 2 && length != 4 && length != 16) {
            throw new IllegalArgumentException("uuidBytes length invalid - " + length);
        }

        if (length == 16) {
            ByteBuffer buf = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            // The byte order is reversed end to end, so the first eight bytes form the low half of
            // the UUID and the last eight the high half.
            long lsb = buf.getLong(0);
            long msb = buf.getLong(8);
            return new ParcelUuid(new UUID(msb, lsb));
        }

        long shortUuid;
        if (length == 2) {
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
        } else {
            shortUuid = uuidBytes[0] & 0xFF;
            shortUuid += (uuidBytes[1] & 0xFF) << 8;
            shortUuid += (uuidBytes[2] & 0xFF) << 16;
            // The last byte is widened to long before the shift. As an int, a value of 0x80 or
            // more shifted by 24 would turn negative and sign-extend when added.
            shortUuid += ((long) (uuidBytes[3] & 0xFF)) << 24;
        }
        // Shifting by 32 puts the short UUID in the top 32 bits, where the base UUID has zeros, so
        // the addition only fills them. For example, bytes {0x34, 0x12} give 0x1234 and the UUID
        // 00001234-0000-1000-8000-00805F9B34FB.
        long msb = BASE_UUID.getMostSignificantBits() + (shortUuid << 32);
        long lsb = BASE_UUID.getLeastSignificantBits();
        return new ParcelUuid(new UUID(msb, lsb));
    }

}
