package com.mitalor.utils;

import com.mitalor.model.StoryModel;

/**
 * Reports a playing video's milestones, each once: 25, 50, 75 and 97 percent of its length (97
 * stands for the whole video), and 3, 5, 10, 15 and 30 seconds watched. The players call post on
 * every progress tick and keep the counts it returns.
 */
public class VideoAnalyticsEvents {

    private static final double[] PERCENT_MILESTONES = {.25, .50, .75, .97};
    private static final int[] SECOND_MILESTONES = {3, 5, 10, 15, 30};

    private VideoAnalyticsEvents() {
    }

    /**
     * percentsFired and secondsFired count the milestones already reported; position and
     * duration are in milliseconds, seconds is the position in whole seconds. Returns the new
     * counts as {percentsFired, secondsFired}.
     */
    public static int[] post(StoryModel story, int percentsFired, long positionMillis,
                             long durationMillis, int secondsFired, long seconds,
                             int ugcMediaPosition) {
        while (durationMillis > 0 && percentsFired < PERCENT_MILESTONES.length
                && positionMillis >= PERCENT_MILESTONES[percentsFired] * durationMillis) {
            Analytics.reportVideoProgressPercent(story, PERCENT_MILESTONES[percentsFired],
                    ugcMediaPosition);
            percentsFired++;
        }
        while (secondsFired < SECOND_MILESTONES.length && seconds >= SECOND_MILESTONES[secondsFired]) {
            Analytics.reportVideoProgressSeconds(story, SECOND_MILESTONES[secondsFired],
                    ugcMediaPosition);
            secondsFired++;
        }
        return new int[]{percentsFired, secondsFired};
    }
}
