package co.lorretia.note.utils.permission;

import android.Manifest;
import android.os.Build;

import co.lorretia.core.interaction.IPermission;

/**
 * Each constant groups one or more Android manifest permission strings. LOCATION carries two
 * strings; EXTERNAL_STORAGE the two storage ones below API 33 and, from API 33 (which refuses
 * those), the photo and video ones, which the phone answers in one dialog.
 */
public enum PERMISSION implements IPermission {
    CAMERA(Manifest.permission.CAMERA),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
    READ_CALL_LOG(Manifest.permission.READ_CALL_LOG),
    READ_PHONE_NUMBER(Manifest.permission.READ_PHONE_NUMBERS),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    BACKGROUND_LOCATION(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    NOTIFICATIONS(Manifest.permission.POST_NOTIFICATIONS),
    EXTERNAL_STORAGE(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

    PERMISSION(String ...permission) {
        this.permissions = permission;
    }
    private String[] permissions;

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Returns the first constant whose strings include name, ignoring case, or null when none
     * match. For example, "android.permission.ACCESS_COARSE_LOCATION" gives LOCATION; a null name
     * matches nothing.
     */
    public static PERMISSION getPermissionByName(String name) {
        PERMISSION result = null;
        for (PERMISSION permission : PERMISSION.values()) {
            for (String permiss : permission.getPermissions()) {
                if (permiss.equalsIgnoreCase(name)) {
                    result = permission;
                    return result;
                }
            }
        }
        return result;
    }
}
