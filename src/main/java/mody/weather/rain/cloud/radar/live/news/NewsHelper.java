package mody.weather.rain.cloud.radar.live.news;

import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Random;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.config.RemoteConfig;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Event;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;

/**
 * The daily weather news: today's forecast shown over the screen once a day, at the first screen-on
 * after the day's news time. The news time is 07:00, or a random minute from 06:00 to 09:59 when
 * the remote config asks for it (wtnews_random). The news stays due until the end of that day.
 * ScreenStateReceiver asks canShowWeatherNews on each screen-on, and GetDataNewsService reports
 * back through onNewsShown.
 */
public class NewsHelper {
    private static final String KEY_NEWS_ENABLED = "KEY_WEATHER_NEWS_ENABLED";
    /**
     * The time from which the next news may show.
     */
    private static final String KEY_NEWS_TIME = "KEY_WEATHER_NEWS_TIME";
    private static final String KEY_NEWS_SHOWN_TIME = "KEY_WEATHER_NEWS_SHOWN_TIME";
    /**
     * Written by ScreenStateReceiver after the news check of each screen-on, so during the check it
     * still holds the screen-on before this one.
     */
    private static final String KEY_LAST_TIME_SCREEN_ON = "last_time_screen_on";

    private static final int NEWS_HOUR = 7;
    private static final int RANDOM_FIRST_HOUR = 6;
    private static final int RANDOM_HOURS = 4;
    /**
     * A screen turned on again within this time of the previous one belongs to the same use of the
     * phone, which the news does not interrupt.
     */
    private static final long MIN_TIME_SINCE_LAST_SCREEN_ON = 5 * 60 * 1000L;

    public static boolean isEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_NEWS_ENABLED, false);
    }

    /**
     * Saves the setting, schedules or clears the news and starts or stops the screen watcher that
     * shows it. A change is posted as Event.WEATHER_NEWS_STATUS_CHANGED.
     */
    public static void setEnabled(Context context, boolean enabled) {
        boolean changed = isEnabled(context) != enabled;
        SharedPreference.setBoolean(context, KEY_NEWS_ENABLED, enabled);
        scheduleNews(context);
        if (enabled) {
            prepareNews(context);
        } else if (!PreferenceHelper.isLockScreenEnable(context)) {
            // The lock screen is the watcher's only other user.
            stopScreenWatcher(context);
        }
        if (changed) {
            EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
        }
    }

    /**
     * The news is on by default. It still needs the overlay permission, which MainActivity asks
     * for on start.
     */
    public static void onFirstInstall(Context context) {
        setEnabled(context, true);
    }

    /**
     * Sets the time of the next news: today's, unless today's news has been shown, then
     * tomorrow's. A news time not used yet is kept, so a random time is drawn once per day. With
     * the news off, nothing is scheduled.
     */
    public static void scheduleNews(Context context) {
        if (!isEnabled(context)) {
            SharedPreference.setLong(context, KEY_NEWS_TIME, 0L);
            return;
        }
        long now = System.currentTimeMillis();
        long today = startOfDay(now);
        long newsTime = SharedPreference.getLong(context, KEY_NEWS_TIME, 0L);
        long shownTime = SharedPreference.getLong(context, KEY_NEWS_SHOWN_TIME, 0L);
        if (newsTime > 0 && newsTime >= today && shownTime < newsTime) {
            return;
        }
        long day = shownTime >= today ? nextDay(today) : today;
        newsTime = getNewsTime(context, day);
        SharedPreference.setLong(context, KEY_NEWS_TIME, newsTime);
        DebugLog.logd("next weather news: " + UtilsLib.getDateTime(newsTime, "dd/MM/yyyy HH:mm"));
    }

    /**
     * Makes sure the screen watcher (CheckScreenStateService, which registers ScreenStateReceiver)
     * runs while the news is on, as the news is shown from a screen-on.
     */
    public static void prepareNews(Context context) {
        if (!isEnabled(context)) {
            return;
        }
        if (!UtilsLib.isServiceRunning(context, CheckScreenStateService.class)) {
            BaseApplication.startCheckScreenStateService(context);
        }
    }

    /**
     * True when the news is on, its time today has come, it has not been shown since, and the
     * previous screen-on was long enough ago.
     */
    public static boolean canShowWeatherNews(Context context) {
        if (!isEnabled(context)) {
            return false;
        }
        long now = System.currentTimeMillis();
        // A missing news time, or one left from an earlier day, is set again.
        long newsTime = SharedPreference.getLong(context, KEY_NEWS_TIME, 0L);
        if (newsTime <= 0 || newsTime < startOfDay(now)) {
            scheduleNews(context);
            newsTime = SharedPreference.getLong(context, KEY_NEWS_TIME, 0L);
        }
        if (newsTime <= 0 || now < newsTime || now >= nextDay(startOfDay(newsTime))) {
            return false;
        }
        if (SharedPreference.getLong(context, KEY_NEWS_SHOWN_TIME, 0L) >= newsTime) {
            return false;
        }
        long lastScreenOn = SharedPreference.getLong(context, KEY_LAST_TIME_SCREEN_ON, 0L);
        return lastScreenOn <= 0 || lastScreenOn > now
                || now - lastScreenOn >= MIN_TIME_SINCE_LAST_SCREEN_ON;
    }

    /**
     * Called once the news is on screen: it is not shown again before the next day's news time.
     */
    public static void onNewsShown(Context context) {
        SharedPreference.setLong(context, KEY_NEWS_SHOWN_TIME, System.currentTimeMillis());
        scheduleNews(context);
    }

    private static void stopScreenWatcher(Context context) {
        try {
            if (UtilsLib.isServiceRunning(context, CheckScreenStateService.class)) {
                context.stopService(new Intent(context, CheckScreenStateService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private static long getNewsTime(Context context, long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        if (RemoteConfig.getInstance().isWtnewsRandom(context)) {
            int minutes = new Random().nextInt(RANDOM_HOURS * 60);
            calendar.set(Calendar.HOUR_OF_DAY, RANDOM_FIRST_HOUR + minutes / 60);
            calendar.set(Calendar.MINUTE, minutes % 60);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, NEWS_HOUR);
        }
        return calendar.getTimeInMillis();
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long nextDay(long dayStart) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStart);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }
}
