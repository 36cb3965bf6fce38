/*
 * Keeps Android hardware sensors registered for as long as sensor widgets in loaded projects need
 * them, and forwards their readings to the CommunicationHandler as widget values. registerSensors
 * and removeProject count widgets per Sensor.TYPE_* code in listenerCounts, registering the
 * listener on the first widget of a type and unregistering it when the count reaches zero, while
 * sensors remembers which Sensor objects are registered. One shared listener receives every
 * reading, maps the sensor type back to a WidgetType, formats the value as a string and posts it
 * with postWidgetValue.
 */
package com.zenbefen.android.communication;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.WidgetList;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.Widget;

/**
 * This class is needed for "sensors" widgets controlling.
 */
public final class SensorWidgetController {

    /**
     * Both maps are keyed by Sensor.TYPE_* codes; a key stays in sensors only while its listener
     * is registered.
     */
    private final SparseArray<Sensor> sensors = new SparseArray<>();
    private final SparseIntArray listenerCounts = new SparseIntArray();

    private final SensorManager sensorManager;
    private final CommunicationHandler handler;

    SensorWidgetController(Context context, CommunicationHandler handler) {
        //noinspection ResourceType
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.handler = handler;
    }

    /**
     * Maps a sensor widget type to its Sensor.TYPE_* code, or to -1 for any other type so callers
     * can skip it; widgetTypeOf is its exact inverse over the same seven pairs.
     */
    private static int sensorTypeOf(WidgetType widgetType) {
        switch (widgetType) {
            case ACCELEROMETER:
                return Sensor.TYPE_ACCELEROMETER;
            case GRAVITY:
                return Sensor.TYPE_GRAVITY;
            case BAROMETER:
                return Sensor.TYPE_PRESSURE;
            case HUMIDITY:
                return Sensor.TYPE_RELATIVE_HUMIDITY;
            case LIGHT:
                return Sensor.TYPE_LIGHT;
            case PROXIMITY:
                return Sensor.TYPE_PROXIMITY;
            case TEMPERATURE:
                return Sensor.TYPE_AMBIENT_TEMPERATURE;
        }

        return -1;
    }

    private static WidgetType widgetTypeOf(int sensorType) {
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                return WidgetType.ACCELEROMETER;
            case Sensor.TYPE_GRAVITY:
                return WidgetType.GRAVITY;
            case Sensor.TYPE_PRESSURE:
                return WidgetType.BAROMETER;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                return WidgetType.HUMIDITY;
            case Sensor.TYPE_LIGHT:
                return WidgetType.LIGHT;
            case Sensor.TYPE_PROXIMITY:
                return WidgetType.PROXIMITY;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                return WidgetType.TEMPERATURE;
        }

        return null;
    }

    public void addProject(Project project) {
        registerSensors(project, project.getWidgets());
    }

    public void registerSensors(Project project, WidgetList widgetList) {
        if (sensorManager == null) {
            return;
        }

        Widget[] sensorWidgets = widgetList.getWidgetsByGroup(WidgetGroup.SENSORS);

        //for each widget
        for (Widget widget : sensorWidgets) {
            WidgetType widgetType = widget.getType();

            int sensorType = sensorTypeOf(widgetType);
            if (sensorType == -1) {
                continue;
            }

            // Only the first widget of a type registers a listener; later widgets of that type
            // reuse the stored Sensor.
            Sensor sensor = sensors.get(sensorType);
            if (sensor == null) {
                sensor = registerSensor(sensorType);
                if (sensor != null) {
                    sensors.put(sensorType, sensor);
                }
            }

            // Counted only when the device has that sensor, so removeProject, which skips types
            // missing from sensors, never decrements a type that was not counted. Example: two
            // LIGHT widgets leave a count of 2.
            if (sensor != null) {
                int count = listenerCounts.get(sensorType, 0);
                count++;
                listenerCounts.put(sensorType, count);
            }
        }
    }

    public void removeProject(Project project) {
        if (sensorManager == null) {
            return;
        }

        Widget[] sensorWidgets = project.getWidgetsByGroup(WidgetGroup.SENSORS);

        //for each widget
        for (Widget widget : sensorWidgets) {
            WidgetType widgetType = widget.getType();

            int sensorType = sensorTypeOf(widgetType);
            if (sensorType == -1) {
                continue;
            }

            Sensor sensor = sensors.get(sensorType);
            if (sensor != null) {
                int count = listenerCounts.get(sensorType, 0);
                count--;
                // The stored count is floored at 0, but the unregister check uses the raw count.
                // Example: a count of 2 becomes 1 and the sensor stays registered; a count of 1
                // becomes 0, the listener is unregistered and the Sensor forgotten, so the next
                // registerSensors registers it afresh.
                listenerCounts.put(sensorType, Math.max(count, 0));
                if (count <= 0) {
                    sensorManager.unregisterListener(sensorListener, sensor);
                    sensors.remove(sensorType);
                }
            }
        }
    }

    public void removeAll() {
        if (sensorManager == null) {
            return;
        }

        // Unregisters each stored sensor, then clears both maps so later registrations start from
        // zero.
        for (int i = 0, size = sensors.size(); i < size; i++) {
            Sensor sensor = sensors.valueAt(i);
            if (sensor != null) {
                sensorManager.unregisterListener(sensorListener, sensor);
            }
        }
        listenerCounts.clear();
        sensors.clear();
    }

    private Sensor registerSensor(int sensorType) {
        if (sensorManager == null) {
            return null;
        }

        // A device lacking this sensor type yields null, and the caller then neither stores nor
        // counts it.
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        if (sensor != null) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            return sensor;
        }
        return null;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;

            // A reading from a type outside the seven mapped ones yields null and is ignored.
            WidgetType widgetType = widgetTypeOf(sensor.getType());
            if (widgetType == null) {
                return;
            }

            float[] values = event.values;
            final String value;
            switch (widgetType) {
                case ACCELEROMETER:
                case GRAVITY: {
                    // Motion sensors send all three axis components, values[0] to values[2].
                    value = HardwareMessage.create(values[0], values[1], values[2]);
                    break;
                }
                case PROXIMITY: {
                    // Reported as a near/far flag: 1 when the reading is below half the maximum
                    // range, else 0. Example: a maximum range of 5.0 gives a threshold of 2.5, so
                    // 0.0 yields 1 and 5.0 yields 0; Float.compare orders NaN above every number,
                    // so a NaN reading yields 0.
                    float maxRange = sensor.getMaximumRange() / 2.0f;
                    value = Float.compare(values[0], maxRange) < 0 ? "1" : "0";
                    break;
                }
                default: {
                    // Other sensors report values[0] cast to int, which truncates toward zero:
                    // 1013.8 becomes 1013 and -2.7 becomes -2.
                    value = String.valueOf((int) values[0]);
                    break;
                }
            }

            // The value travels to the handler's thread, where it reaches
            // CommunicationService.updateWidgetValue.
            handler.postWidgetValue(widgetType, value);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
