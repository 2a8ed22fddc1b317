// Stand-in for Reprint (com.github.ajalt.reprint, not served), the fingerprint reader library. A
// fingerprint reader is a device this machine does not have: the stand-in reports no hardware and
// answers every authentication with a fatal NO_HARDWARE failure, so the app falls back to its
// passcode.
package com.github.ajalt.reprint.core;

import android.content.Context;

public class Reprint {

    public static void initialize(Context context) {
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        if (listener != null) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                    "No fingerprint hardware", 0, 0);
        }
    }

    public static void cancelAuthentication() {
    }
}
