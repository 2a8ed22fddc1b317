package ablack13.blackhole_core.utils.generator;

import java.util.concurrent.atomic.AtomicLong;

public class IdGenerator {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public enum ID {
        NOTE,
        FOLDER,
        TODO,
        ATTACHMENT,
        TAG,
        UNKNOWN,
        TEMP_SEARCH
    }

    /**
     * Null becomes UNKNOWN. The id is 16 characters of the hash of the type name plus current
     * milliseconds and a sequence number, so same-type calls in one millisecond still differ.
     */
    public static String get(ID id) {
        if (id == null) id = ID.UNKNOWN;
        String strId = id.name() + System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet();
        return new Md5FileNameGenerator().generate(strId).substring(0, 16);
    }

    public static String get3xCompatible(String value) {
        // Null input falls back to the current time in milliseconds.
        if (value == null) value = String.valueOf(System.currentTimeMillis());
        return new Md5FileNameGenerator().generate3xCompatible(value).substring(0, 16);
    }

    public static String get(String value) {
        if (value == null) value = String.valueOf(System.currentTimeMillis());
        return new Md5FileNameGenerator().generate(value).substring(0, 16);
    }

}
