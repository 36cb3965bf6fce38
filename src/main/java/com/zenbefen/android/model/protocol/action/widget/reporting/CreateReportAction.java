/*
 * Builds the request that tells the server a Report was created, sending the whole report
 * serialized to JSON. The constructor stores the report id in the ReportAction base and puts the
 * message id and the JSON text into the HardwareMessage body; the report object itself is not
 * kept. Parcelling adds nothing beyond the base class, which carries the report id.
 */
package com.zenbefen.android.model.protocol.action.widget.reporting;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.protocol.Action;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.other.reporting.Report;
import com.zenbefen.android.util.GsonFactory;

/**
 * Action used to tell server about new {@link Report} creation.
 *
 */
public class CreateReportAction extends ReportAction {

    public CreateReportAction(int messageId, Report report) {
        // report must not be null, since its id is read before serialization.
        super(messageId, Action.CREATE_REPORT, report.getId());
        // The JSON is produced at construction time, so later changes to the report do not reach
        // this body.
        setBody(HardwareMessage.create(messageId,GsonFactory.getGson().toJson(report)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Parcelling part

    private CreateReportAction(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<CreateReportAction> CREATOR =
            new Parcelable.Creator<CreateReportAction>() {

                @Override
                public CreateReportAction createFromParcel(Parcel source) {
                    return new CreateReportAction(source);
                }

                @Override
                public CreateReportAction[] newArray(int size) {
                    return new CreateReportAction[size];
                }
            };
}
