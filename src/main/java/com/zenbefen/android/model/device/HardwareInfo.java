/*
 * Holds a device's self-reported hardware details. copy lets an existing instance take a newer
 * report in place, so every holder of the reference sees the new values.
 */
package com.zenbefen.android.model.device;

/**
 * What the device reported about itself when it last connected: firmware and library versions,
 * board type and build, plus the heartbeat interval in seconds. Sent by the server inside the
 * device JSON ("hardwareInfo").
 */
public class HardwareInfo {

    private String version;
    private String libraryVersion;
    private String boardType;
    private String build;
    /**
     * Stays 0 until a value is set.
     */
    private int heartbeatInterval;

    public HardwareInfo() {
    }

    /**
     * Takes over every field of another report, so an existing instance can be kept and updated.
     */
    public void copy(HardwareInfo other) {
        // A null report is ignored and keeps the current values, rather than clearing them.
        if (other == null) {
            return;
        }
        // Every field is overwritten, nulls included, so a field missing from the new report
        // becomes null here.
        this.version = other.version;
        this.libraryVersion = other.libraryVersion;
        this.boardType = other.boardType;
        this.build = other.build;
        this.heartbeatInterval = other.heartbeatInterval;
    }

    @Override
    public String toString() {
        return "HardwareInfo{version='" + version + "', libraryVersion='" + libraryVersion
                + "', boardType='" + boardType + "', build='" + build
                + "', heartbeatInterval=" + heartbeatInterval + '}';
    }

}
