/*
 * Periodic job, every 15 minutes with a 5 minute flex and only while connected, that re-registers
 * the widget clock receiver on the application context, unregistering it before registering again.
 */
package mody.weather.rain.cloud.radar.live.jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;

public class FrequencyUpdateJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        WidgetHelper.unregisterClockReceiver(getContext().getApplicationContext());
        WidgetHelper.registerClockReceiver(getContext().getApplicationContext());
        return Result.SUCCESS;
    }

    /**
     * setUpdateCurrent keeps one request for the tag instead of adding another on each call.
     */
    public static void scheduleFrequencyUpdate() {

        new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build().schedule();
    }

}
