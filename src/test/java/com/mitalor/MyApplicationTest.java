/*
 * Checks that the application Robolectric starts from the manifest has its static context set and
 * Branch, Facebook and Mixpanel ready, with Mixpanel already holding a distinct id.
 */
package com.mitalor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.branch.referral.Branch;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startsFromTheManifestWithBranchFacebookAndMixpanelSetUp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        // getAppContext must return the very instance Robolectric created, not merely an equal
        // one.
        assertSame(app, MyApplication.getAppContext());
        assertNotNull(Branch.getInstance());
        assertTrue(FacebookSdk.isInitialized());
        assertNotNull(app.getMixpanel().getDistinctId());
    }
}
