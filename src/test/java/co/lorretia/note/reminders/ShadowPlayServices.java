package co.lorretia.note.reminders;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A device with Google Play services: it reports them available, and the maps engine they carry
 * (the stand-in CreatorImpl) loads from the app's own class loader.
 * Use with @Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common").
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowPlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 0;
    }

    @Implementation
    protected static Context getRemoteContext(Context context) {
        return context;
    }
}
