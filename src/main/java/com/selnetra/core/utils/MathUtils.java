package com.selnetra.core.utils;

import java.util.Random;

public class MathUtils {

    // Private constructor to prevent instantiation
    private MathUtils() {
        throw new AssertionError("Utility class should not be instantiated");
    }

    /**
     * Generates a random number between 100000 and 999999.
     *
     * @return A random number between 100000 and 999999.
     */
    public static int generateRandomNumber() {
        // The bounds are inclusive, so this calls nextInt(900000) and yields any six-digit number.
        return generateRandomNumber(100000, 999999);
    }

    /**
     * Generates a random number within a specified range.
     *
     * @param min The minimum value (inclusive).
     * @param max The maximum value (inclusive).
     * @return A random number between min and max.
     */
    public static int generateRandomNumber(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("min must be less than or equal to max");
        }
        Random random = new Random();
        // max - min + 1 overflows int for very wide ranges. For example, min = Integer.MIN_VALUE
        // and max = 0 give a negative bound, and nextInt then throws IllegalArgumentException.
        return min + random.nextInt((max - min) + 1);
    }

    // if two float values are equal or not
    public static boolean isEqualValue(float v1, float v2) {
        final double TOLERANCE = 0.0001;
        // The tolerance is absolute, not relative to the size of the values.
        return Math.abs(v1 - v2) < TOLERANCE;
    }

}
