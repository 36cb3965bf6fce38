/*
 * Configures a location trigger: a centre point, a radius (default 500) and a triggerOnEnter flag
 * that starts true. Latitude 100 and longitude 200 lie outside the valid ±90 and ±180 ranges, so
 * they act as "not set" markers. isNotSetuped checks those markers together with a non-positive
 * radius. Static helpers build and parse the "projectId-triggerId" request id. isChanged compares
 * only the flag before deferring to the parent.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.Locale;

public final class GPSTrigger extends ColorOnePinWidget {

    public static final float NO_LATITUDE = 100.0f;
    public static final float NO_LONGITUDE = 200.0f;

    private static final int DEFAULT_RADIUS = 500;

    private boolean triggerOnEnter;
    private float triggerLat;
    private float triggerLon;
    private int triggerRadius;

    /**
     * For example, (12, 3) gives "12-3". Locale.ENGLISH keeps the digits ASCII so parseRequestId
     * can parse them.
     */
    public static String getRequestId(int projectId, int triggerId) {
        return String.format(Locale.ENGLISH, "%d-%d", projectId, triggerId);
    }

    //projectId, triggerId
    public static int[] parseRequestId(String id) {
        // A negative number in either part adds an extra piece, so "-5-3" splits into three parts
        // and is rejected. Exactly two parts are required.
        String[] splits = id.split("-");
        if (splits.length != 2) {
            return null;
        }
        int projectId  = NumberParser.parseInt(splits[0], -1);
        int triggerId  = NumberParser.parseInt(splits[1], -1);
        // -1 is the default passed to the parser, so text in either part that does not parse makes
        // the whole id return null.
        if (projectId == -1 || triggerId == -1) {
            return null;
        }
        return new int[] { projectId, triggerId };
    }

    public GPSTrigger() {
        super(WidgetType.GPS_TRIGGER);

        this.triggerOnEnter = true;
        this.triggerLat = NO_LATITUDE;
        this.triggerLon = NO_LONGITUDE;
        this.triggerRadius = DEFAULT_RADIUS;

        setWidth(2);
        setHeight(1);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof GPSTrigger) {
            this.triggerOnEnter = ((GPSTrigger) widget).isTriggerOnEnter();
            this.triggerLat = ((GPSTrigger) widget).getTriggerLat();
            this.triggerLon = ((GPSTrigger) widget).getTriggerLon();
            this.triggerRadius = ((GPSTrigger) widget).getTriggerRadius();
        }
    }

    @Override
    public boolean isChanged(Project project) {
        // Only the flag is compared with its default here. A new position or radius alone falls
        // through to the parent's check.
        if (!triggerOnEnter) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isTriggerOnEnter() {
        return triggerOnEnter;
    }

    public void setIsTriggerOnEnter(boolean triggerOnEnter) {
        this.triggerOnEnter = triggerOnEnter;
    }

    public boolean isNotSetuped() {
        // The int radius is promoted to float for the comparison, so a radius of 0 or less counts
        // as unset. Either coordinate left at its marker value does too.
        return Float.compare(triggerLat, NO_LATITUDE) == 0
                || Float.compare(triggerLon, NO_LONGITUDE) == 0
                || Float.compare(triggerRadius, 0) <= 0;
    }

    public int getTriggerRadius() {
        return triggerRadius;
    }

    public void setTriggerRadius(int triggerRadius) {
        this.triggerRadius = triggerRadius;
    }

    public float getTriggerLat() {
        return triggerLat;
    }

    public void setTriggerLat(float triggerLat) {
        this.triggerLat = triggerLat;
    }

    public float getTriggerLon() {
        return triggerLon;
    }

    public void setTriggerLon(float triggerLon) {
        this.triggerLon = triggerLon;
    }

}
