/*
 * Carries the device permissions an operation lacked and flattens them into the Android permission
 * strings that a runtime permission request takes.
 */
package com.norneno.nimbussdk.net.exception;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DevicePermissionError {

    private Permission[] permissions;

    public DevicePermissionError(Permission... permissions) {
        this.permissions = permissions;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    /**
     * Each Permission can stand for several manifest strings, and they are appended in order, so
     * READ_WRITE gives two entries, read then write. A Permission passed twice yields its strings
     * twice. No arguments give an empty array.
     */
    public String[] getRawPermissions() {
        List<String> data = new ArrayList<>();
        Permission[] permissions = getPermissions();
        for (Permission p : permissions) {
            data.addAll(Arrays.asList(p.getVal()));
        }
        String[] array = new String[data.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = data.get(i);
        }

        return array;
    }

    public enum Permission {
        READ_WRITE(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});

        private String[] val;

        Permission(String[] val) {
            this.val = val;
        }

        public String[] getVal() {
            return val;
        }
    }
}
