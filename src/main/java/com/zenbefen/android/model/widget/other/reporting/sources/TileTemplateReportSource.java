/*
 * Report source tied to one tile template id plus an optional array of device ids. Identity is the
 * template id alone: equals and hashCode ignore the device ids. The static find looks a source up
 * by template id in any list of sources. Copying clones the id array, and parceling writes the
 * parent's fields, then the template id, then the ids.
 */
package com.zenbefen.android.model.widget.other.reporting.sources;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.widget.other.reporting.ReportSource;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class TileTemplateReportSource extends ReportSource {

    private int templateId;
    private int[] deviceIds;

    public TileTemplateReportSource() {
        super(Type.TILE_TEMPLATE);
    }

    /**
     * The device id array stays null until setDeviceIds is called.
     */
    public TileTemplateReportSource(int templateId) {
        super(Type.TILE_TEMPLATE);
        this.templateId = templateId;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public int[] getDeviceIds() {
        return deviceIds;
    }

    @Override
    public void setDeviceIds(int[] deviceIds) {
        // Stores the caller's array itself; later edits to that array show through getDeviceIds.
        this.deviceIds = deviceIds;
    }

    public TileTemplateReportSource(TileTemplateReportSource source) {
        super(source);
        this.templateId = source.templateId;
        // Cloned so the copy's device ids are independent of the source's; a null array stays
        // null.
        this.deviceIds = ArrayUtils.clone(source.deviceIds);
    }

    public static TileTemplateReportSource find(List<ReportSource> reportSources, int id) {
        for (ReportSource reportSource : reportSources) {
            // Uses instanceof rather than the type tag, and returns the first source whose
            // template id matches, or null.
            if (reportSource instanceof TileTemplateReportSource) {
                TileTemplateReportSource tileTemplateReportSource = ((TileTemplateReportSource) reportSource);
                if (id == tileTemplateReportSource.getTemplateId()) {
                    return tileTemplateReportSource;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means a subclass instance never equals a plain one even with the
        // same template id.
        if (o == null || getClass() != o.getClass()) return false;

        TileTemplateReportSource that = (TileTemplateReportSource) o;

        // Two sources for the same template but different device ids are equal, so in sets or
        // lookups they count as one.
        return templateId == that.templateId;
    }

    @Override
    public int hashCode() {
        return templateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.templateId);
        // Field order here must match the Parcel constructor: parent fields, template id, then the
        // device id array.
        dest.writeIntArray(this.deviceIds);
    }

    private TileTemplateReportSource(Parcel in) {
        super(in);
        this.templateId = in.readInt();
        this.deviceIds = in.createIntArray();
    }

    public static final Parcelable.Creator<TileTemplateReportSource> CREATOR = new Parcelable.Creator<TileTemplateReportSource>() {
        @Override
        public TileTemplateReportSource createFromParcel(Parcel source) {
            return new TileTemplateReportSource(source);
        }

        @Override
        public TileTemplateReportSource[] newArray(int size) {
            return new TileTemplateReportSource[size];
        }
    };

}
