package com.cyleto.deluxe.util;

import java.util.Locale;

/**
 * Formats play positions for the time labels.
 */
public class TimeFormatter {

    /**
     * Milliseconds to "mm:ss", e.g. 83000 -> "01:23".
     */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
