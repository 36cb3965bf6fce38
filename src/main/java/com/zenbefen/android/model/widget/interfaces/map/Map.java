/*
 * Map widget that keeps a list of labeled points fed by device messages, plus the map display
 * options. setValue either clears the list on clr or parses a four-part message into a Point,
 * which replaces any equal entry and goes to the end of the list. copy carries over the options
 * and center coordinates but not the points.
 */
package com.zenbefen.android.model.widget.interfaces.map;

import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.util.NumberParser;

import java.util.ArrayList;

public class Map extends OnePinWidget {

    /**
     * Transient, so Gson skips it and the points exist only in memory.
     */
    public final transient ArrayList<Point> points = new ArrayList<>();
    public boolean isSatelliteMode;
    public boolean isPinToLatestPoint;
    public boolean isMyLocationSupported;
    public float lat;
    public float lon;

    public Map() {
        super(WidgetType.MAP);
        setWidth(8);
        setHeight(5);

        this.isMyLocationSupported = true;
        this.isPinToLatestPoint = false;
        this.isSatelliteMode = false;
    }

    @Override
    public void copy(Widget another) {
        super.copy(another);
        if (another instanceof Map) {
            Map that = (Map) another;
            this.isSatelliteMode = that.isSatelliteMode;
            this.isPinToLatestPoint = that.isPinToLatestPoint;
            this.isMyLocationSupported = that.isMyLocationSupported;
            this.lat = that.lat;
            this.lon = that.lon;
        }
    }

    @Override
    public void setValue(int targetId, PinType pinType, int pinIndex, String value, boolean compatible) {
        if ("clr".equals(value)) {
            points.clear();
            setValue(null);
        } else {
            String[] parts = HardwareMessage.split(value);
            // Messages with any other part count are dropped without changing the list or the
            // value.
            if (parts.length == 4) {
                // A first part parsed as -1, the fallback given here, makes the whole message
                // ignored.
                int pointId = NumberParser.parseInt(parts[0], -1);
                if (pointId > -1) {
                    Point point = new Point(pointId);
                    point.lat = NumberParser.parseFloat(parts[1]);
                    point.lon = NumberParser.parseFloat(parts[2]);
                    point.label = parts[3];

                    //removing if there is data for this point id
                    points.remove(point);
                    points.add(point);
                    // The raw message is kept as the widget value, while clr resets it to null.
                    setValue(value);
                }
            }
        }
    }
}
