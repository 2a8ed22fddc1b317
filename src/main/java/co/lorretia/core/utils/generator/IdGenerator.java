/*
 * Builds 16-character identifiers by passing a seed string through Md5FileNameGenerator and
 * keeping the first 16 characters of its output. The seed either joins an ID kind, the clock and a
 * process-wide counter, or comes from the caller.
 */
package co.lorretia.core.utils.generator;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public static String get(ID id) {
        // A null kind falls back to UNKNOWN, so the seed always starts with a name, e.g. "NOTE" +
        // millis + "_" + 7.
        if (id == null) id = ID.UNKNOWN;

        // A sequence number keeps two calls with the same ID inside one millisecond apart.
        String strId = id.name() + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet();
        return new Md5FileNameGenerator().generate(strId).substring(0, 16);
    }

    public static String get3xCompatible(String input) {
        if (input == null) {
            input = String.valueOf(System.currentTimeMillis());
        }

        return new Md5FileNameGenerator().generate3xCompatible(input).substring(0, 16);
    }

    public static String get(String input) {
        if (input == null) {
            input = String.valueOf(System.currentTimeMillis());
        }

        return new Md5FileNameGenerator().generate(input).substring(0, 16);
    }

    public enum ID {
        NOTE,
        FOLDER,
        TODO,
        ATTACHMENT,
        TAG,
        UNKNOWN,
        TEMP_SEARCH
    }

}
