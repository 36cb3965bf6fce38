/*
 * Report source that holds a plain array of device ids and carries it through copying and Android
 * parceling. The copy constructor clones the array, but the getter and setter share the stored
 * array with the caller.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceReportSource extends ReportSource {

    private int[] deviceIds;

    public DeviceReportSource() {
        super(Type.DEVICE);
    }

    public DeviceReportSource(DeviceReportSource source) {
        super(source);
        // ArrayUtils.clone returns null for a null array, so copying a source with no ids stays
        // null.
        this.deviceIds = ArrayUtils.clone(source.deviceIds);
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }

    @Override
    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields; the Parcel constructor reads in the same order, and a
        // null array is written so that createIntArray reads it back as null.
        dest.writeIntArray(this.deviceIds);
    }

    private DeviceReportSource(Parcel in) {
        super(in);
        this.deviceIds = in.createIntArray();
    }

    public static final Parcelable.Creator<DeviceReportSource> CREATOR = new Parcelable.Creator<DeviceReportSource>() {
        @Override
        public DeviceReportSource createFromParcel(Parcel source) {
            return new DeviceReportSource(source);
        }

        @Override
        public DeviceReportSource[] newArray(int size) {
            return new DeviceReportSource[size];
        }
    };

}
