/*
 * Each test opens the home screen through AppRun.home() and reads the forecast the app cached
 * under "CURRENT_ADDRESS". It then compares the shown text with values computed from that
 * forecast. open() and openDay() click a page link and run pending fragment transactions, so the
 * detail fragment in fragment_container can be read at once. row() builds a list row through its
 * adapter. dialog() and showing() find a dialog among those shown, and pick() chooses an item in a
 * unit list dialog. AppRun.run and AppRun.until let the app's queued work proceed between steps.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.AppRun;
import mody.weather.rain.cloud.radar.live.JobWork;
import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x1;

/** The detail screens, the detail dialogs and the units dialog, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Test
    public void moreDaysListsTheForecastDaysInTheChosenUnitsAndDateFormat() throws Exception {
        MainActivity home = AppRun.home();
        // With KEY_TEMPERATURE "true", the maximum is compared rounded but unconverted. The units
        // test shows the same setting labelled F.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", "true", home);
        SharedPreference.setString(home, "DATE_FORMAT", "yyyy-MM-dd");
        SharedPreference.setString(home, "WIND_SPEED_UNIT", "Kmh");
        WeatherEntity weather = weather(home);
        // Index 1 is the second forecast day, matching row position 1 below.
        DataDay day = weather.getDaily().getData().get(1);

        Fragment days = open(home, R.id.llMoreDay);
        View row = row(days, R.id.lvDay, weather.getDaily().getData().size(), 1);
        assertEquals(String.valueOf(Math.round(day.getTemperatureMax())), AppRun.text(row, R.id.tvMaxTemperature));
        assertEquals(time(day.getTime(), days, "yyyy-MM-dd"), AppRun.text(row, R.id.tvTimeHour));
        // 1.609344 converts the forecast's mph to km/h, e.g. 10 mph gives 16.09 and rounds to 16
        // km/h.
        assertEquals("Wind speed: " + Math.round(day.getWindSpeed() * 1.609344) + " km/h", AppRun.text(row, R.id.tvWidSpeed));
        // The screen hides the home page under it
        assertNotNull(days.getView().getBackground());

        // The system format prints the place's day too, in a device zone whose day is another
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is twelve hours behind UTC, so the device's calendar day usually differs from
        // the place's. A match therefore shows that the row is dated at the place's offset.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            // SYSTEM_DATE_FORMAT makes the app use the system date setting, which the next line
            // fills with yyyy/MM/dd.
            SharedPreference.setString(home, "DATE_FORMAT", "SYSTEM_DATE_FORMAT");
            Settings.System.putString(home.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy/MM/dd");
            // The row is built again through the adapter, so it picks up the new format setting.
            row = row(days, R.id.lvDay, weather.getDaily().getData().size(), 1);
            assertEquals(time(day.getTime(), days, "yyyy/MM/dd"), AppRun.text(row, R.id.tvTimeHour));
        } finally {
            // Restoring the zone in finally keeps the shifted default from leaking into later
            // tests, even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aDayRowOpensThatDaysHoursFromTheServerThenFromTheCache() throws Exception {
        MainActivity home = AppRun.home();
        DataDay day = weather(home).getDaily().getData().get(1);
        Fragment hourly = openDay(home);
        // The progress bar turning GONE marks the end of the hourly load; only after that is the
        // cache read back by the day's time and "CURRENT_ADDRESS".
        assertTrue(AppRun.until(() -> hourly.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE));
        WeatherEntity cached = ApplicationModules.getInstants().getHourlyWeatherData(home, day.getTime(), "CURRENT_ADDRESS");
        // The first cached hour starts at the day's own time, which the first row shows as "12:00
        // AM" in the default 12-hour format.
        assertEquals(day.getTime(), cached.getHourly().getData().get(0).getTime());
        int hours = cached.getHourly().getData().size();
        View row = row(hourly, R.id.lvHour, hours, 0);
        assertEquals("12:00 AM", AppRun.text(row, R.id.tvTimeHour));

        home.onBackPressed();
        // Running the app for 100 ms lets the back navigation finish before the day is opened
        // again.
        AppRun.run(100);
        // The second visit shows the hours as it opens, before the main looper could take any answer.
        Fragment again = openDay(home);
        // No looper time passes between opening and this check, so a hidden progress bar means the
        // hours came from the cache.
        assertEquals(View.GONE, again.getView().findViewById(R.id.progressBar).getVisibility());
        row(again, R.id.lvHour, hours, 0);
    }

    @Test
    public void moreHoursListsTheFortyEightHours() throws Exception {
        MainActivity home = AppRun.home();
        WeatherEntity weather = weather(home);
        Fragment list = open(home, R.id.llMoreHour);
        assertEquals("Hourly weather", AppRun.text(list.getView(), R.id.tv_hourly_time));
        assertNotNull(list.getView().getBackground());
        View row = row(list, R.id.lvHour, weather.getHourly().getData().size(), 0);
        double fahrenheit = weather.getHourly().getData().get(0).getTemperature();
        // By default the page shows Celsius converted from the forecast's Fahrenheit, e.g. 50 °F
        // gives (50 - 32) * 5 / 9 = 10.
        assertEquals(String.valueOf(Math.round((fahrenheit - 32) * 5 / 9)), AppRun.text(row, R.id.tvTemperature));
    }

    @Test
    public void withNoHoursMoreHoursLeavesTheHomeAndMoreDaysStillOpens() throws Exception {
        AppRun.server();
        String json;
        try (InputStream in = new URL(UrlBuilder.forecastUrl(51.5, -0.12)).openStream()) {
            // A Scanner split on "\\A" (start of input) returns the whole stream as one token.
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        WeatherEntity noHours = WeatherUtils.parseWeatherData(json);
        noHours.getHourly().getData().clear();
        // The forecast without hours is cached before the home screen opens, so the page is built
        // from it and its hourly strip is empty.
        ApplicationModules.getInstants().saveWeatherData(RuntimeEnvironment.getApplication(), "CURRENT_ADDRESS", noHours);
        MainActivity home = AppRun.home();
        View page = AppRun.page(home);
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());

        // A null fragment means the "more hours" link opened nothing, while the "more days" link
        // still works.
        assertNull(open(home, R.id.llMoreHour));
        assertTrue(open(home, R.id.llMoreDay) instanceof DailyFragment);
    }

    @Test
    public void detailDialogsShowTheValuesOfTheirItem() throws Exception {
        MainActivity home = AppRun.home();
        WeatherEntity weather = weather(home);
        Currently now = weather.getCurrently();
        View page = AppRun.page(home);
        // The probability string is scaled to a percentage and truncated by the int cast, e.g.
        // "0.5" gives "50%".
        String rain = (int) (Float.parseFloat(now.getPrecipProbability()) * 100) + "%";

        View currently = dialog(page.findViewById(R.id.tv_detail_currently), R.id.rl_dialog_container);
        assertTrue(AppRun.text(currently, R.id.tv_rain_probability).endsWith(" " + rain));
        assertTrue(AppRun.text(currently, R.id.tvWind).startsWith(Math.round(now.getWindSpeed()) + " mph "));
        // The currently dialog repeats the page's rain and wind text exactly.
        assertEquals(AppRun.text(page, R.id.tv_rain_probability), AppRun.text(currently, R.id.tv_rain_probability));
        assertEquals(AppRun.text(page, R.id.tvWind), AppRun.text(currently, R.id.tvWind));

        View detail = dialog(page.findViewById(R.id.tv_detail_weather_detail), R.id.tvSunset);
        // Humidity is a fraction shown as a rounded percentage, e.g. 0.83 gives "83%".
        assertEquals(Math.round(now.getHumidity() * 100) + "%", AppRun.text(detail, R.id.tvHumidity));
        assertEquals(Math.round(now.getPressure()) + " mbar", AppRun.text(detail, R.id.tvPressure));
        String sunset = AppRun.text(detail, R.id.tvSunset);

        DataDay day = weather.getDaily().getData().get(2);
        Fragment days = open(home, R.id.llMoreDay);
        // The dialog's sunset is the first day's sunset formatted at the place's offset. The days
        // screen is opened first because time() reads that offset from its arguments.
        assertEquals(time(weather.getDaily().getData().get(0).getSunsetTime(), days, "hh:mm a"), sunset);
        // The third day's row is drawn from the 8-row list, and its detail link opens a dialog
        // found by its wind view. Its humidity text puts a space before "%".
        View item = dialog(row(days, R.id.lvDay, 8, 2).findViewById(R.id.tv_detail_weather_item), R.id.tvWidSpeed);
        assertEquals(Math.round(day.getHumidity() * 100) + " %", AppRun.text(item, R.id.tvHumidity));
        assertEquals(Math.round(day.getPressure()) + " mbar", AppRun.text(item, R.id.tvPressure));
        assertEquals(Math.round(day.getWindSpeed()) + " mph", AppRun.text(item, R.id.tvWidSpeed));
        assertTrue(AppRun.text(item, R.id.tv_chance_of_rain).endsWith(" " + (int) (Float.parseFloat(day.getPrecipProbability()) * 100) + "%"));
    }

    @Test
    public void unitsDialogSavesAllSixAndThePageWidgetsAndNotificationFollow() throws Exception {
        MainActivity home = AppRun.home();
        Application app = RuntimeEnvironment.getApplication();
        // Binding widget id 7 to WidgetProvider_4x1 gives the app an installed widget, so the
        // update broadcast can be checked.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetProvider_4x1.class));
        // The ongoing-notification setting is turned on so that saving units should enqueue the
        // notification service.
        PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, home);
        WeatherEntity weather = weather(home);
        home.findViewById(R.id.ll_unit_settings).performClick();
        // 700 ms of app time lets the units dialog appear before its views are looked up by the
        // "dialog" tag.
        AppRun.run(700);
        View units = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((ToggleButton) units.findViewById(R.id.tg_temperature)).toggle();
        ((ToggleButton) units.findViewById(R.id.tg_time_format)).toggle();
        // By the assertions below, these positions select Kmh, hPa, mm and yyyy-MM-dd.
        pick(units, R.id.rl_distance_format, 1);
        pick(units, R.id.rl_pressure_format, 2);
        pick(units, R.id.rl_precipitation_format, 0);
        pick(units, R.id.rl_date_format, 6);
        // Work and broadcasts are cleared just before Done, so everything checked afterwards comes
        // from saving.
        JobWork.work.clear();
        shadowOf(app).clearBroadcastIntents();
        units.findViewById(R.id.btn_done).performClick();
        AppRun.run(300);

        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE", home));
        assertEquals("false", PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", home));
        assertEquals("Kmh hPa mm yyyy-MM-dd", SharedPreference.getString(home, "WIND_SPEED_UNIT", "") + " "
                + SharedPreference.getString(home, "PRESSURE_UNIT", "") + " " + SharedPreference.getString(home, "PRECIPITATION_UNIT", "")
                + " " + SharedPreference.getString(home, "DATE_FORMAT", ""));
        View page = AppRun.page(home);
        Currently now = weather.getCurrently();
        assertEquals("F", AppRun.text(page, R.id.tvTypeTemperature));
        assertTrue(AppRun.text(page, R.id.tvWind).startsWith(Math.round(now.getWindSpeed() * 1.609344) + " km/h "));
        assertEquals(Math.round(now.getPressure()) + " hPa", AppRun.text(page, R.id.tvPressure));
        assertTrue(AppRun.text(page, R.id.tvPrecipitation).endsWith(" mm"));
        // After the time-format toggle the sunset has no AM/PM, matching two digits, a colon and
        // two digits.
        assertTrue(AppRun.text(page, R.id.tvSunset).matches("\\d\\d:\\d\\d"));
        assertTrue(AppRun.text(page, R.id.tvDate).matches(".*\\d{4}-\\d\\d-\\d\\d"));
        View day = row(open(home, R.id.llMoreDay), R.id.lvDay, 8, 0);
        assertTrue(AppRun.text(day, R.id.tvPressure).endsWith(" hPa") && AppRun.text(day, R.id.tvWidSpeed).endsWith(" km/h"));

        boolean widgetTold = false;
        // The loop looks for any update broadcast addressed to WidgetProvider_4x1, not just the
        // first broadcast.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            widgetTold |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                    && intent.getComponent().getClassName().equals(WidgetProvider_4x1.class.getName());
        }
        assertTrue(widgetTold);
        // The first work enqueued after Done is the ongoing notification service.
        assertEquals(OngoingNotificationService.class.getName(), JobWork.work.get(0).getComponent().getClassName());
    }

    private static WeatherEntity weather(Context context) {
        return ApplicationModules.getInstants().getWeatherData(context, "CURRENT_ADDRESS");
    }

    /** The time formatted at the place's offset, which the page hands to its detail screens. */
    private static String time(long seconds, Fragment detail, String pattern) {
        // KEY_OFFSET is in milliseconds and is divided by 1000 for the offset, e.g. 3600000 gives
        // +01:00.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(detail.getArguments().getInt("KEY_OFFSET") / 1000);
        // Locale.US fixes the AM/PM text and the digits whatever the default locale is.
        return DateTimeFormatter.ofPattern(pattern, Locale.US).format(Instant.ofEpochSecond(seconds).atOffset(offset));
    }

    /** Clicks the page's link and returns the detail screen it shows, or null. */
    private static Fragment open(MainActivity home, int link) {
        AppRun.page(home).findViewById(link).performClick();
        // Running pending transactions commits the click's fragment change now; otherwise the
        // lookup would return the previous fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the label of the page's second day. */
    private static Fragment openDay(MainActivity home) {
        RecyclerView days = AppRun.page(home).findViewById(R.id.rvDay);
        // Position 1 is the second day, and its label view is clicked.
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvDayItem).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Checks the list's row count and returns the row at the position as its adapter draws it. */
    private static View row(Fragment screen, int listId, int count, int position) {
        ListView list = screen.getView().findViewById(listId);
        assertEquals(count, list.getAdapter().getCount());
        // A null convertView makes the adapter build a new row from the current data and settings.
        return list.getAdapter().getView(position, null, list);
    }

    private static View dialog(View link, int id) {
        link.performClick();
        AppRun.run(100);
        return showing(id);
    }

    /** The window of the newest showing dialog that holds the view (the home may show others). */
    private static View showing(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Dialogs are searched newest first, and closed ones are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View window = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && window.findViewById(id) != null) {
                return window;
            }
        }
        return null;
    }

    private static void pick(View units, int row, int position) {
        units.findViewById(row).performClick();
        AppRun.run(100);
        // The choice list is a dialog holding md_contentRecyclerView, and its item is clicked by
        // adapter position.
        RecyclerView items = showing(R.id.md_contentRecyclerView).findViewById(R.id.md_contentRecyclerView);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppRun.run(100);
    }
}
