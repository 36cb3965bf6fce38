/*
 * Builds ERASE_REPORTS_DATA actions whose body names what to erase: every device of a project, one
 * device, or chosen pins of one device. Instances are made only through the static factories and
 * the Parcel CREATOR, and the class sets nothing but the body, leaving parcelling to ServerAction.
 */
package com.zenbefen.android.model.protocol.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.ReportDataStream;

import java.util.Locale;

public class EraseReportsDataAction extends ServerAction {
    private EraseReportsDataAction(String body) {
        super(Action.ERASE_REPORTS_DATA);

        setBody(body);
    }


    public static EraseReportsDataAction newEraseAllDevicesDataAction(int projectId) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; project 7 gives
        // "7-*".
        return new EraseReportsDataAction(String.format(Locale.ENGLISH, "%d-*", projectId));
    }

    public static EraseReportsDataAction newEraseDeviceDataAction(int projectId, int deviceId, ReportDataStream... reportDataStreams) {
        // With no streams, the body is just the target pair, which selects the whole device.
        if (reportDataStreams.length == 0) {
            return new EraseReportsDataAction(HardwareMessage.createTargetPair(projectId, deviceId));
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (ReportDataStream dataStream : reportDataStreams) {
            // Streams with a null pinType are skipped and add no separator. Because the separator
            // depends on the builder's length, a skipped first stream leaves no leading '\0'. Two
            // streams with indices 1 and 4 give their type code, "1", '\0', their type code, "4".
            if (dataStream.pinType != null) {
                if (stringBuilder.length() > 0) { //adding '\0' separator
                    stringBuilder.append('\0');
                }

                stringBuilder.append(dataStream.pinType.code);
                stringBuilder.append(dataStream.pinIndex);
            }
        }

        // If every stream was skipped, an empty string is passed as the pin part.
        return new EraseReportsDataAction(HardwareMessage.create(HardwareMessage.createTargetPair(projectId, deviceId),
                stringBuilder.toString()));
    }

    private EraseReportsDataAction(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    //@formatter:off
    public static final Parcelable.Creator<EraseReportsDataAction> CREATOR = new Parcelable.Creator<EraseReportsDataAction>() {
        @Override
        public EraseReportsDataAction createFromParcel(Parcel in) {
            return new EraseReportsDataAction(in);
        }
        @Override
        public EraseReportsDataAction[] newArray(int size) {
            return new EraseReportsDataAction[size];
        }
    };
    //@formatter:on

}
