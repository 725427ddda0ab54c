/*
 * Stand-in for the fused location provider's LocationServices: the served play-services-location needs
 * the Google Play services app, which the host here lacks.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
