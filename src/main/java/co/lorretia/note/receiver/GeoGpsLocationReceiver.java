/*
 * On any broadcast it starts GetGpsLocationService, but only when GeoUtils reports Google Play
 * services available. Any exception along the way is printed and swallowed so the receiver does
 * not crash.
 */
package co.lorretia.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.service.GetGpsLocationService;
import co.lorretia.note.utils.GeoUtils;

public class GeoGpsLocationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        try {
            if (isGooglePlayServicesAvailable(context)) {
                startGeoService(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGooglePlayServicesAvailable(Context context) {
        return GeoUtils.isGooglePlayServicesAvailable(context);
    }

    private void startGeoService(Context context) {
        // From API 26 a start from the background must use startForegroundService, which obliges
        // the service to call startForeground shortly after. Older versions use startService.
        if (DeviceUtils.isOreoV26()) {
            context.startForegroundService(new Intent(context, GetGpsLocationService.class));
        } else {
            context.startService(new Intent(context, GetGpsLocationService.class));
        }
    }


}
