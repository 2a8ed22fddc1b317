/*
 * Single callback that is given a new Location and returns a Location.
 */
package com.taldevo.nimbusnote.location;

import android.location.Location;

public interface LocationChangeStateListener {
	Location onCurrentLocationChanged(final Location location);
}
