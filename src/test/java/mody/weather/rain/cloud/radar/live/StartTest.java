/*
 * Checks start-up: the frequency job and clock receiver set up with the application, the first-run
 * settings screen saving its choices and sending later launches on to MainActivity, and the home
 * screen showing the stored weather of the current place. The first test runs the scheduled
 * request at once through the Evernote job library's platform service rather than waiting on a
 * scheduler. The others move between screens with AppRun's launch, next and home, and compare what
 * is shown against the stored preferences and weather data.
 */
package mody.weather.rain.cloud.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import mody.weather.rain.cloud.radar.live.activities.SettingActivity;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.receiver.ClockReceiver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartSchedulesTheFrequencyJobAndRegistersTheClock() {
        Application app = RuntimeEnvironment.getApplication();
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag");
        // Exactly one request may carry the tag, so scheduling the same job twice at start would
        // fail here.
        assertEquals(1, requests.size());
        JobRequest request = requests.iterator().next();
        // The created PlatformJobService supplies the context for JobProxy.Common, whose
        // executeJobRequest runs the job now with no platform parameters.
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        assertEquals(Job.Result.SUCCESS,
                new JobProxy.Common(service, new JobCat("test"), request.getJobId()).executeJobRequest(request, null));

        boolean clock = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // The flag stays true once any registered receiver is a ClockReceiver listening for
            // ACTION_TIME_TICK, whatever the order of registration.
            clock |= wrapper.broadcastReceiver instanceof ClockReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_TIME_TICK);
        }
        assertTrue(clock);
    }

    @Test
    public void firstRunSavesTheChosenSettingsAndTheNextLaunchGoesHome() throws Exception {
        Activity settings = AppRun.launch();
        assertTrue(settings instanceof SettingActivity);
        ToggleButton fahrenheit = settings.findViewById(R.id.tgTemperature_setting);
        ToggleButton twelveHours = settings.findViewById(R.id.tg_format_time_setting);
        fahrenheit.setChecked(true);
        twelveHours.setChecked(true);
        settings.findViewById(R.id.rl_wind_speed_format).performClick();
        AppRun.run(300);
        // The wind-speed row opens a MaterialDialog; the item at position 2 is m/s, as the label
        // check shows.
        RecyclerView units = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        units.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("m/s", AppRun.text(settings.getWindow().getDecorView(), R.id.tv_wind_speed_format));

        settings.findViewById(R.id.tvDone).performClick();
        assertTrue(AppRun.next(settings) instanceof MainActivity);
        // The two switches are saved as the string "true", and the wind unit is stored as "Ms"
        // while shown as m/s.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", settings));
        assertEquals("true", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", settings));
        assertEquals("Ms", SharedPreference.getString(settings, "WIND_SPEED_UNIT", ""));

        Activity again = AppRun.launch();
        // After the settings are done, a new launch finishes the launcher activity at once and
        // starts MainActivity instead.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsTheWeatherOfTheIpPlace() throws Exception {
        MainActivity home = AppRun.home();
        assertEquals("London,United Kingdom", AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle));

        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(home, "CURRENT_ADDRESS");
        // The stored temperature is converted to the shown Celsius value, for example 50 gives (50
        // - 32) * 5 / 9 = 10.
        long celsius = Math.round((weather.getCurrently().getTemperature() - 32) * 5 / 9);
        android.view.View page = AppRun.page(home);
        // The screen may show a leading zero; the lookahead drops a 0 only when another character
        // follows, so "07" becomes "7" and "0" stays.
        assertEquals(String.valueOf(celsius), AppRun.text(page, R.id.tvTemperature).replaceFirst("^0(?=.)", ""));
        assertEquals(weather.getCurrently().getSummary(), AppRun.text(page, R.id.tvSummary));
        RecyclerView hours = page.findViewById(R.id.rvHour);
        RecyclerView days = page.findViewById(R.id.rvDay);
        // The hour and day lists show one row per stored data entry.
        assertEquals(weather.getHourly().getData().size(), hours.getAdapter().getItemCount());
        assertEquals(weather.getDaily().getData().size(), days.getAdapter().getItemCount());
    }
}
