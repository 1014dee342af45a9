/*
 * A foreground service that owns the runtime registrations of two screen receivers for as long as
 * it lives: onCreate registers LockScreenReceiver and ScreenStateReceiver, and onDestroy
 * unregisters them. Each start first enters the foreground with a notification from
 * createNotification, then stays or stops itself according to the lock screen and news settings
 * read at that moment.
 */
package mody.weather.rain.cloud.radar.live.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.activities.SettingActivity;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.receiver.LockScreenReceiver;
import mody.weather.rain.cloud.radar.live.receiver.ScreenStateReceiver;

/**
 * Watches the screen for the lock screen weather and the daily weather news. Screen broadcasts
 * reach only receivers registered at runtime, so this foreground service holds them:
 * LockScreenReceiver for screen on and off, ScreenStateReceiver for screen on and user present.
 * It is started with startForegroundService, and stops itself when neither feature is on.
 */
public class CheckScreenStateService extends Service {
    /**
     * Also the request code of the notification's PendingIntent.
     */
    private static final int NOTIFICATION_ID = 1201;
    private static final String CHANNEL_ID = "weather_screen_service";

    private LockScreenReceiver lockScreenReceiver;
    private ScreenStateReceiver screenStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per instance, so repeated starts do not register the receivers twice.
        registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The text names the lock screen when it is on, and the daily news otherwise.
        boolean lockScreenEnabled = PreferenceHelper.isLockScreenEnable(this);
        // startForegroundService requires this call even when the service is about to stop.
        startForeground(NOTIFICATION_ID, createNotification(this,
                lockScreenEnabled ? R.string.msg_lock_screen_on : R.string.lbl_daily_weather_news));
        // With both features off the service ends; START_NOT_STICKY keeps the system from
        // recreating it.
        if (!lockScreenEnabled && !NewsHelper.isEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate a killed service; the intent is never read, so
        // the null one of a restart does no harm.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceivers();
        stopForeground(true);
        super.onDestroy();
    }

    private void registerReceivers() {
        lockScreenReceiver = new LockScreenReceiver();
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_ON);
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockScreenReceiver, lockFilter);

        screenStateReceiver = new ScreenStateReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenStateReceiver, screenFilter);
    }

    private void unregisterReceivers() {
        // unregisterReceiver throws for a receiver that is not registered; such an error is only
        // logged.
        try {
            if (lockScreenReceiver != null) {
                unregisterReceiver(lockScreenReceiver);
                lockScreenReceiver = null;
            }
            if (screenStateReceiver != null) {
                unregisterReceiver(screenStateReceiver);
                screenStateReceiver = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The low-importance notification that a foreground service of the lock screen and news must
     * show. A tap opens the app.
     */
    static Notification createNotification(Context context, int textResId) {
        // Channels exist only from Android O; creating a channel whose id already exists adds no
        // second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        // A tap opens SettingActivity, in a new task as a start from a non-activity context needs.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // PRIORITY_MIN gives the same low importance before Android O, and setOngoing keeps the
        // notification from being swiped away.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock_on)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(textResId))
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setShowWhen(false)
                .setOngoing(true)
                .build();
    }
}
