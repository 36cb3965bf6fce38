package com.zenbefen.android.util;

import java.util.Random;

public final class RandomUtils {

    private static final Random random = new Random();

    /**
     * The result lies in [min, max), and max must exceed min or nextInt throws. One generator
     * serves every call, so calls within the same millisecond still differ.
     */
    private static int randomInRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static int randomNumber100k() {
        return randomInRange(0, 100000);
    }

    public static int randomNonNegativeInt() {
        return randomInRange(0, Integer.MAX_VALUE);
    }

    public static int randomNumber200k() {
        return randomInRange(0, 200000);
    }

    public static int randomNumber100000() {
        return randomInRange(0, 100000);
    }

    public static int randomNumber100000To200000() {
        return randomInRange(100000, 200000);
    }

    public static int randomNumber200000To300000() {
        return randomInRange(200000, 300000);
    }
}
