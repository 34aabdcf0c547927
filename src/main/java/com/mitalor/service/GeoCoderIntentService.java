/*
 * Runs reverse geocoding off the main thread as queued work. A caller builds an intent with a
 * result receiver and a Location and passes it to enqueueWork; onHandleWork asks the platform
 * Geocoder for at most one address and sends either that match or a failure message back through
 * the receiver.
 */
package com.mitalor.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.mitalor.constants.StringConstants;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Turns the Location extra into an address with the Geocoder, in the background, and replies
 * through the ResultReceiver extra: SUCCESS_RESULT (0) with the address line under
 * ADDRESS_DATA_KEY1 and the district (sub-admin area) under ADDRESS_DATA_SUBADMIN, or
 * FAILURE_RESULT (1) with the reason under RESULT_DATA_KEY.
 */
public class GeoCoderIntentService extends JobIntentService {

    private static final String TAG = "GeoCoderIntentService";

    /**
     * JobIntentService requires the same job id on every enqueue for this class.
     */
    private static final int JOB_ID = 1001;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GeoCoderIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(StringConstants.RECEIVER);
        Location location = intent.getParcelableExtra(StringConstants.LOCATION_DATA_EXTRA);
        // Without both extras nothing is sent back, so the caller never gets a result for this
        // request.
        if (receiver == null || location == null) {
            Log.e(TAG, "No receiver or location given");
            return;
        }

        Bundle resultData = new Bundle();
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Error " + e.getLocalizedMessage());
        }

        if (addresses == null || addresses.isEmpty()) {
            resultData.putString(StringConstants.RESULT_DATA_KEY, "No address found");
            receiver.send(StringConstants.FAILURE_RESULT, resultData);
            return;
        }

        Address address = addresses.get(0);
        resultData.putString(StringConstants.ADDRESS_DATA_KEY1, address.getAddressLine(0));
        // May be null when the address has no sub-admin area; it is put in the bundle as it is.
        resultData.putString(StringConstants.ADDRESS_DATA_SUBADMIN, address.getSubAdminArea());
        receiver.send(StringConstants.SUCCESS_RESULT, resultData);
    }
}
