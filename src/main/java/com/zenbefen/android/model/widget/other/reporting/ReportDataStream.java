/*
 * One selectable data stream of a report source, identified by pin index and pin type. It can be
 * copied, parcelled and compared; equality and hashing use only index and type, so label and
 * selection state don't affect lookups in sets or maps. getName builds a display name when no
 * label is set.
 */
package com.zenbefen.android.model.widget.other.reporting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenbefen.android.model.enums.PinType;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportDataStream implements Parcelable {

    private final static String DEFAULT_LABEL = "Stream";

    /**
     * Gson reads and writes this field under the JSON name pin.
     */
    @SerializedName("pin")
    public int pinIndex;

    public PinType pinType;

    public String label;

    public boolean isSelected;

    public ReportDataStream() {
        // -1 marks no pin yet; isPinEmpty reports true for it.
        pinIndex = -1;
    }

    public ReportDataStream(int pinIndex, PinType pinType, String label) {
        this.pinIndex = pinIndex;
        this.pinType = pinType;
        this.label = label;
    }

    public ReportDataStream(ReportDataStream other) {
        this.pinIndex = other.pinIndex;
        this.pinType = other.pinType;
        this.label = other.label;
        this.isSelected = other.isSelected;
    }

    public String getName() {
        // Fallback names: a null type with index 3 gives Stream 3, and a type whose code is 'V'
        // with index 3 gives V3; Locale.ENGLISH keeps the digits Western.
        if (!TextUtils.isEmpty(this.label)) {
            return this.label;
        }
        if (pinType == null) {
            return String.format(Locale.ENGLISH, "%s %d", DEFAULT_LABEL, pinIndex);
        } else {
            return String.format(Locale.ENGLISH, "%c%d", pinType.code, pinIndex);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReportDataStream that = (ReportDataStream) o;

        if (pinIndex != that.pinIndex) return false;

        // Enum constants compare by identity, so == is enough, and null equals null.
        return pinType == that.pinType;
    }

    public boolean isPinEmpty() {
        return (pinIndex < 0) || (pinType == null);
    }

    @Override
    public int hashCode() {
        // 31 * pinIndex plus the type hash, or 0 for a null type, covering exactly the fields
        // equals checks.
        int result = pinIndex;
        result = 31 * result + (pinType != null ? pinType.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor: index, type ordinal or -1, label,
        // selection byte.
        dest.writeInt(this.pinIndex);
        dest.writeInt(this.pinType == null ? -1 : this.pinType.ordinal());
        dest.writeString(this.label);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    private ReportDataStream(Parcel in) {
        this.pinIndex = in.readInt();
        int tmpPinType = in.readInt();
        this.pinType = tmpPinType == -1 ? null : PinType.values()[tmpPinType];
        this.label = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<ReportDataStream> CREATOR = new Creator<ReportDataStream>() {
        @Override
        public ReportDataStream createFromParcel(Parcel source) {
            return new ReportDataStream(source);
        }

        @Override
        public ReportDataStream[] newArray(int size) {
            return new ReportDataStream[size];
        }
    };

    public static ArrayList<ReportDataStream> copy(List<ReportDataStream> pins) {
        // Each element goes through the copy constructor, so the new list's streams can change
        // without touching the originals.
        ArrayList<ReportDataStream> result = new ArrayList<>(pins.size());
        for (ReportDataStream pin : pins) {
            result.add(new ReportDataStream(pin));
        }
        return result;
    }

}
