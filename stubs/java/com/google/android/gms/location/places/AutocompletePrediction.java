/*
 * Stand-in for play-services-places' AutocompletePrediction
 * (com.google.android.gms.location.places) written for this build: Maven Central does not serve
 * play-services-places. The Places service is a Google service, so this is a plain stand-in; it
 * returns no predictions, and the app only names this type, so it has no members.
 */
package com.google.android.gms.location.places;

public interface AutocompletePrediction {
}
