/*
 * Stand-in for the device's geocoding service. Robolectric's own Geocoder shadow keeps its answers per
 * Geocoder instance, and the app makes a new one at every camera stop: this one answers every instance
 * from the places that a run registers, nearest first, at most maxResults of them. Knowing none, it
 * answers null, as Geocoder may where no match is found.
 */
package com.briridor.mobileapp.stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    private static List<Address> places = new ArrayList<>();

    /** The places that the service knows from now on, each with its coordinates. */
    public static void setPlaces(Address... known) {
        places = new ArrayList<>(Arrays.asList(known));
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (places.isEmpty()) {
            return null;
        }
        List<Address> nearest = new ArrayList<>(places);
        nearest.sort(Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }

    private static float distance(Address place, double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), latitude, longitude, metres);
        return metres[0];
    }
}
