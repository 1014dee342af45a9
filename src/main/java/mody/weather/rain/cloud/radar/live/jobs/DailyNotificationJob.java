/*
 * Daily job that, when its tag fires, starts DailyNotificationService with the hour tied to that
 * tag, then asks AlarmScheduler to schedule notifications again. scheduleDailyNotification
 * registers each tag with a daily window.
 */
package mody.weather.rain.cloud.radar.live.jobs;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.utility.DebugLog;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import mody.weather.rain.cloud.radar.live.service.DailyNotificationService;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;

public class DailyNotificationJob extends DailyJob {

    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {
        int newHourOFDay;//Default = 6
        switch (params.getTag()) {
            case "job_morning_notification":
                newHourOFDay = 6;
                break;
            case "job_midday_notification":
                newHourOFDay = 12;
                break;
            case "job_afternoon_notification":
                newHourOFDay = 18;
                break;
            default:
                newHourOFDay = 6;
                break;
        }

        Intent intent = new Intent();
        intent.putExtra("HOUR_OF_DAY", newHourOFDay);
        DailyNotificationService.start(getContext(), intent);

        AlarmScheduler.scheduleNotifications(getContext());

        return DailyJob.DailyJobResult.SUCCESS;
    }

    /**
     * Window bounds are milliseconds after midnight: the start is the hour plus a random 0 to 299
     * second delay, the end is the hour plus 10 minutes, so start always precedes end. For hour 12
     * and delay 120 the window is 43,320,000 to 43,800,000 ms. setUpdateCurrent replaces an
     * existing request with the same tag.
     */
    public static void scheduleDailyNotification(String tag, int hourOfDay) {
        Random random = new Random();
        int delaySeconds = random.nextInt(300);//5 minutes (5*60)

        DebugLog.loge("\nhour: " + hourOfDay + "\ndelaySeconds: " + delaySeconds);

        long startTimeMillis = TimeUnit.HOURS.toMillis(hourOfDay) + delaySeconds * 1000;
        long windowTimeMillis = TimeUnit.HOURS.toMillis(hourOfDay) + TimeUnit.MINUTES.toMillis(10);

        DailyJob.schedule(new JobRequest.Builder(tag)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setUpdateCurrent(true),
                startTimeMillis, windowTimeMillis);
    }

}
