/*
 * Sets up the app process and gives shared access to a lazily created Volley request queue. At
 * each process start, onCreate stores this object as the static instance. It then stops if
 * resources are missing, since isReplacing has already killed the process in that case. Otherwise
 * it registers AppJobCreator with the job manager and schedules the frequency update job, sets the
 * preference mode, and schedules and prepares news. It then re-registers the widget clock and
 * power-save receivers. Last, it starts the ongoing notification and the screen-state service only
 * when their preferences are on.
 */
package mody.weather.rain.cloud.radar.live;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobManagerCreateException;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.jobs.AppJobCreator;
import mody.weather.rain.cloud.radar.live.jobs.FrequencyUpdateJob;
import mody.weather.rain.cloud.radar.live.jobs.OngoingNotificationJob;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;

public class BaseApplication extends MultiDexApplication {

    public static final String TAG = BaseApplication.class.getSimpleName();
    /**
     * Static flag that only markRunning and markStopped change; this class never sets it by
     * itself.
     */
    private static boolean running;
    /**
     * Assigned in onCreate, so getInstance returns the live application once the process has
     * started.
     */
    private static BaseApplication instance;
    public static boolean isInForeground;
    public static boolean debugMode;
    /**
     * Built on first use by getRequestQueue from the application context, so the queue is not tied
     * to any one activity.
     */
    private RequestQueue requestQueue;

    public static boolean isRunning() {
        return running;
    }

    public static void markRunning() {
        running = true;
    }

    public static void markStopped() {
        running = false;
    }

    public static synchronized BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * A null or empty tag falls back to TAG, so every request added here carries a tag.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored before anything else so code called later in this method can already reach it
        // through getInstance.
        instance = this;

        // When this is true the process has already been killed, so the rest of the setup is
        // skipped.
        if (isReplacing())
            return;

        // The job manager must exist with AppJobCreator attached before scheduleFrequencyUpdate
        // runs. If creation fails, the exception is only printed, no job is scheduled, and startup
        // goes on.
        try {
            JobManager.create(this)
                    .addJobCreator(new AppJobCreator());

            FrequencyUpdateJob.scheduleFrequencyUpdate();
        } catch (JobManagerCreateException e) {
            e.printStackTrace();
        }

        DebugLog.DEBUG = false;
        //applying mode
        SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);

        NewsHelper.scheduleNews(this);
        NewsHelper.prepareNews(this);

        WidgetHelper.unregisterClockReceiver(this);
        WidgetHelper.registerClockReceiver(this);
        // The power-save receiver is handled only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetHelper.unregisterPowerSaveReceiver(this);
            WidgetHelper.registerPowerSaveReceiver(this);
        }


        // When the ongoing-notification preference is set, the notification is started right away
        // through the alarm scheduler and is also scheduled as a job.
        if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", this)) {
            AlarmScheduler.startOngoingNotification(this);
            OngoingNotificationJob.scheduleOngoingNotification();
        }

        if (PreferenceHelper.isLockScreenEnable(this)) {
            startCheckScreenStateService(this);
        }
    }

    /**
     * ContextCompat uses startForegroundService on API 26 and up and plain startService below
     * that. Any exception is logged rather than thrown, so onCreate cannot fail at this call.
     */
    public static void startCheckScreenStateService(Context context) {
        try {
            Intent service = new Intent(context, CheckScreenStateService.class);
            android.support.v4.content.ContextCompat.startForegroundService(context, service);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    // Resources are missing while the app is being replaced, so the process is killed
    private boolean isReplacing() {
        Resources resources = getResources();

        if (resources == null) {
            DebugLog.loge("app is replacing...kill");
            Process.killProcess(Process.myPid());
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app locale after each configuration change, so a system locale or
        // orientation change does not reset it.
        ContextUtils.updateLocale(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
