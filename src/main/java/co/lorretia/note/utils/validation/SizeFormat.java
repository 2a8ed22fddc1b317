package co.lorretia.note.utils.validation;

import java.util.Locale;

/**
 * Byte counts as short human-readable sizes in binary units (1 KB = 1024 B).
 */
public class SizeFormat {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A file's size with one decimal above a kilobyte: 1536 gives "1.5 KB".
     */
    public static String humanReadableFileByteCount(long bytes) {
        return format(bytes, "%.1f %s");
    }

    /**
     * A traffic amount or limit in whole units: 104857600 gives "100 MB".
     */
    public static String humanReadableTrafficByteCount(long bytes) {
        return format(bytes, "%.0f %s");
    }

    private static String format(long bytes, String pattern) {
        if (bytes < 1024) {
            return bytes + " " + UNITS[0];
        }
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, pattern, value, UNITS[unit]);
    }
}
