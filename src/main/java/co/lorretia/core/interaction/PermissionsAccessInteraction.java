package co.lorretia.core.interaction;

import androidx.annotation.NonNull;

public interface PermissionsAccessInteraction {

    //request required permission, continue only if permission is granted
    void requestImportantPermission(EndCallback callback, @NonNull String ...permissions);
    void requestImportantPermission(EndCallback callback, @NonNull IPermission permission);
    void requestImportantPermission(EndDeniedCallback callback, @NonNull IPermission permission);

    //request optional permissions, continue in any case
    void requestNotImportantPermissions(EndCallback callback, @NonNull IPermission ...permissions);

    interface EndCallback {void callOnEnd();}
    /**
     * Adds callOnDenied, so the caller also learns when the permission is refused rather than only
     * waiting for callOnEnd.
     */
    interface EndDeniedCallback extends EndCallback {void callOnDenied();}
}
