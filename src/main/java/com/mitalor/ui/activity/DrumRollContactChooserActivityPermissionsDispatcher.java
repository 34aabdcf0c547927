/*
 * Gates the activity's contact display behind the read-contacts runtime permission. The check
 * entry point does one of three things: it calls showContacts directly, hands the activity a
 * request object for a rationale, or asks the system for the permission. The activity must forward
 * its permission result to onRequestContactsPermissionsResult, which turns a grant, a permanent
 * denial or a plain denial into one of three activity callbacks. Both request paths use the same
 * request code, so the handler recognises either one.
 */
package com.mitalor.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class DrumRollContactChooserActivityPermissionsDispatcher {

  private static final String[] PERMISSION_SHOWCONTACTS = new String[] {
      "android.permission.READ_CONTACTS" };

  /**
   * Results that arrive with any other request code fall through to the default branch and are
   * ignored.
   */
  private static final int REQUEST_SHOWCONTACTS = 0;

  private DrumRollContactChooserActivityPermissionsDispatcher() {
  }

  static void showContactsWithPermissionCheck(DrumRollContactChooserActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCONTACTS)) {
      target.showContacts();
    } else {
      // A rationale is offered only when the system reports the user denied before without
      // choosing not to be asked again; otherwise the system dialog is shown directly.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
        target.showContactsRationale(new DrumRollContactChooserActivityShowContactsPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
      }
    }
  }

  static void onRequestContactsPermissionsResult(DrumRollContactChooserActivity target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWCONTACTS:
        // The grant check passes only if every entry in grantResults is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showContacts();
        } else {
          // A denial with no rationale flag means the user chose not to be asked again, so it is
          // routed to the never-ask-again callback instead of the plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWCONTACTS)) {
            target.onContactsPermissionNeverAskAgain();
          } else {
            target.onContactsPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class DrumRollContactChooserActivityShowContactsPermissionRequest implements PermissionRequest {
    /**
     * The weak reference keeps a pending rationale from holding the activity alive; once the
     * activity is collected, proceed and cancel do nothing.
     */
    private final WeakReference<DrumRollContactChooserActivity> weakTarget;

    private DrumRollContactChooserActivityShowContactsPermissionRequest(DrumRollContactChooserActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      DrumRollContactChooserActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWCONTACTS, REQUEST_SHOWCONTACTS);
    }

    @Override
    public void cancel() {
      DrumRollContactChooserActivity target = weakTarget.get();
      if (target == null) return;
      target.onContactsPermissionDenied();
    }
  }
}
