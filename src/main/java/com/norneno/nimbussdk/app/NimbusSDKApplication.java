package com.norneno.nimbussdk.app;

import co.lorretia.core.application.BaseBHApplication;

/**
 * Application base of the apps that use the SDK. The native library with the service addresses is
 * loaded here, before the app's own onCreate can reach ApiConst.
 */
public class NimbusSDKApplication extends BaseBHApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        NativeLibrariesManager.loadNativeLibraries();
    }
}
