/*
 * Abstract report source: a type tag plus a list of data streams, with device ids supplied by
 * subclasses. copy and the copy constructor build independent copies, Parcel writing and reading
 * go type ordinal then typed stream list, and the nested Type enum maps string names and concrete
 * classes.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.other.reporting.sources.DeviceReportSource;
import com.zenbefen.android.model.widget.other.reporting.sources.TileTemplateReportSource;

import java.util.ArrayList;
import java.util.List;

public abstract class ReportSource implements Parcelable {

    private Type type;
    private ArrayList<ReportDataStream> reportDataStreams = new ArrayList<ReportDataStream>();

    public static ArrayList<ReportSource> copy(List<ReportSource> fromList) {
        ArrayList<ReportSource> result = new ArrayList<ReportSource>(fromList.size());
        for (ReportSource source : fromList) {
            // Dispatches on the concrete class; a source that is neither subclass is left out, so
            // the result can be shorter than the input.
            if (source instanceof TileTemplateReportSource) {
                result.add(new TileTemplateReportSource((TileTemplateReportSource) source));
            } else if (source instanceof DeviceReportSource) {
                result.add(new DeviceReportSource((DeviceReportSource) source));
            }
        }

        return result;
    }

    protected ReportSource(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        // Replaces the field-initialized list with the one read from the Parcel.
        this.reportDataStreams = in.createTypedArrayList(ReportDataStream.CREATOR);
    }

    protected ReportSource(Type type) {
        this.type = type;
    }

    public ReportSource(ReportSource other) {
        this.type = other.type;
        // Streams are copied one by one, so selection changes on the copy don't reach the other
        // source.
        this.reportDataStreams.addAll(ReportDataStream.copy(other.getDataStreams()));
    }

    public Type getType() {
        return type;
    }

    public abstract int[] getDeviceIds();

    public abstract void setDeviceIds(int[] deviceIds);

    public ArrayList<ReportDataStream> getDataStreams() {
        // Returns the live list, not a copy.
        return reportDataStreams;
    }

    public int getSelectedDataStreamsCount() {
        int result = 0;
        for (ReportDataStream pin : reportDataStreams) {
            if (pin.isSelected) {
                result++;
            }
        }
        return result;
    }

    /**
     * Returns the first stream matching both index and type, or null; a null pinType matches only
     * streams whose type is null.
     */
    public ReportDataStream find(int pinIndex, PinType pinType) {
        for (ReportDataStream pin : reportDataStreams) {
            if (pin.pinIndex == pinIndex && pin.pinType == pinType) {
                return pin;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeTypedList(this.reportDataStreams);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum Type {
        TILE_TEMPLATE, DEVICE;

        public static Type find(String typeStr) {
            // Only the exact string DEVICE maps to DEVICE; null or anything else yields
            // TILE_TEMPLATE.
            if (DEVICE.toString().equals(typeStr)) {
                return DEVICE;
            } else {
                return TILE_TEMPLATE;
            }
        }

        public Class<? extends ReportSource> getReportSourceClass() {
            // Any type other than DEVICE resolves to TileTemplateReportSource.
            switch (this) {
                case DEVICE:
                    return DeviceReportSource.class;
                default:
                    return TileTemplateReportSource.class;
            }
        }

    }

}
