/*
 * Stand-in for the Google Play services map, which can't render here: each marker added and
 * each clear is written to the log, under the tag GoogleMap.
 */
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    /**
     * Does nothing here, whereas the real map moves its camera.
     */
    public void moveCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        Log.i("GoogleMap", "marker " + options.getTitle() + " / " + options.getSnippet()
                + " at " + options.getPosition());
        return new Marker();
    }

    public void clear() {
        Log.i("GoogleMap", "clear");
    }
}
