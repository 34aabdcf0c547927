/*
 * Runs GeoCoderIntentService's work handler under Robolectric with a fixed location and a
 * ResultReceiver in the intent, then checks the code and Bundle the service sends back. One test
 * installs a Geocoder shadow that answers with one address, and expects code 0 with the address
 * line and the sub-admin area under their keys. The other runs without that shadow and expects
 * code 1 with a "No address found" message. The receiver writes into two fields that each test
 * reads once geocode returns.
 */
package com.mitalor.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GeoCoderIntentServiceTest {

    /**
     * A geocoder that knows one place, for the success reply.
     */
    @Implements(Geocoder.class)
    public static class KnownPlaceGeocoder {
        /**
         * Replaces Geocoder.getFromLocation in tests configured with this shadow. It ignores the
         * coordinates and maxResults and always returns a list of exactly one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Hazratganj, Lucknow");
            address.setSubAdminArea("Lucknow");
            return Collections.singletonList(address);
        }
    }

    /**
     * Stays -1 until the receiver is called, so a reply that never arrives fails both tests' code
     * checks.
     */
    private int resultCode = -1;
    private Bundle resultData;

    private void geocode() {
        Location location = new Location("test");
        location.setLatitude(26.85);
        location.setLongitude(80.95);
        Intent intent = new Intent()
                .putExtra("com.mitalor.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        resultCode = code;
                        resultData = data;
                    }
                })
                .putExtra("com.mitalor.LOCATION_DATA_EXTRA", location);
        // create() attaches the service before onHandleWork is called by hand on the test thread,
        // so no work queue is involved.
        Robolectric.buildService(GeoCoderIntentService.class).create().get().onHandleWork(intent);
    }

    @Test
    @Config(shadows = KnownPlaceGeocoder.class)
    public void repliesWithTheAddressAndTheDistrict() {
        geocode();
        assertEquals(0, resultCode);
        assertEquals("Hazratganj, Lucknow", resultData.getString("com.mitalor.ADDRESS_DATA_KEY1"));
        assertEquals("Lucknow", resultData.getString("com.mitalor.ADDRESS_DATA_SUBADMIN"));
    }

    @Test
    public void repliesWithAFailureWhenNoAddressIsFound() {
        geocode();
        assertEquals(1, resultCode);
        assertEquals("No address found", resultData.getString("com.mitalor.RESULT_DATA_KEY"));
    }
}
