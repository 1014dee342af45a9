/*
 * Periodic job that refreshes the ongoing notification by starting OngoingNotificationService,
 * every 15 minutes with a 5 minute flex while connected. The schedule and cancel helpers add and
 * remove the request by the same tag that AppJobCreator maps back to this class.
 */
package mody.weather.rain.cloud.radar.live.jobs;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class OngoingNotificationJob extends Job {

    @Override
    protected Job.Result onRunJob(Params params) {
        // When the setting is off the service is not started and the run reports FAILURE.
        if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
            OngoingNotificationService.start(getContext(), new Intent());
            return Job.Result.SUCCESS;
        }
        return Job.Result.FAILURE;
    }

    /**
     * Scheduling errors are only printed, so callers get no failure signal.
     */
    public static void scheduleOngoingNotification() {
        try {
            new JobRequest.Builder("job_ongoing_notification_tag")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                    .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                    .setUpdateCurrent(true)
                    .build().schedule();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelOngoingNotification() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }

}
