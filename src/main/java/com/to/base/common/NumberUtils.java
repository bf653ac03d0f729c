/*
 * Parses amount text as a double, and returns 0 when the text cannot be parsed.
 */
package com.to.base.common;

public class NumberUtils {

    public static double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            // Catches both NumberFormatException and the NullPointerException that null raises, so
            // both "abc" and null give 0.
            return 0;
        }
    }

    public static float parseFloat(String text) {
        return (float) parseAmount(text);
    }

}
