/*
 * Checks phone-sensor widgets using Robolectric's shadow SensorManager. Sensors are added before
 * the DashboardScreen opens, and then a built event is pushed to the registered listeners. The
 * test waits until the server holds the expected pin text, and the expected strings fix how each
 * reading is formatted. Vector readings are floats joined by NUL, scalar readings are whole
 * numbers, and proximity is 1 or 0.
 */
package com.zenbefen.android.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import cc.zenbefen.appexport.DashboardScreen;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.widget.sensors.TemperatureSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Phone-sensor widgets: a reading of the phone's sensor is written to the widget's pin and shown. */
@RunWith(RobolectricTestRunner.class)
public class SensorWidgetsTest {

    /**
     * Separator between the parts of a multi-value pin write.
     */
    private static final String SEP = "\0";

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.SENSOR_SERVICE);

    /**
     * Creates a sensor of the given type and adds it to the shadow manager. Tests call this before
     * opening the screen, so the sensor already exists when the screen starts.
     */
    private Sensor sensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors).addSensor(sensor);
        return sensor;
    }

    /**
     * Builds one event carrying the given values and delivers it to every listener registered for
     * this sensor.
     */
    private void send(Sensor sensor, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    @Test
    public void lightReadingIsWrittenToThePinAndShown() throws Exception {
        Sensor light = sensor(Sensor.TYPE_LIGHT);
        try (DashboardScreen screen = new DashboardScreen()) {
            send(light, 321.9f);
            // 321.9 is expected as "321", which means the fraction is cut off rather than rounded
            // (rounding would give "322").
            screen.waitForPin(27, "321");
            // The widget's value view then shows the same number. The check uses contains, so text
            // around the number does not fail it.
            screen.host.waitFor("shown", () -> ((TextView) screen.child(34, AppResources.IdRes.value))
                    .getText().toString().contains("321"));
        }
    }

    @Test
    public void eachSensorSendsItsOwnForm() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = sensor(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 0 counts as near and a reading of 5, the maximum
        // itself, counts as far.
        shadowOf(proximity).setMaximumRange(5f);
        Sensor temperature = sensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Sensor pressure = sensor(Sensor.TYPE_PRESSURE);
        Sensor humidity = sensor(Sensor.TYPE_RELATIVE_HUMIDITY);
        Sensor gravity = sensor(Sensor.TYPE_GRAVITY);
        try (DashboardScreen screen = new DashboardScreen()) {
            send(accelerometer, 0.5f, -9.81f, 1f);
            // Each component travels in Java's float string form, joined by NUL, so 1f is sent as
            // "1.0" and 0f as "0.0".
            screen.waitForPin(33, "0.5" + SEP + "-9.81" + SEP + "1.0");
            send(gravity, 0f, 9.8f, 0f);
            screen.waitForPin(30, "0.0" + SEP + "9.8" + SEP + "0.0");

            send(proximity, 0f);
            // A near reading is sent as "1" and a far reading as "0".
            screen.waitForPin(29, "1");
            send(proximity, 5f);
            screen.waitForPin(29, "0");

            send(pressure, 1013.7f);
            // Pressure and humidity are cut to whole numbers: 1013.7 gives "1013" and 45.2 gives
            // "45".
            screen.waitForPin(31, "1013");
            send(humidity, 45.2f);
            screen.waitForPin(32, "45");

            ((TemperatureSensor) screen.widget(35)).setCelsius(false);
            // The widget is switched to Fahrenheit before the event arrives, so the conversion
            // applies to this reading.
            send(temperature, 21.6f);
            // 21.6 °C is sent as 21 °C, which is 69 °F.
            screen.waitForPin(28, "69");
            // Converting 21 gives 21 × 9 / 5 + 32 = 69.8, so the expected "69" shows the fraction
            // is dropped again. The view text must equal the format_fahrenheit string filled with
            // "69".
            String shown = ((TextView) screen.child(35, AppResources.IdRes.value)).getText().toString();
            assertEquals(screen.host.app.getString(AppResources.StringRes.format_fahrenheit, "69"), shown);
        }
    }
}
