/*
 * A broadcast receiver that starts GetGpsLocationService when this package's GeoUtils reports
 * Google Play services as available. Any exception from the check or from startService is printed
 * and swallowed, so it does not escape onReceive.
 */
package com.taldevo.nimbusnote.material.v4.utils.location.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.taldevo.nimbusnote.material.v4.utils.location.utils.GeoUtils;

public class GeoGpsLocationReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, @NonNull Intent intent) {
        try {
            // The intent's action and extras are not read, so every broadcast delivered here
            // triggers the same check.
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
        context.startService(new Intent(context, GetGpsLocationService.class));
    }
}
