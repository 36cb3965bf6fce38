/*
 * Maps battery type names to capacities through two parallel arrays matched by index, so both
 * arrays must keep the same order and length.
 */
package com.zenbefen.android.util;

public final class BatteryConstants {

    public static final String[] BATTERY_NAMES = {"battery_s", "battery_m", "battery_l", "battery_xl", "battery_xxl"};

    public static final int[] BATTERY_CAPACITIES = {1000, 2400, 5000, 13000, 28000};

    /**
     * Exact, case-sensitive linear search; e.g. "battery_l" sits at index 2 and returns 5000,
     * while an unknown or null type returns 0.
     */
    public static int getBatteryCapacity(String batteryType) {
        int index = 0;
        for (String batteryName : BATTERY_NAMES) {
            if (batteryName.equals(batteryType)) {
                return BATTERY_CAPACITIES[index];
            }
            index++;
        }
        return 0;
    }

    private static final String[] BOARD_NAMES = {"Zenbefen", "Bluz", "Digistump Oak", "Onion Omega"};

}
