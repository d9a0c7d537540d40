/* Stand-in for the Google Play services map's marker images. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored here, unlike the real factory, which loads it.
        return new BitmapDescriptor();
    }
}
