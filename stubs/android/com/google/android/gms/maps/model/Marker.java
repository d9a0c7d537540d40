/* Stand-in for the Google Play services map's marker. */
package com.google.android.gms.maps.model;

public final class Marker {
}
