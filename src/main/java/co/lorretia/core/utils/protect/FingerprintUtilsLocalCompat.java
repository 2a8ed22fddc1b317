/*
 * Wraps the Reprint library for fingerprint checks. It reports whether hardware and an enrolled
 * fingerprint exist, and starts or cancels an authentication whose outcome is translated into this
 * class's three-method Callback.
 */
package co.lorretia.core.utils.protect;

import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

public class FingerprintUtilsLocalCompat {

    public interface Callback{
        void onSuccessful();
        void onFatalFailure(int code, String message);
        void onNonFatalFailure(int code, String message);
    }

    /**
     * Package-private, so only code in this package, such as AppProtectionUtilsCompat, can start a
     * scan.
     */
    static void doAuthentication(Callback callback) {
        Reprint.authenticate(new AuthenticationListener() {
            @Override public void onSuccess(int moduleTag) {
                if (callback != null) {
                    callback.onSuccessful();
                }
            }

            @Override
            public void onFailure(AuthenticationFailureReason failureReason, boolean fatal,
                                  CharSequence errorMessage, int moduleTag, int errorCode) {
                // Reprint's fatal flag alone decides which callback receives the error code and
                // message; the failure reason and module tag are not passed on.
                if (fatal) {
                    callback.onFatalFailure(errorCode, errorMessage.toString());
                } else {
                    callback.onNonFatalFailure(errorCode, errorMessage.toString());
                }
            }
        });
    }

    static void cancelAuthentication() {
        Reprint.cancelAuthentication();
    }

    public static boolean isFingerprintSupported(){
        return Reprint.isHardwarePresent();
    }

    public static boolean hasFingerpringRegistered(){
        return Reprint.hasFingerprintRegistered();
    }
}
