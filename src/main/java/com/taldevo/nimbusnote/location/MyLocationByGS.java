package com.taldevo.nimbusnote.location;

import android.annotation.SuppressLint;
import android.content.Context;

import co.lorretia.core.utils.PermissionsUtilsCompat;

import com.google.android.gms.location.LocationServices;

/**
 * The device's location by Google Play services: one request for the last known fix, handed to
 * the listener on the main thread. The listener gets null when location permission is missing,
 * the services fail or there is no fix yet.
 */
public class MyLocationByGS {
	private Context context;
	private LocationChangeStateListener locationChangeStateListener;

	public MyLocationByGS(Context context) {
		this.context = context;
	}

	public void setLocationChangeStateListener(LocationChangeStateListener locationChangeStateListener) {
		this.locationChangeStateListener = locationChangeStateListener;
	}

	@SuppressLint("MissingPermission")
	public void makeGetLocationRequest() {
		if (!PermissionsUtilsCompat.isLocationPermissionsGranted()) {
			onLocation(null);
			return;
		}
		LocationServices.getFusedLocationProviderClient(context).getLastLocation()
				.addOnCompleteListener(task -> onLocation(task.isSuccessful() ? task.getResult() : null));
	}

	private void onLocation(android.location.Location location) {
		if (locationChangeStateListener != null) {
			locationChangeStateListener.onCurrentLocationChanged(location);
		}
	}
}
