/*
 * Checks, through the application context, whether the camera, storage-write and fine-location
 * permissions are granted right now. All three checks go through one shared helper.
 */
package com.mitalor.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.mitalor.MyApplication;

/**
 * Whether the app holds the runtime permissions its screens ask for.
 */
public class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * True only for PERMISSION_GRANTED. The check asks the user nothing and shows no dialog.
     */
    private static boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(MyApplication.getAppContext(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean cameraPermissionGranted() {
        return granted(Manifest.permission.CAMERA);
    }

    public static boolean storagePermissionGranted() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean locationPermissionGranted() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
