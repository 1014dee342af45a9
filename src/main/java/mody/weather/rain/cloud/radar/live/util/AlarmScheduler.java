/*
 * Starts, schedules and cancels the app's notification work: the ongoing notification,
 * AlarmManager entries and three daily jobs. scheduleNotifications first calls
 * cancelScheduledNotifications, which clears the old AlarmService alarms and every job under the
 * morning, midday and afternoon tags, and then schedules those three names again.
 * cancelAllNotifications takes down the ongoing notification on three fronts: the posted
 * notification, its job and its alarm.
 */
package mody.weather.rain.cloud.radar.live.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;

import mody.weather.rain.cloud.radar.live.jobs.DailyNotificationJob;
import mody.weather.rain.cloud.radar.live.jobs.OngoingNotificationJob;
import mody.weather.rain.cloud.radar.live.receiver.AlarmOngoingNotification;
import mody.weather.rain.cloud.radar.live.service.AlarmService;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;

public class AlarmScheduler {
    public static void startOngoingNotification(Context context) {
        Intent ongoingIntent = new Intent();
        // The intent is empty, with no action or extras, so the service gets no options from this
        // call.
        OngoingNotificationService.start(context, ongoingIntent);
    }


    public static void cancelAllNotifications(Context context) {
        // Removes the notification already on screen by its id; cancelling the job and the alarm
        // only stops future updates.
        NotificationManagerCompat.from(context).cancel(OngoingNotificationService.ONGOING_NOTIFICATION_ID);
        OngoingNotificationJob.cancelOngoingNotification();
        cancelAlarmNotification(context);
    }

    private static void cancelAlarmNotification(Context context) {
        try {
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.cancel only removes alarms whose PendingIntent matches, so request code
            // 102 and the AlarmOngoingNotification target must be the same as where the alarm is
            // set.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            102,
                            new Intent(context, AlarmOngoingNotification.class),
                            PendingIntent.FLAG_CANCEL_CURRENT);
            assert mgr != null;
            mgr.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleNotifications(Context context) {
        cancelScheduledNotifications(context);
        // The hours run 6, 12 and 18, one job per name.
        DailyNotificationJob.scheduleDailyNotification("job_morning_notification", 6);

        DailyNotificationJob.scheduleDailyNotification("job_midday_notification", 12);

        DailyNotificationJob.scheduleDailyNotification("job_afternoon_notification", 18);
    }

    public static void cancelScheduledNotifications(Context context) {
        Intent mInt = new Intent(context, AlarmService.class);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same AlarmService intent is cancelled under request codes 111, 112 and 113, since
        // each code is a separate PendingIntent.
        PendingIntent pendingIntent =
                PendingIntent.getService(
                        context,
                        111,
                        mInt,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        assert mgr != null;
        mgr.cancel(pendingIntent);


        mgr.cancel(PendingIntent.getService(
                context,
                112,
                mInt,
                PendingIntent.FLAG_CANCEL_CURRENT));

        mgr.cancel(PendingIntent.getService(
                context,
                113,
                mInt,
                PendingIntent.FLAG_CANCEL_CURRENT));


        JobManager jobManager = JobManager.instance();
        // These tags are the same strings that scheduleNotifications passes as job names.
        jobManager.cancelAllForTag("job_morning_notification");
        jobManager.cancelAllForTag("job_midday_notification");
        jobManager.cancelAllForTag("job_afternoon_notification");
    }
}
