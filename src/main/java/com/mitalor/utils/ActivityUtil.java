package com.mitalor.utils;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment and message helpers shared by the screens.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * Puts the fragment into the container frameId, in place of the one shown there.
     */
    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment,
                                             int frameId) {
        fragmentManager.beginTransaction()
                .replace(frameId, fragment)
                .commit();
    }

    public static void removeFragmentFromActivity(FragmentManager fragmentManager, Fragment fragment) {
        fragmentManager.beginTransaction()
                .remove(fragment)
                .commit();
    }

    /**
     * Shows the message in a Snackbar on the view parentId of the activity.
     */
    public static void showMessageSnack(Activity activity, String message, int parentId) {
        Snackbar.make(activity.findViewById(parentId), message, Snackbar.LENGTH_LONG).show();
    }
}
