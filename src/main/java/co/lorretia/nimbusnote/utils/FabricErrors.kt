/*
 * Reports errors to Crashlytics through static methods callable from Java. Any exception the
 * reporting call itself throws is swallowed, so the caller keeps running.
 */
package co.lorretia.nimbusnote.utils

import com.crashlytics.android.Crashlytics
import com.norneno.nimbussdk.net.exception.common.NimbusError
import com.norneno.nimbussdk.net.exception.common.NimbusException

class FabricErrors {
    companion object {
        @JvmStatic
        fun logError(value: NimbusError, className: String) {
            try {
                // The NimbusError is wrapped in a NimbusException because logException takes a
                // throwable.
                Crashlytics.logException(NimbusException(value))
            } catch (ignored: Exception) {
            }

        }

        @JvmStatic
        fun logError(value: Throwable, className: String) {
            try {
                Crashlytics.logException(value)
            } catch (ignored: Exception) {

            }

        }
    }
}
