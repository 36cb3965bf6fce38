/*
 * Plain data holder that is filled from the board's JSON and copied through a Parcel. It has
 * getters only, and its three strings are written and read in one fixed order.
 */
package com.zenbefen.android.communication.transport.http.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contents of the device's /board_info.json while it serves its access point, e.g.
 * {"hardwareVersion":"1.0","vendor":"Acme","templateId":"TMPL1"}. Kept across screen restarts as a
 * parcel.
 */
public final class BoardInfo implements Parcelable {

    private String hardwareVersion;
    private String vendor;
    private String templateId;

    /**
     * Leaves all three fields null, which getHardwareVersion then reports as not from a supported
     * board.
     */
    public BoardInfo() {
    }

    private BoardInfo(Parcel in) {
        // The read order must match writeToParcel exactly: hardware version, vendor, then template
        // id. Swapping two lines would mix up the fields.
        hardwareVersion = in.readString();
        vendor = in.readString();
        templateId = in.readString();
    }

    /**
     * Empty or null means the answer did not come from a supported board.
     */
    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * Tile template the board was built for, or null.
     */
    public String getTemplateId() {
        return templateId;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hardwareVersion);
        dest.writeString(vendor);
        dest.writeString(templateId);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Parcelable.Creator<BoardInfo> CREATOR = new Parcelable.Creator<BoardInfo>() {
        @Override
        public BoardInfo createFromParcel(Parcel in) {
            return new BoardInfo(in);
        }

        @Override
        public BoardInfo[] newArray(int size) {
            return new BoardInfo[size];
        }
    };

}
