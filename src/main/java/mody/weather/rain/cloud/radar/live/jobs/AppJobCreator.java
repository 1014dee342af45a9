/*
 * Maps job tags to the job that runs them: the three daily notification tags share
 * DailyNotificationJob, which reads the tag itself to pick its hour, and any other tag yields
 * null.
 */
package mody.weather.rain.cloud.radar.live.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case "job_morning_notification":
            case "job_midday_notification":
            case "job_afternoon_notification":
                return new DailyNotificationJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            default:
                return null;
        }
    }

}
