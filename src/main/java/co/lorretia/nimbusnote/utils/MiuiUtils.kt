/*
 * Helps the app deal with a vendor permission manager. It detects whether the package com.miui.rom
 * is installed, stores in AppConf whether the warning about it was shown, and opens permission
 * settings screens for a result. The request codes MIUI_PERMISSIONS and APP_PERMISSIONS let the
 * activity result handler tell which screen returned.
 */
package co.lorretia.nimbusnote.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import co.lorretia.core.ui.base.activity.BaseActivity
import co.lorretia.note.utils.AppConf

import com.selvotro.cropper.R

class MiuiUtils {
    companion object {

        val MIUI_PERMISSIONS = 101
        val APP_PERMISSIONS = 102

        fun checkIfMiuiRomOnDevice(context: Context): Boolean {
            val pm = context.packageManager
            // Every installed application is scanned, so the cost grows with the number of
            // installed packages.
            val packages = pm.getInstalledApplications(0)
            return packages.any { "com.miui.rom" == it.packageName }
        }

        fun isShowedMiuiPermissionsWarning(): Boolean {
            val conf = AppConf.get()
            return conf.isShowedMiuiPermissionsWarning
        }

        fun setShowedXiaomiPermissionsWarning(showed: Boolean) {
            val conf = AppConf.get()
            conf.setShowedMiuiPermissionsWarning(showed)
        }

        /**
         * Tries two activity class names in the com.miui.securitycenter package in turn, because
         * startActivityForResult throws when the target activity cannot be found. If both fail, it
         * falls back to the standard app details screen, which reports back with APP_PERMISSIONS
         * instead of MIUI_PERMISSIONS.
         */
        fun openMiuiPermissionsSettings(activity: BaseActivity) {
            try {
                var localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                localIntent.putExtra("extra_pkgname", activity.packageName)
                activity.startActivityForResult(localIntent, MIUI_PERMISSIONS)

            } catch (e: Exception) {
                try {
                    var localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                    localIntent.putExtra("extra_pkgname", activity.packageName)
                    activity.startActivityForResult(localIntent, MIUI_PERMISSIONS)
                } catch (e1: Exception) {
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivityForResult(intent, APP_PERMISSIONS)
                }
            }
        }

        /**
         * Opens the standard app details screen with a slide transition, then finishes the calling
         * activity immediately after launching it.
         */
        fun openAppPermissionsSettings(activity: BaseActivity) {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:${activity.packageName}"))
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivityForResult(intent, APP_PERMISSIONS)
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
            activity.finish()
        }

    }
}
