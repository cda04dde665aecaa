/*
 * Formats seconds as a clock string and tests or converts boxed values for the gauge updates.
 */
package com.lanvaVia.aRacerMobile.util;

public class ValueUtils {
    /**
     * Negative input counts as 0, and hours are not wrapped, so 3725 gives 01:02:05 and 90000
     * gives 25:00:00.
     */
    public static String formatTime(int seconds) {
        if(seconds < 0) {
            seconds = 0;
        }

        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = (seconds / 60 / 60);

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    public static boolean isFloat(Number o) {
        return isFloat((Object)o);
    }

    /**
     * True when the runtime class of o is Float or a supertype of it, so a plain Object instance
     * also passes; null throws NullPointerException.
     */
    public static boolean isFloat(Object o) {
        return o.getClass().isAssignableFrom(Float.class);
    }

    public static boolean isInteger(Number o) {
        return isInteger((Object)o);
    }

    public static boolean isInteger(Object o) {
        return o.getClass().isAssignableFrom(Integer.class);
    }

    public static float toFloat(Number o) {
        return o.floatValue();
    }

    public static boolean isString(Object o) {
        return o.getClass().isAssignableFrom(String.class);
    }

    /**
     * Returns -1f for null or a non-Number, which cannot be told apart from a real -1.
     */
    public static float toFloatSafe(Object o) {
        try {
            return toFloat((Number)o);
        } catch(Exception e) {
            return -1f;
        }
    }

    public static int toInt(Number o) {
        return o.intValue();
    }

    public static int toIntSafe(Object o) {
        try {
            return toInt((Number)o);
        } catch(Exception e) {
            return -1;
        }
    }
}
