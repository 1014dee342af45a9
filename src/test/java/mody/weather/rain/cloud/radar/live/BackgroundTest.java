package mody.weather.rain.cloud.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.news.GetDataNewsService;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.service.LockScreenService;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x1;

/**
 * Notifications, scheduled jobs, receivers, the lock-screen weather and the daily weather news,
 * from the home screen's settings: jobs run through android-job, services from the intents the app
 * sends, receivers by broadcasts, the local server answering. The app's own classes are
 * instrumented so that its clock follows SystemClock.setCurrentTimeMillis.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mody.weather.rain.cloud.radar.live")
public class BackgroundTest {
    private static final String[] DAILY = {"job_morning_notification", "job_midday_notification", "job_afternoon_notification"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
    private Service lockService;

    @Before
    public void setUp() {
        JobWork.work.clear();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @Test
    public void ongoingNotificationShowsThePlaceWeatherUntilTurnedOff() throws Exception {
        MainActivity home = AppRun.home();
        AppRun.run(1000);
        toggle(home, R.id.tg_notifi_ongoing, true);
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        runWork();
        View view = shadowOf(notifications).getNotification(1122).contentView.apply(app, null);
        assertEquals(place().getFormatted_address(), AppRun.text(view, R.id.tv_address_name));
        assertEquals(celsius(now()) + "\u00b0C (" + now().getSummary() + ")", AppRun.text(view, R.id.tv_temperature));

        // Kept current by its job and by its refresh button, through the clock receiver.
        notifications.cancelAll();
        assertEquals(Job.Result.SUCCESS, runJob("job_ongoing_notification_tag"));
        runWork();
        assertTrue(shadowOf(notifications).getNotification(1122) != null);
        notifications.cancelAll();
        view.findViewById(R.id.iv_refresh_notification).performClick();
        AppRun.run(100);
        runWork();
        assertTrue(shadowOf(notifications).getNotification(1122) != null);

        toggle(home, R.id.tg_notifi_ongoing, false);
        assertNull(shadowOf(notifications).getNotification(1122));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
    }

    @Test
    public void dailyNotificationsPostTheForecastAtTheHourOfTheirTag() throws Exception {
        clock(12, 5);
        MainActivity home = AppRun.home();
        toggle(home, R.id.tg_alarm, true);
        for (String tag : DAILY) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        assertEquals(Job.Result.SUCCESS, runJob(DAILY[0]));
        runWork();
        assertNull(shadowOf(notifications).getNotification(1100));
        runJob(DAILY[1]);
        runWork();
        assertTrue(AppRun.until(() -> shadowOf(notifications).getNotification(1100) != null));
        Notification notification = shadowOf(notifications).getNotification(1100);
        assertEquals(place().getFormatted_address(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(celsius(now()) + "\u00b0C (" + now().getSummary() + ")",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A stale forecast is fetched again and stored before the job ends
        long old = AppRun.age(ApplicationModules.getAddressId(place()));
        clock(18, 5);
        runJob(DAILY[2]);
        runWork();
        assertTrue(ApplicationModules.getInstants().getWeatherData(app, ApplicationModules.getAddressId(place())).getUpdatedTime() > old);

        toggle(home, R.id.tg_alarm, false);
        for (String tag : DAILY) {
            assertTrue(JobManager.instance().getAllJobRequestsForTag(tag).isEmpty());
        }
    }

    @Test
    public void bootSchedulesWhatTheSavedSettingsAskFor() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = AppRun.home();
        AppRun.run(1000);
        toggle(home, R.id.tg_alarm, true);
        toggle(home, R.id.tg_notifi_ongoing, true);
        toggle(home, R.id.tg_lock_screen, true);
        JobManager.instance().cancelAll();
        JobWork.work.clear();
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppRun.run(100);
        for (String tag : DAILY) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        assertEquals(OngoingNotificationService.class.getName(), JobWork.work.get(0).getComponent().getClassName());
        assertTrue(next(CheckScreenStateService.class, false) != null);
    }

    @Test
    public void lockScreenShowsThePlaceWeatherAtScreenOnUntilUnlockedOrTurnedOff() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = AppRun.home();
        toggle(home, R.id.tg_lock_screen, true);
        startService(CheckScreenStateService.class);
        View lock = showLockScreen();
        assertTrue(AppRun.until(() -> AppRun.text(lock, R.id.tv_temperature_lock).length() > 0));
        assertEquals(place().getFormatted_address(), AppRun.text(lock, R.id.tv_address_lock));
        assertEquals(String.valueOf(celsius(now())), AppRun.text(lock, R.id.tv_temperature_lock).replaceFirst("^0(?=.)", ""));
        assertEquals(now().getSummary(), AppRun.text(lock, R.id.tv_summary_lock));

        slide(lock.findViewById(R.id.iv_unlock));
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(lockService).isStoppedBySelf());

        View again = showLockScreen();
        again.findViewById(R.id.iv_setting_lock).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((ToggleButton) dialog.findViewById(R.id.tg_lock_screen_menu)).setChecked(false);
        dialog.findViewById(R.id.tvDoneLock).performClick();
        assertTrue(windows().isEmpty());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.run(100);
        assertNull(next(LockScreenService.class, false));
        // The screen watcher stays for the weather news, which the first run turned on, until that
        // is turned off too.
        assertNull(next(CheckScreenStateService.class, true));
        toggle(home, R.id.tg_daily_weather_news, false);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(next(CheckScreenStateService.class, true) != null);
    }

    @Test
    public void weatherNewsShowsTheForecastAtTheFirstScreenOnOfTheDay() throws Exception {
        clock(8, 0);
        ShadowSettings.setCanDrawOverlays(true);
        Activity settings = AppRun.launch();
        startService(CheckScreenStateService.class);
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity home = (MainActivity) AppRun.next(settings);
        assertTrue(AppRun.until(() -> home.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE
                && AppRun.text(AppRun.page(home), R.id.tvTemperature).length() > 0));
        AppRun.run(500);
        assertNull(next(CheckScreenStateService.class, true));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.run(100);
        startService(GetDataNewsService.class);
        assertTrue(AppRun.until(() -> !windows().isEmpty()));
        String news = AppRun.texts(windows().get(0));
        assertTrue(news, news.contains(place().getFormatted_address() + "\n"));
        assertTrue(news, news.contains(celsius(now()) + app.getString(R.string.unit_c) + "\n" + now().getSummary() + "\n"));

        windows().get(0).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.run(100);
        assertTrue(windows().isEmpty());
        assertNull(next(GetDataNewsService.class, false));
    }

    @Test
    public void powerSaveChangesRedrawTheWidgetsWithTheirWarning() throws Exception {
        AppRun.home();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widget = shadowOf(widgets).createWidget(WidgetProvider_4x1.class, R.layout.view_widget_4x1);
        for (boolean on : new boolean[]{true, false}) {
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(on);
            app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
            assertTrue(AppRun.until(() -> shadowOf(widgets).getViewFor(widget).findViewById(R.id.iv_widget_warning)
                    .getVisibility() == (on ? View.VISIBLE : View.GONE)));
        }
    }

    /**
     * Screen off, then on: each time the lock-screen receiver asks for the audio focus, and the
     * audio service takes it from the listener of the time before, which starts the lock screen.
     */
    private View showLockScreen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppRun.run(100);
        AudioManager.OnAudioFocusChangeListener first = shadowOf(audio).getLastAudioFocusRequest().listener;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppRun.run(100);
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        lockService = startService(LockScreenService.class);
        AppRun.run(200);
        return windows().get(0);
    }

    /** The windows shown over other apps. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                windows.add(view);
            }
        }
        return windows;
    }

    /** Drags the round handle at the left end of the bar to its right end. */
    private static void slide(View bar) {
        float y = bar.getHeight() / 2F;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        AppRun.run(100);
    }

    private static void toggle(MainActivity home, int id, boolean on) {
        ((ToggleButton) home.findViewById(id)).setChecked(on);
        AppRun.run(100);
    }

    /** Sets the device clock to this time tomorrow. */
    private static void clock(int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        SystemClock.setCurrentTimeMillis(time.getTimeInMillis());
    }

    /** The first place of the list, which the notifications and the lock screen show. */
    private Address place() {
        return ApplicationModules.getAddressList(app).get(0);
    }

    private Currently now() {
        return ApplicationModules.getInstants().getWeatherData(app, ApplicationModules.getAddressId(place())).getCurrently();
    }

    private static long celsius(Currently now) {
        return Math.round((now.getTemperature() - 32) * 5 / 9);
    }

    /** The next intent the app started (or stopped) a service of this type with. */
    private Intent next(Class<?> type, boolean stopped) {
        Intent intent;
        do {
            intent = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Creates and starts the service the app started, as Android does, which lists it as running. */
    private <T extends Service> T startService(Class<T> type) {
        Intent intent = next(type, false);
        assertTrue(type.getName(), intent != null);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = intent.getComponent();
        running.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    /** Runs the job of this tag as android-job runs it. */
    private Job.Result runJob(String tag) {
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        return new JobProxy.Common(service, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
    }

    /** Runs the enqueued work, and the work it enqueues, as the job scheduler does. */
    private void runWork() throws Exception {
        while (!JobWork.work.isEmpty()) {
            JobWork.run(JobWork.work.remove(0));
        }
    }
}
