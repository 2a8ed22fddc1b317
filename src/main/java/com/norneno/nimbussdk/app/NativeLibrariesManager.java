/*
 * Loads the native "urls-lib" library once, when this class initializes.
 */
package com.norneno.nimbussdk.app;

public class NativeLibrariesManager {

    static {
        System.loadLibrary("urls-lib");
    }

    /**
     * Calling this just triggers class initialization, running the static load.
     */
    public static void loadNativeLibraries() {
        // do nothing
    }

}
