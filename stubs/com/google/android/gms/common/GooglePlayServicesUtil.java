/*
 * Stand-in for Google Play services' GooglePlayServicesUtil (outside the project): the stand-in's
 * services are always present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
