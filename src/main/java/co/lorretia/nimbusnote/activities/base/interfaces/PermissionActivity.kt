package co.lorretia.nimbusnote.activities.base.interfaces

import androidx.fragment.app.FragmentActivity

import co.lorretia.core.utils.PermissionsUtilsCompat
import co.lorretia.note.utils.permission.PERMISSION

/**
 * Asks the device for permissions on behalf of an activity and reports the answer.
 */
interface PermissionActivity {

    fun getActivity(): FragmentActivity

    fun getPermissionInteract(): PermissionActivity

    /**
     * Each name is a [PERMISSION] constant, a name ending in one ("ACCESS_LOCATION") or an
     * Android permission string. The callback gets true only when all of them are granted.
     */
    fun requestDevicePermissions(callback: (Boolean) -> Unit, vararg names: String) {
        val permissions = names.flatMap { name ->
            val group = PERMISSION.values().firstOrNull { name == it.name || name.endsWith("_" + it.name) }
                    ?: PERMISSION.getPermissionByName(name)
            group?.permissions?.toList() ?: listOf(name)
        }
        PermissionsUtilsCompat.requestAll(getActivity(), object : PermissionsUtilsCompat.Callback {
            override fun onPermissionsGranted() = callback(true)

            override fun onPermissionsDenied(deDialog: Boolean) = callback(false)
        }, *permissions.toTypedArray())
    }

    /**
     * Asks for the storage permissions; the callback runs only once they are granted.
     */
    fun requestDeviceSuccessPermissions(callback: () -> Unit) {
        requestDevicePermissions({ granted -> if (granted) callback() }, PERMISSION.EXTERNAL_STORAGE.name)
    }
}
