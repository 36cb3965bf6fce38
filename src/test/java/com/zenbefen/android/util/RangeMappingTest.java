/*
 * Checks RangeMapping, which rescales a value linearly between a hardware range and the widget's
 * or pin's own min..max. The hardware range comes from the loaded board model and depends on the
 * widget or pin type. Without a board it falls back to 0..255, and the value passes through
 * unchanged when rangeMappingOn is false. Boards are loaded before every test, and widgets are
 * built from JSON through the app's Gson setup.
 */
package com.zenbefen.android.util;

import static org.junit.Assert.assertEquals;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.Value;
import com.zenbefen.android.model.boards.HardwareModel;
import com.zenbefen.android.model.boards.HardwareModelsManager;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.RangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Values between a pin's hardware range (from the board files in assets) and the min..max a
 * widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeMappingTest {

    /** Generic Board: PWM 0..255, analog read 0..1023. ESP8266: PWM 0..1023. */
    private HardwareModel generic;
    private HardwareModel esp8266;

    /**
     * Runs before each test so the manager holds the board definitions; find then looks a board up
     * by its name.
     */
    @Before
    public void loadBoards() {
        HardwareModelsManager.getInstance().load((BaseApplication) RuntimeEnvironment.getApplication());
        generic = HardwareModelsManager.getInstance().find(HardwareModel.BOARD_GENERIC);
        esp8266 = HardwareModelsManager.getInstance().find("ESP8266");
    }

    /**
     * Deserialises as Widget so that GsonFactory picks the subclass for the type; the cast fails
     * for a type that is not a RangedOnePinWidget. The float arguments print as 0.0 and 100.0,
     * which are valid JSON numbers.
     */
    private static RangedOnePinWidget widget(String type, float min, float max, boolean mappingOn) {
        return (RangedOnePinWidget) GsonFactory.getGson().fromJson("{\"type\":\"" + type + "\",\"pin\":1,"
                + "\"pinType\":\"VIRTUAL\",\"min\":" + min + ",\"max\":" + max + ",\"rangeMappingOn\":" + mappingOn + "}",
                Widget.class);
    }

    /**
     * Range mapping is switched on for every pin made here.
     */
    private static SplitPin pin(PinType type, float min, float max) {
        SplitPin pin = new SplitPin();
        pin.setPinType(type);
        pin.setMin(min);
        pin.setMax(max);
        pin.setRangeMappingOn(true);
        return pin;
    }

    @Test
    public void widgetValuesMapBetweenTheBoardRangeOfItsTypeAndItsOwnRange() {
        RangedOnePinWidget slider = widget("SLIDER", 0, 100, true);
        // ESP8266's PWM range 0..1023 maps onto 0..100, so 1023 gives 100. In the other direction
        // 50 goes back as 50 / 100 × 1023 = 511.5.
        assertEquals(100f, RangeMapping.mapValueFromHardware(esp8266, slider, 1023), 0.001f);
        assertEquals(511.5f, RangeMapping.mapValueToHardware(esp8266, slider, 50), 0.001f);
        // without a board the hardware range is 0..255
        assertEquals(100f, RangeMapping.mapValueFromHardware(null, slider, 255), 0.001f);
        // a gauge reads the analog range of the board, not its PWM range
        assertEquals(50f, RangeMapping.mapRangeValue(generic, widget("GAUGE", 0, 100, true), 511.5f), 0.001f);
        // an inverted range maps the top of the board range to min
        assertEquals(0f, RangeMapping.mapValueFromHardware(esp8266, widget("SLIDER", 100, 0, true), 1023), 0.001f);
        // with mapping off the value passes unchanged
        assertEquals(1023f, RangeMapping.mapValueFromHardware(esp8266, widget("SLIDER", 0, 100, false), 1023), 0f);
    }

    @Test
    public void splitPinHardwareRangeFollowsThePinType() {
        // On the generic board, analog pins use 0..1023, virtual pins 0..255 and digital pins
        // 0..1, so each range's top value maps to 100.
        assertEquals(100, RangeMapping.mapFromHardware(generic, pin(PinType.ANALOG, 0, 100), 1023));
        assertEquals(100, RangeMapping.mapFromHardware(generic, pin(PinType.VIRTUAL, 0, 100), 255));
        assertEquals(100, RangeMapping.mapFromHardware(generic, pin(PinType.DIGITAL, 0, 100), 1));
        // Without a board, analog also uses 0..255: 127 / 255 × 100 = 49.8, returned rounded to
        // the whole number 50.
        assertEquals(50, RangeMapping.mapFromHardware(null, pin(PinType.ANALOG, 0, 100), 127));
    }

    @Test
    public void textsAndDegenerateRangesDoNotBreakTheMapping() {
        RangedOnePinWidget slider = widget("SLIDER", 0, 100, true);
        // Text that is not a number comes back unchanged, even with a null format. In the next
        // case 128 / 255 on a 0..1 range is 0.502, which the given format prints as 0.5.
        assertEquals("open", RangeMapping.formatValue(esp8266, slider, Value.obtain("open", PinType.VIRTUAL), null));
        // a whole hardware value can land between two widget values
        assertEquals("0.5", RangeMapping.formatValue(null, widget("SLIDER", 0, 1, true),
                Value.obtain("128", PinType.VIRTUAL), new java.text.DecimalFormat("0.0")));
        // a widget range of zero width maps every value to the bottom of the board range
        assertEquals(0f, RangeMapping.mapValueToHardware(esp8266, widget("SLIDER", 5, 5, true), 5), 0f);
    }
}
