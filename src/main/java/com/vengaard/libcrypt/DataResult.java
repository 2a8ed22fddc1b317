package com.vengaard.libcrypt;

import java.nio.charset.StandardCharsets;

/**
 * Result of a {@link CryptEngine} call that gives bytes: {@link CryptEngine#RESULT_OK} with the
 * data, or one of the CryptEngine error codes with no data.
 */
public class DataResult {

    private final int result;
    private final byte[] data;

    DataResult(int result, byte[] data) {
        this.result = result;
        this.data = data;
    }

    static DataResult error(int result) {
        return new DataResult(result, null);
    }

    public int getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }

    /** The data read as UTF-8 text; null when the call failed. */
    public String getDataAsUTF8String() {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
