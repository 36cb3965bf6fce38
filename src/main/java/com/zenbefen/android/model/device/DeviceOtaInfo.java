/*
 * Read-only holder of a device's OTA state. Its only behaviour is toString.
 */
package com.zenbefen.android.model.device;

/**
 * Over-the-air firmware update state of a device as the server sends it ("deviceOtaInfo"): who
 * started the update, when it started and finished, and the firmware build it installs.
 */
public class DeviceOtaInfo {

    private String otaStartedBy;
    /**
     * Both times stay 0 until a value is set, since Java defaults a long field to 0.
     */
    private long otaStartedAt;
    private long otaFinishedAt;
    private String firmwareBuild;

    public DeviceOtaInfo() {
    }

    @Override
    public String toString() {
        return "DeviceOtaInfo{otaStartedBy='" + otaStartedBy + "', otaStartedAt=" + otaStartedAt
                + ", otaFinishedAt=" + otaFinishedAt + ", firmwareBuild='" + firmwareBuild + "'}";
    }

}
