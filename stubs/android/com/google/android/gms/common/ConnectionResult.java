/* Stand-in for Google Play services, which can't run here: only what AccessFragment calls. */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
