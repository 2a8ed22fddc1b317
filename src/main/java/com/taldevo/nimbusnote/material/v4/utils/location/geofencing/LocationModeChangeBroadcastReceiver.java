/*
 * On each broadcast it receives, it starts LocationModeChangedService without reading anything
 * from the incoming intent.
 */
package com.taldevo.nimbusnote.material.v4.utils.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationModeChangeBroadcastReceiver extends BroadcastReceiver {

    public LocationModeChangeBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Intent intentService = new Intent(context, LocationModeChangedService.class);
        context.startService(intentService);
    }
}
