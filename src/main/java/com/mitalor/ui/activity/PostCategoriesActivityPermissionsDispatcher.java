/*
 * Runs the camera and storage permission flow for PostCategoriesActivity.
 * showCameraWithPermissionCheck goes straight to showCamera when both permissions are held, shows
 * the rationale when the system advises it, and otherwise asks the system under
 * REQUEST_SHOWCAMERA. onCameraPermissionResult turns the answer into showCamera, the never-ask
 * dialog or the denied snackbar. The rationale's PermissionRequest holds the activity only weakly.
 */
package com.mitalor.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PostCategoriesActivityPermissionsDispatcher {
    /**
     * The single request code this class owns; onCameraPermissionResult ignores every other code.
     */
    private static final int REQUEST_SHOWCAMERA = 1;
    /**
     * Both permissions are checked and requested together, so holding only one still counts as not
     * granted.
     */
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private PostCategoriesActivityPermissionsDispatcher() {
    }

    static void showCameraWithPermissionCheck(PostCategoriesActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                target.showCameraRationale(new PostCategoriesActivityShowCameraPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
            }
        }
    }

    static void onCameraPermissionResult(PostCategoriesActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCAMERA)) {
                    target.onCameraPermissionNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Given to the rationale dialog. The weak reference lets a closed activity be collected while
     * the dialog's callbacks are pending; if it is gone, proceed and cancel do nothing.
     */
    private static final class PostCategoriesActivityShowCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<PostCategoriesActivity> weakTarget;

        private PostCategoriesActivityShowCameraPermissionRequest(PostCategoriesActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PostCategoriesActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel() {
            PostCategoriesActivity target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onCameraPermissionDenied();
        }
    }
}
