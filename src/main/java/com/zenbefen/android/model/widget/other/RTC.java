/*
 * Pinless colour widget of type RTC that records a time-zone ID, starting from the device default
 * when it is constructed. refresh adopts the device zone when it differs, checkAndFix fills in a
 * null or empty name, and isChanged reports true while the name is null or differs from the device
 * zone.
 */
package com.zenbefen.android.model.widget.other;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.RefreshableWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.TimeZone;

public final class RTC extends ColorNoPinWidget implements RefreshableWidget {

    private String tzName;

    public RTC() {
        super(WidgetType.RTC);
        setWidth(2);
        setHeight(1);
        this.tzName = TimeZone.getDefault().getID();
    }

    @Override
    public boolean refresh(User user, Project project) {
        // TextUtils.equals treats two nulls as equal, so a null tzName is replaced here whenever
        // the default ID is non-null, and the true result reports that update.
        if (!TextUtils.equals(TimeZone.getDefault().getID(), tzName)) {
            tzName = TimeZone.getDefault().getID();
            return true;
        }
        return false;
    }

    @Override
    public void copy(Widget src) {
        super.copy(src);
        if (src instanceof RTC) {
            tzName = ((RTC) src).tzName;
        }
    }

    @Override
    public boolean checkAndFix() {
        // TextUtils.isEmpty catches both null and a zero-length name.
        if (TextUtils.isEmpty(tzName)) {
            this.tzName = TimeZone.getDefault().getID();
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged(Project project) {
        if (tzName == null) {
            return true;
        }

        TimeZone tz = TimeZone.getDefault();
        if (!TextUtils.equals(tzName, tz.getID())) {
            return true;
        }

        return super.isChanged(project);
    }

    public String getTzName() {
        return tzName;
    }

    public void setTzName(String tzName) {
        this.tzName = tzName;
    }

}
