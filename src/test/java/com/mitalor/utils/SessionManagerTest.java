/*
 * Checks that SessionManager stores sign-in, user, district, counters and onboarding flags, and
 * what a fresh install reads back.
 */
package com.mitalor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.mitalor.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    /**
     * The first test expects every value unset, so it passes only if nothing written by another
     * test is still stored when it runs.
     */
    private final SessionManager session = SessionManager.getInstance();

    @Test
    public void aNewInstallHasNoSessionAndNoChoices() {
        assertFalse(session.getKeyVerifiedUser());
        assertFalse(session.getKeyBasicProfileAdded());
        assertFalse(session.getKeyProfileAdded());
        assertFalse(session.isDrumRollActivated());
        assertFalse(session.getNewsCategoriesOnboardingTour());
        assertEquals(0, session.getKeyUserId());
        assertEquals(0, session.getKeyDistrictId());
        assertEquals(0, session.getAppOpenCount());
        assertNull(session.getKeyToken());
        assertNull(session.getKeySigninDate());
        assertNull(session.getKeyUserData());
    }

    @Test
    public void keepsTheSignedInSessionTheUserAndTheDistrict() {
        session.setAuthDetails("token-1", "9876543210", true, 42, "2019-01-05T10:00:00+05:30");
        // Age is a JSON number here yet comes back as the string "27", so UserModel keeps it as
        // text.
        session.setKeyUserData(new Gson().fromJson("{\"id\":42,\"name\":\"Asha\",\"age\":27}", UserModel.class));
        session.setDistrictDetails(7, "Lucknow", "lucknow.png");

        assertEquals("token-1", session.getKeyToken());
        assertEquals("9876543210", session.getKeyMobileNumber());
        assertTrue(session.getKeyVerifiedUser());
        assertEquals(42, session.getKeyUserId());
        assertEquals("2019-01-05T10:00:00+05:30", session.getKeySigninDate());
        assertEquals("Asha", session.getKeyUserData().getName());
        assertEquals("27", session.getKeyUserData().getAge());
        assertEquals(7, session.getKeyDistrictId());
        assertEquals("Lucknow", session.getKeyDistrictName());
    }

    @Test
    public void countsOpensAndPostsAndTurnsFlagsOnUnderTheGettersNames() {
        // Each call adds one, so two opens read back as 2.
        session.incrementAppOpenCount();
        session.incrementAppOpenCount();
        session.incrementUgcPostedCount();
        // the setter and the getter of this flag are named differently
        session.setNewsCategoriesTabsOnboardingTour();
        session.setDrumRollActivated();

        assertEquals(2, session.getAppOpenCount());
        assertEquals(1, session.getKeyUgcPostedCount());
        assertTrue(session.getNewsCategoriesOnboardingTour());
        // Setting the categories flag leaves the separate post-button flag off.
        assertFalse(session.getNewsPostButtonOnboardingTour());
        assertTrue(session.isDrumRollActivated());
    }
}
