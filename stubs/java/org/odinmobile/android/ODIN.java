/*
 * Stand-in for ODIN (Open Device Identification Number) written for this build: it has no Maven
 * artifact. ODIN-1 is the SHA-1 of the device's ANDROID_ID, as lowercase hex.
 */
package org.odinmobile.android;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ODIN {

    private ODIN() {
    }

    /** Returns the ODIN-1 of this device, or null when it has no ANDROID_ID. */
    public static String getODIN1(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        return sha1(androidId);
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
