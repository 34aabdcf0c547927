package com.mitalor.utils;

import static org.junit.Assert.assertArrayEquals;

import com.google.gson.Gson;
import com.mitalor.model.StoryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAnalyticsEventsTest {

    private final StoryModel story = new Gson().fromJson("{\"storyId\":\"s1\"}", StoryModel.class);

    @Test
    public void firesEachMilestoneReachedOnceAndCarriesTheCountsOn() {
        // 60 % of a 20 s video, 12 s in: 25 and 50 percent; 3, 5 and 10 seconds
        int[] counts = VideoAnalyticsEvents.post(story, 0, 12000, 20000, 0, 12, 0);
        assertArrayEquals(new int[]{2, 3}, counts);

        // the same position again fires nothing new
        assertArrayEquals(counts, VideoAnalyticsEvents.post(story, 2, 12000, 20000, 3, 12, 0));

        // the end: 75 and 97 (the whole video) percent, then 15 s; 30 s is never reached
        assertArrayEquals(new int[]{4, 4}, VideoAnalyticsEvents.post(story, 2, 20000, 20000, 3, 20, 0));
    }

    @Test
    public void anUnknownDurationFiresNoPercentMilestone() {
        assertArrayEquals(new int[]{0, 2}, VideoAnalyticsEvents.post(story, 0, 5000, 0, 0, 5, 0));
    }
}
