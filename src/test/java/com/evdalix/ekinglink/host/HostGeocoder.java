package com.evdalix.ekinglink.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's geocoder (registered in robolectric.properties): it names the places that AppHost.gpsFix gave it, for
 * their coordinates, to every Geocoder the app makes (Robolectric's own answers only on the instance it was told).
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static final List<Address> places = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : places) {
            if (found.size() < maxResults && place.getLatitude() == latitude && place.getLongitude() == longitude) {
                found.add(place);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        places.clear();
    }
}
