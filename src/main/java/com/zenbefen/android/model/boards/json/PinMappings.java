/*
 * Turns a board's grouped pin definitions into one flat list of Pin objects sorted by index, and
 * supplies the analog read bounds. preparePins reads the digital, analog and virtual groups, any
 * of which may be null and then adds nothing. It checks the pwm group to flag the digital and
 * analog aliases it lists.
 */
package com.zenbefen.android.model.boards.json;

import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.enums.PinType;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PinMappings {

    /**
     * Orders pins by ascending index. Equal indexes compare as 0, so pins of different types
     * sharing an index keep their insertion order under the stable sort.
     */
    private static final Comparator<Pin> PIN_COMPARATOR = new Comparator<Pin>() {
        @Override
        public int compare(Pin lhs, Pin rhs) {
            int lhsIndex = lhs.getIndex();
            int rhsIndex = rhs.getIndex();
            return lhsIndex < rhsIndex ? -1 : lhsIndex == rhsIndex ? 0 : 1;
        }
    };

    public PwmGroup pwm;

    public PinsGroup analog;

    public PinsGroup digital;

    public VirtualGroup virtual;

    private static Pin createDigital(String alias, int pin, boolean isPWM) {
        return new Pin(alias, pin, PinType.DIGITAL, isPWM);
    }

    private static Pin createAnalog(String alias, int pin, boolean isPWM) {
        return new Pin(alias, pin, PinType.ANALOG, isPWM);
    }

    private static Pin createVirtual(String alias, int pin) {
        return new Pin(alias, pin, PinType.VIRTUAL, false);
    }

    public List<Pin> preparePins() {
        List<Pin> pinList = new LinkedList<>();

        if (digital != null) {
            for (Map.Entry<String, Integer> entry : digital.pins.entrySet()) {
                String alias = entry.getKey();
                // A pin is flagged PWM only when the pwm group exists and lists its alias; the
                // analog loop below applies the same test.
                pinList.add(createDigital(alias, entry.getValue(),
                        pwm != null && pwm.pins.contains(alias)));
            }
        }

        if (analog != null) {
            for (Map.Entry<String, Integer> entry : analog.pins.entrySet()) {
                String key = entry.getKey();
                Integer pin = entry.getValue();
                pinList.add(createAnalog(key, pin, pwm != null && pwm.pins.contains(key)));
            }
        }

        if (virtual != null) {
            // One virtual pin is made for every number in the inclusive range from pinsRange[0] to
            // pinsRange[1], named with a V prefix; a range of [0, 2] yields V0, V1 and V2.
            for (int pin = virtual.pinsRange[0]; pin <= virtual.pinsRange[1]; pin++) {
                pinList.add(createVirtual("V" + pin, pin));
            }
        }

        Collections.sort(pinList, PIN_COMPARATOR);

        return pinList;
    }

    /**
     * Falls back to 0 when no analog group is defined; getAnalogMax likewise falls back to 1023.
     */
    public int getAnalogMin() {
        return analog == null ? 0 : analog.getMin();
    }

    public int getAnalogMax() {
        return analog == null ? 1023 : analog.getMax();
    }

}
