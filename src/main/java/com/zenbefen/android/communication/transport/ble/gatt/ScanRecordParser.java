/*
 * Turns raw advertisement bytes into service UUIDs, local name, flags, transmit power, service
 * data and manufacturer data. parse walks the record as length-type-value fields, slicing values
 * with parseUuids and copyBytes, and returns a holder with final fields. Any exception during the
 * walk, such as a field running past the array, makes it return null instead. BleScanner reads
 * only the UUIDs and the name; the other values appear only in toString.
 */
package com.zenbefen.android.communication.transport.ble.gatt;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helper class for parsing the scan record of Bluetooth LE advertisement packets.
 */
final class ScanRecordParser {

    /**
     * A list of service UUIDs within advertisement that are used to identify the bluetooth LE
     * device.
     */
    private final List<ParcelUuid> serviceUuids;
    /**
     * Manufacturer specific data.
     */
    private final SparseArray<byte[]> manufacturerData;
    /**
     * Service data within advertisement.
     */
    private final Map<ParcelUuid, byte[]> serviceData;
    private final String deviceName;

    private final byte[] rawBytes;
    /*
     * Flags of the advertising data.
     */
    private final int advertiseFlags;
    /*
     * Transmission power level(in dB).
     */
    private final int txPowerLevel;

    private ScanRecordParser(List<ParcelUuid> serviceUuids,
                             SparseArray<byte[]> manufacturerData,
                             Map<ParcelUuid, byte[]> serviceData,
                             int advertiseFlags, int txPowerLevel,
                             String localName, byte[] rawBytes) {
        this.serviceUuids = serviceUuids;
        this.manufacturerData = manufacturerData;
        this.serviceData = serviceData;
        this.deviceName = localName;
        this.advertiseFlags = advertiseFlags;
        this.txPowerLevel = txPowerLevel;
        this.rawBytes = rawBytes;
    }

    /**
     * Parse scan record bytes.
     * <p>
     * The format is defined in Bluetooth 4.1 specification, Volume 3, Part C, Section 8.
     * <p>
     * All numerical multi-byte entities and values use little-endian byte order.
     *
     * @param scanRecord The scan record of Bluetooth LE advertisement and/or scan response.
     */
    static ScanRecordParser parse(byte[] scanRecord) {
        // A null record gives null. An empty array skips the loop and gives a holder with null
        // UUIDs and the default values.
        if (scanRecord == null) {
            return null;
        }

        int currentPos = 0;
        // -1 and Integer.MIN_VALUE mark flags and transmit power that the record does not contain.
        int advertiseFlag = -1;
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        SparseArray<byte[]> manufacturerData = new SparseArray<>();
        Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
        int txPowerLevel = Integer.MIN_VALUE;
        String localName = null;

        try {
            while (currentPos < scanRecord.length) {
                // length is unsigned int.
                int length = scanRecord[currentPos++] & 0xFF;
                // A zero length byte ends the walk, so trailing zero bytes are not read as fields.
                if (length == 0) {
                    break;
                }
                // Note the length includes the length of the field type itself.
                int dataLength = length - 1;
                // fieldType is unsigned int.
                int fieldType = scanRecord[currentPos++] & 0xFF;
                // Each case reads from currentPos, the first value byte, and the position moves by
                // dataLength only after the switch. Example: bytes 03 03 xx yy give length 3,
                // dataLength 2 and type 3, so one 16-bit UUID comes from xx yy and the next field
                // starts four bytes later.
                switch (fieldType) {
                    case 1: // flags
                        advertiseFlag = scanRecord[currentPos] & 0xFF;
                        break;
                    case 2: // 16-bit service uuids
                    case 3:
                        parseUuids(scanRecord, currentPos, dataLength, 2, serviceUuids);
                        break;
                    case 4: // 32-bit service uuids
                    case 5:
                        parseUuids(scanRecord, currentPos, dataLength, 4, serviceUuids);
                        break;
                    case 6: // 128-bit service uuids
                    case 7:
                        parseUuids(scanRecord, currentPos, dataLength, 16, serviceUuids);
                        break;
                    case 8: // local name
                    case 9:
                        localName = new String(copyBytes(scanRecord, currentPos, dataLength));
                        break;
                    case 22: // service data
                        // The first two value bytes are a 16-bit UUID, and the remaining
                        // dataLength - 2 bytes are its data.
                        byte[] uuidBytes = copyBytes(scanRecord, currentPos, 2);
                        byte[] serviceDataBytes = copyBytes(scanRecord, currentPos + 2,
                                dataLength - 2);
                        serviceData.put(UuidParser.parseUuidFrom(uuidBytes), serviceDataBytes);
                        break;
                    case 10: // tx power level
                        // The byte is kept signed, so 0xF4 gives -12.
                        txPowerLevel = scanRecord[currentPos];
                        break;
                    case 255: // manufacturer specific data
                        // The id is little-endian: bytes 0x34 0x12 give 0x1234. The following
                        // dataLength - 2 bytes are the payload.
                        int manufacturerId = ((scanRecord[currentPos + 1] & 0xFF) << 8) +
                                (scanRecord[currentPos] & 0xFF);
                        byte[] manufacturerDataBytes = copyBytes(scanRecord, currentPos + 2, dataLength - 2);
                        manufacturerData.put(manufacturerId, manufacturerDataBytes);
                        break;
                    default:
                        // Just ignore, we don't handle such data type.
                        break;
                }
                currentPos += dataLength;
            }

            // An empty list becomes null; BleScanner accepts a device either way.
            if (serviceUuids.isEmpty()) {
                serviceUuids = null;
            }
            return new ScanRecordParser(serviceUuids, manufacturerData, serviceData,
                    advertiseFlag, txPowerLevel, localName, scanRecord);
        } catch (Exception e) {
            return null;
        }
    }

    // Parse service UUIDs.
    private static void parseUuids(byte[] advData, int currentPos, int dataLength, int uuidLength,
                                   List<ParcelUuid> serviceUuids) {
        // Walks the value in uuidLength steps, so dataLength 4 with uuidLength 2 yields two UUIDs.
        while (dataLength > 0) {
            byte[] uuidBytes = copyBytes(advData, currentPos, uuidLength);
            serviceUuids.add(UuidParser.parseUuidFrom(uuidBytes));
            dataLength -= uuidLength;
            currentPos += uuidLength;
        }
    }

    // Helper method to extract bytes from byte array.
    private static byte[] copyBytes(byte[] data, int start, int length) {
        // Throws on a negative length or a range past the end, and parse catches that.
        byte[] bytes = new byte[length];
        System.arraycopy(data, start, bytes, 0, length);
        return bytes;
    }

    /**
     * Formats keys with their byte arrays for toString; null and empty inputs get fixed text.
     */
    private static String sparseToString(SparseArray<byte[]> data) {
        if (data == null) {
            return "null";
        } else if (data.size() == 0) {
            return "{}";
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        for (int i = 0; i < data.size(); i++) {
            buffer.append(data.keyAt(i)).append("=").append(
                    Arrays.toString(data.valueAt(i)));
        }

        buffer.append('}');
        return buffer.toString();
    }

    private static <T> String mapToString(Map<T, byte[]> data) {
        if (data == null) {
            return "null";
        } else if (data.isEmpty()) {
            return "{}";
        }

        final StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        final Iterator<Map.Entry<T, byte[]>> entries = data.entrySet().iterator();
        while (entries.hasNext()) {
            final Map.Entry<T, byte[]> entry = entries.next();
            final T key = entry.getKey();
            buffer.append(key).append("=").append(Arrays.toString(data.get(key)));
            if (entries.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }

    /**
     * Null when the record listed no service UUIDs.
     */
    List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public String toString() {
        return "ScanRecordCompay [mAdvertiseFlags=" + advertiseFlags
                + ", mServiceUuids=" + serviceUuids
                + ", mManufacturerSpecificData="
                + sparseToString(manufacturerData)
                + ", mServiceData=" + mapToString(serviceData)
                + ", mTxPowerLevel=" + txPowerLevel
                + ", mDeviceName=" + deviceName + "]";
    }

}
