package com.vengaard.libcrypt;

/**
 * Result of a {@link CryptEngine} call that gives text: {@link CryptEngine#RESULT_OK} with the
 * string, or one of the CryptEngine error codes with a null string.
 */
public class StringResult {

    private final int result;
    private final String string;

    StringResult(int result, String string) {
        this.result = result;
        this.string = string;
    }

    public int getResult() {
        return result;
    }

    public String getString() {
        return string;
    }
}
