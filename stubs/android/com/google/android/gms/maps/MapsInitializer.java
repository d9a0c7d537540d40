/* Stand-in for the Google Play services map, which can't run here: there is nothing to set up. */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

    public static void initialize(Context context) {
    }
}
