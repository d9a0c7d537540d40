/* Stand-in for the Google Play services map's marker image, which the map stand-in never draws. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
