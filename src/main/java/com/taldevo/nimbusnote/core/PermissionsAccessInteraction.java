package com.taldevo.nimbusnote.core;

import android.support.annotation.NonNull;

import co.lorretia.note.utils.permission.PERMISSION;

/**
 * Implemented by activities that request runtime permissions; the two methods differ in whether
 * the callback runs after a denial.
 */
public interface PermissionsAccessInteraction {
    /**
     * Requests an important permission.
     *
     * @param callback   called when the permission is granted
     * @param permission permission to be granted
     */
    void requestImportantPermission(EndCallback callback, @NonNull PERMISSION permission);

    /**
     * Requests permissions that are not important.
     *
     * @param callback           called after the permissions result
     * @param permissionErrorMsg message shown when permissions are denied
     * @param permissions        permissions
     */
    void requestNotImportantPermissions(EndCallback callback, int permissionErrorMsg, @NonNull PERMISSION... permissions);

    /**
     * It carries no result, so a caller cannot tell a grant from a denial.
     */
    interface EndCallback {
        void callOnEnd();
    }
}
