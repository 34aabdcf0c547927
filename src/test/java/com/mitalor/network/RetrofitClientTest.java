/*
 * Calls the app's API services through RetrofitClient after Stubs.start(), blocking on each RxJava
 * single so that assertions see the reply directly. The signIn helper asks for a code, verifies it
 * with the code Stubs.otpOf gives for that phone, and stores the result in the SessionManager
 * singleton before any later call. The tests then check that sign-in works and a wrong code is
 * refused, page the story feed, and post a comment that comes back with its story.
 */
package com.mitalor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitalor.R;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.model.CommentModel;
import com.mitalor.model.StoriesResponseModel;
import com.mitalor.stubs.Stubs;
import com.mitalor.utils.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own API services against the backend stand-in, signed in as IntroSliderActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once before any test in the class, because every call below goes to what Stubs
        // provides.
        Stubs.start();
    }

    private AuthResponseModel signIn(String phone) throws Exception {
        // sendOtp must answer with type "success" before the code from Stubs.otpOf can be
        // verified.
        assertEquals("success", RetrofitClient.getApiService().sendOtp(phone).blockingGet().type);
        AuthResponseModel auth = RetrofitClient.getApiService().verifyOtp(phone, Stubs.otpOf(phone)).blockingGet();
        SessionManager.getInstance().setAuthDetails(auth.getToken(), phone, true, auth.getUser().getId(),
                auth.getSignupDate());
        return auth;
    }

    @Test
    public void signsInWithTheCodeSentAndRefusesAWrongOne() throws Exception {
        RetrofitClient.getApiService().sendOtp("9000000001").blockingGet();
        // The wrong code is tried before signIn, after a code has been requested for the phone,
        // and isAuth() must be false.
        assertFalse(RetrofitClient.getApiService().verifyOtp("9000000001", "000000").blockingGet().isAuth());

        AuthResponseModel auth = signIn("9000000001");
        assertTrue(auth.isAuth());
        assertTrue(auth.isSignup());
        // The signup date returned by verification is the same one getSignupDate reports
        // afterwards.
        assertEquals(auth.getSignupDate(), RetrofitClient.getApiService().getSignupDate().blockingGet().getSignupDate());
        // The intro's anonymous sign-in sends no fields
        assertTrue(RetrofitClient.getUgcApiService().postIntroAnonymousLogin().blockingGet().isAuth());
    }

    @Test
    public void pagesTheFeedAndBringsACommentBackWithItsStory() throws Exception {
        signIn("9000000002");
        String feed = RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "v3/ugc/bugle/appFeed";
        // Pages 1 and 2 of group-1 are read with 80 as the third argument; the first page holds 5
        // stories and reports 2 total pages, so page 2 must not be empty.
        StoriesResponseModel first = RetrofitClient.getUgcApiService().getStoriesFeed(feed, "group-1", 80, 1).blockingGet();
        StoriesResponseModel second = RetrofitClient.getUgcApiService().getStoriesFeed(feed, "group-1", 80, 2).blockingGet();
        assertEquals(5, first.getStories().size());
        assertEquals(2, first.getTotalPages());
        assertFalse(second.getStories().isEmpty());

        String storyId = first.getStories().get(0).getStoryId();
        RetrofitClient.getUgcApiService().postStoryComment(storyId, "Well reported").blockingGet();
        // Index 0 is asserted to be the comment just posted, so the story's comments must list the
        // newest first.
        CommentModel latest = RetrofitClient.getUgcApiService().getStoryById(storyId).blockingGet().getComments().get(0);
        assertEquals("Well reported", latest.getComment());
    }
}
