package co.lorretia.core.utils

import android.content.pm.ApplicationInfo
import android.os.Build

import co.lorretia.core.application.BaseBHApplication

/**
 * API level flags and the develop mode of the running build.
 */
object Utils {

    /** Oreo (API 26) or newer. */
    @JvmStatic
    val isO: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Marshmallow (API 23) or newer. */
    @JvmStatic
    val isM: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * True in a debuggable (developer) build of the app.
     */
    @JvmStatic
    fun isDevelopMode(): Boolean {
        val context = BaseBHApplication.getBaseBHContext() ?: return false
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
