package co.lorretia.core.utils.generator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns any text into a file-name-safe name from its MD5 digest.
 */
public class Md5FileNameGenerator {

    private static final int RADIX = 10 + 26; // 0-9 and a-z

    /**
     * The digest as a base-36 number.
     */
    public String generate(String text) {
        return new BigInteger(md5(text)).abs().toString(RADIX);
    }

    /**
     * The digest as 32 lower-case hex digits, the form ids had in app version 3.x.
     */
    public String generate3xCompatible(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : md5(text)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
