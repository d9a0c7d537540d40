/* Stand-in for the Google Play services map's camera move, which can't render here. */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
