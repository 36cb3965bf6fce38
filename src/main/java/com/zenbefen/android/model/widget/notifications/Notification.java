/*
 * Push notification widget holding a priority, an offline alert switch with its ignore period, and
 * a sound URI. copy duplicates these from another Notification, and prepareForExport drops the
 * sound URI. isChanged reports a change when the offline alert is on or the priority is not
 * normal, before deferring to the parent.
 */
package com.zenbefen.android.model.widget.notifications;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.NotificationPriority;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorNoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Notification extends ColorNoPinWidget {

    private NotificationPriority priority = NotificationPriority.normal;
    private boolean notifyWhenOffline = false;
    /**
     * Read and copied alongside notifyWhenOffline but not checked by isChanged.
     */
    private int notifyWhenOfflineIgnorePeriod;
    private String soundUri;

    public Notification() {
        super(WidgetType.NOTIFICATION);
        setWidth(2);
        setHeight(1);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // Only the sound URI is cleared; priority and offline settings stay in the export.
        this.soundUri = null;
    }

    @Override
    public void copy(Widget another) {
        super.copy(another);
        if (another instanceof Notification) {
            Notification that = (Notification) another;
            this.priority = that.priority;
            this.notifyWhenOffline = that.notifyWhenOffline;
            this.notifyWhenOfflineIgnorePeriod = that.notifyWhenOfflineIgnorePeriod;
            this.soundUri = that.soundUri;
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // For example, priority normal with notifyWhenOffline false falls through to the parent
        // check; a set ignore period or sound URI alone does not count as a change.
        if (notifyWhenOffline || priority != NotificationPriority.normal) {
            return true;
        }
        return super.isChanged(project);
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundUri(String soundUri) {
        this.soundUri = soundUri;
    }

    public int getNotifyWhenOfflineIgnorePeriod() {
        return notifyWhenOfflineIgnorePeriod;
    }

    public void setNotifyWhenOfflineIgnorePeriod(int notifyWhenOfflineIgnorePeriod) {
        this.notifyWhenOfflineIgnorePeriod = notifyWhenOfflineIgnorePeriod;
    }

    public boolean isNotifyWhenOffline() {
        return notifyWhenOffline;
    }

    public void setNotifyWhenOffline(boolean notifyWhenOffline) {
        this.notifyWhenOffline = notifyWhenOffline;
    }

    public NotificationPriority getPriority() {
        return priority;
    }

    public void setPriority(NotificationPriority priority) {
        this.priority = priority;
    }
}
