/*
 * Robolectric tests of the home-screen widgets, from the launcher's side: a place is saved, widget
 * ids are bound to provider classes and sent the update broadcast, and the WidgetService work that
 * the update queues is run by hand. Each check then reads the views that ShadowAppWidgetManager
 * rebuilt and compares them with the WeatherEntity stored under the place's name. The tests share
 * the application, its widget-manager shadow and the static JobWork.work queue. Helpers must run
 * in order: save a place, then add a widget (which queues the work), then runWidgetService, which
 * fails when no WidgetService intent was queued. Other tests drive the buttons, list factories,
 * clock tick, guide and settings screens.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.provider.AlarmClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;


import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import mody.weather.rain.cloud.radar.live.AppRun;
import mody.weather.rain.cloud.radar.live.JobWork;
import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.activities.SettingActivity;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.service.WidgetService;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widget_guide.AppWidgetSettingActivity;
import mody.weather.rain.cloud.radar.live.widgets.hourly.WidgetDailyService;
import mody.weather.rain.cloud.radar.live.widgets.hourly.WidgetHourlyService;
import mody.weather.rain.cloud.radar.live.widgets.transparent.*;

/**
 * All helpers that tap or read a widget (click, open, assertPages) use widget id 1, so each test
 * binds the widget under test to id 1.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Eight opaque providers come first, then eight transparent ones, each in the order 4x1 to
     * 4x4, then 5x1 to 5x4. The first test binds PROVIDERS[i] to id i + 1, so id 9 is
     * WidgetTransparentProvider_4x1. The guide test derives the same order from its index.
     */
    private static final Class<?>[] PROVIDERS = {WidgetProvider_4x1.class, WidgetProvider_4x2.class,
            WidgetProvider_4x3.class, WidgetProvider_4x4.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class,
            WidgetProvider_5x3.class, WidgetProvider_5x4.class, WidgetTransparentProvider_4x1.class,
            WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class, WidgetTransparentProvider_5x3.class,
            WidgetTransparentProvider_5x4.class};

    /**
     * One application for the test; the widget-manager shadow below and every broadcast and
     * activity start go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the views the providers pushed for each bound id; getViewFor rebuilds a real View from
     * them, so assertions read text and drawables directly.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter has its action, so an
     * update meant for one provider would redraw its ids with all sixteen; Android sends it to the
     * named provider only. The providers are registered again without the filter, which leaves
     * only the component to match, as on Android.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // JobWork.work is static, so work queued by an earlier test would otherwise be the first
        // WidgetService intent that runWidgetService picks up.
        JobWork.work.clear();
        // Loops over a copy, so unregistering and registering receivers doesn't change the list
        // being walked.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver instanceof AppWidgetProvider) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
                // An empty filter matches no action, so a provider now gets only broadcasts that
                // name its class, as add sends them.
                app.registerReceiver(wrapper.broadcastReceiver, new IntentFilter());
            }
        }
    }

    @Test
    public void eachWidgetShowsTheWeatherThatTheWidgetServiceFetched() throws Exception {
        // A device zone whose date differs from GMT's just now (UTC-12 before noon, UTC+13 after)
        TimeZone zone = TimeZone.getDefault();
        // Etc/GMT+12 is UTC-12 and Etc/GMT-13 is UTC+13. At 09:00 UTC it is 21:00 the day before
        // in UTC-12; at 15:00 UTC it is 04:00 the next day in UTC+13. Either way a date taken in
        // UTC and one taken in the device zone differ.
        TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneId.of("UTC")).getHour() < 12 ? "Etc/GMT+12" : "Etc/GMT-13"));
        try {
            save("Paris, France", 48.8566, 2.3522);
            for (int i = 0; i < PROVIDERS.length; i++) {
                // Binds ids 1 to 16, one per provider, so every layout is drawn from the same
                // stored weather.
                add(i + 1, PROVIDERS[i]);
            }
            // A single WidgetService run is expected to redraw all sixteen widgets, since every
            // view is checked afterwards.
            runWidgetService();
            WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "Paris, France");
            String summary = weather.getCurrently().getSummary();
            // A summary mentioning "Humid" expects the humidity drawable; any other uses the icon
            // mapped from the forecast's icon name.
            int icon = summary.contains("Humid") ? R.drawable.ic_humidity_new : WeatherUtils.getWeatherIcon(weather.getCurrently().getIcon());
            for (int i = 0; i < PROVIDERS.length; i++) {
                View view = widgets.getViewFor(i + 1);
                String name = PROVIDERS[i].getSimpleName();
                // The transparent 4xN widgets date the device's day, the others the place's
                String zoneId = name.startsWith("WidgetTransparentProvider_4") ? TimeZone.getDefault().getID() : weather.getTimezone();
                assertEquals(name, "Paris, France", shown(view, R.id.tv_widget_address_name, R.id.tv_address_name));
                // The Fahrenheit value is rounded before conversion and the result rounded again:
                // 71.6 gives 72, then (72 - 32) / 1.8 = 22.2, shown as "22".
                assertEquals(name, String.valueOf(Math.round((Math.round(weather.getCurrently().getTemperature()) - 32) / 1.8)),
                        shown(view, R.id.tv_widget_temperature, R.id.tv_temp));
                assertEquals(name, summary, shown(view, R.id.tv_widget_summary, R.id.tv_summary));
                // Whichever of the two ids the layout has; iv_summary is tried first.
                ImageView image = view.findViewById(view.findViewById(R.id.iv_summary) == null ? R.id.iv_widget_summary : R.id.iv_summary);
                assertEquals(name, icon, shadowOf(image.getDrawable()).getCreatedFromResId());
                assertEquals(name, DateTimeUtils.formatDayAndDate(app, zoneId), AppRun.text(view, R.id.tv_widget_date));
                // The hour is checked against the place's zone for every widget, even those dated
                // by the device zone.
                assertClock(AppRun.text(view, R.id.tv_widget_hour), weather.getTimezone());
            }
        } finally {
            // Restores the zone even when an assertion fails, so later tests run in the default
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theButtonsMoveThroughThePlacesRefreshAndOpenTheApp() throws Exception {
        AppRun.home();
        // The first stored address is the current place; Paris is added after it, so the widget
        // cycles through two places.
        String here = ApplicationModules.getAddressList(app).get(0).getFormatted_address();
        save("Paris, France", 48.8566, 2.3522);
        add(1, WidgetProvider_4x2.class);
        // A new widget starts on the first place.
        assertEquals(here, AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));
        click(R.id.iv_next_widget);
        // Moving to Paris queues a fetch, and its weather is run before checking the name.
        runWidgetService();
        assertEquals("Paris, France", AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));
        // With two places, next from the last one wraps to the first, and previous from the first
        // wraps to the last.
        click(R.id.iv_next_widget);
        assertEquals(here, AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));
        click(R.id.iv_previous_widget);
        assertEquals("Paris, France", AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));

        // Refresh: the widget keeps its weather while the service fetches the forecast again
        long old = AppRun.age("Paris, France");
        String shown = AppRun.texts(widgets.getViewFor(1));
        click(R.id.iv_refresh_widget);
        // Rebuilds the widget from what the provider last pushed, so equal texts show that the
        // refresh tap left the old weather in place.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(1);
        assertEquals(shown, AppRun.texts(widgets.getViewFor(1)));
        runWidgetService();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "Paris, France");
        // The stored entity is newer than before the tap, proving the service fetched again.
        assertTrue(weather.getUpdatedTime() > old);
        assertEquals(String.valueOf(Math.round((Math.round(weather.getCurrently().getTemperature()) - 32) / 1.8)),
                AppRun.text(widgets.getViewFor(1), R.id.tv_widget_temperature));

        // With the switches at their defaults, both the date and the hour open SettingActivity for
        // the shown place.
        for (int id : new int[]{R.id.tv_widget_date, R.id.tv_widget_hour}) {
            Intent place = open(id);
            assertEquals(SettingActivity.class.getName(), place.getComponent().getClassName());
            assertEquals("Paris, France", place.getStringExtra("KEY_LOCATION_WIDGET"));
        }
        // The settings icon opens the main activity, which forwards to AppWidgetSettingActivity.
        Activity main = AppRun.start(open(R.id.iv_widget_setting));
        assertEquals(AppWidgetSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The request is used up, so a home screen made again from this intent stays home.
        assertFalse(main.getIntent().hasExtra("OPEN_WIDGET_SETTINGS"));

        // Tapping the body opens the app; its home screen is polled until its title shows the
        // widget's place.
        Activity home = AppRun.next(AppRun.start(open(R.id.rl_widget)));
        assertTrue(AppRun.until(() -> AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle).equals("Paris, France")));
    }

    @Test
    public void theListsShowTheForecastAndPageThroughItToItsLastItem() throws Exception {
        save("Paris, France", 48.8566, 2.3522);
        add(1, WidgetProvider_4x3.class);
        runWidgetService();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(app, "Paris, France");
        // The offset is a number of hours as text: "1" gives 3600 seconds (+01:00), "5.5" gives
        // 19800 (+05:30).
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(Math.round(Float.parseFloat(weather.getOffset()) * 3600));
        List<String> hours = new ArrayList<>();
        for (DataHour hour : weather.getHourly().getData()) {
            // Each expected hourly row reads "HH:mm temperature", with the time at the forecast's
            // fixed offset.
            hours.add(Instant.ofEpochSecond(hour.getTime()).atOffset(offset).format(DateTimeFormatter.ofPattern("HH:mm"))
                    + " " + celsius(hour.getTemperature()));
        }
        List<String> days = new ArrayList<>();
        for (DataDay day : weather.getDaily().getData()) {
            // Daily rows read "day max min", with the day name taken in the named zone.
            days.add(Instant.ofEpochSecond(day.getTime()).atZone(ZoneId.of(weather.getTimezone())).format(DateTimeFormatter.ofPattern("EEE"))
                    + " " + celsius(day.getTemperatureMax()) + " " + celsius(day.getTemperatureMin()));
        }
        assertPages(WidgetHourlyService.class, R.id.widget_hourly_list, hours);
        assertPages(WidgetDailyService.class, R.id.widget_daily_list, days);

        // A forecast shorter than a page lists what it has
        weather.getHourly().getData().subList(4, hours.size()).clear();
        weather.getDaily().getData().subList(4, days.size()).clear();
        // Saved so that the factories read the shortened forecast when they rebuild.
        ApplicationModules.getInstants().saveWeatherData(app, "Paris, France", weather);
        assertPages(WidgetHourlyService.class, R.id.widget_hourly_list, hours.subList(0, 4));
        assertPages(WidgetDailyService.class, R.id.widget_daily_list, days.subList(0, 4));
    }

    @Test
    public void theClockTickRedrawsTheWidgetsTime() throws Exception {
        save("Paris, France", 48.8566, 2.3522);
        add(1, WidgetProvider_4x1.class);
        runWidgetService();
        ((TextView) widgets.getViewFor(1).findViewById(R.id.tv_widget_hour)).setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(AppRun.until(() -> !AppRun.text(widgets.getViewFor(1), R.id.tv_widget_hour).isEmpty()));
        // Europe/Paris is written out here; it is the zone the saved Paris place is expected to
        // have.
        assertClock(AppRun.text(widgets.getViewFor(1), R.id.tv_widget_hour), "Europe/Paris");
    }

    @Test
    public void theGuideListsTheSixteenWidgetsShowsTheStepsAndOpensTheSettings() throws Exception {
        MainActivity home = AppRun.home();
        home.findViewById(R.id.ll_weather_widgets).performClick();
        Activity guide = AppRun.next(home);
        RecyclerView grid = guide.findViewById(R.id.rv_app_widgets);
        assertEquals(16, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = null;
        for (int i = 0; i < 16; i++) {
            // For i = 5: 5 % 8 = 5, which is at least 4, giving "5x", and 5 % 4 + 1 = 2, giving
            // "5x2". For i = 9: 9 % 8 = 1 gives "4x2", transparent since i is at least 8.
            String size = (i % 8 < 4 ? "4x" : "5x") + (i % 4 + 1);
            // Holders are created and bound by hand, so no layout pass is needed; card keeps the
            // last one (index 15).
            card = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(card, i);
            assertEquals((i < 8 ? "Widget [" : "Transparent widget [") + size + "]", AppRun.text(card.itemView, R.id.tv_widget_name));
            ImageView preview = card.itemView.findViewById(R.id.iv_widget_preview);
            assertEquals(app.getResources().getIdentifier((i < 8 ? "widget_preview_" : "preview_transparent_widget_") + size,
                    "drawable", app.getPackageName()), shadowOf(preview.getDrawable()).getCreatedFromResId());
        }

        // Tapping a card opens the step pager at step 0.
        card.itemView.findViewById(R.id.card_view).performClick();
        AppRun.run(200);
        ViewPager pager = guide.findViewById(R.id.pager_widget_guide);
        int[] steps = {R.string.lbl_guide_app_widgets_step_0, R.string.lbl_guide_app_widgets_step_1,
                R.string.lbl_guide_app_widgets_step_2, R.string.lbl_guide_app_widgets_step_3};
        // Each tap on next moves one page; the fourth page's button reads "ok got it", and tapping
        // it leaves no fragment on the back stack.
        for (int step = 0; step < 4; step++) {
            assertEquals(step, pager.getCurrentItem());
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, step);
            assertEquals(guide.getString(steps[step]), AppRun.text(page.getView(), R.id.tv_step_description));
            assertEquals(guide.getString(step < 3 ? R.string.lbl_next : R.string.lbl_ok_got_it),
                    AppRun.text(guide.getWindow().getDecorView(), R.id.tv_next_guide));
            guide.findViewById(R.id.ll_next_page).performClick();
            AppRun.run(200);
        }
        assertEquals(0, ((AppCompatActivity) guide).getSupportFragmentManager().getBackStackEntryCount());

        shadowOf(guide).clickMenuItem(R.id.action_widget_settings);
        assertEquals(AppWidgetSettingActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSettingsSwitchesSetWhatTheWidgetsDoAndApplyTheOpacity() throws Exception {
        AppRun.home();
        add(1, WidgetProvider_4x2.class);
        add(2, WidgetTransparentProvider_4x1.class);
        Activity settings = AppRun.start(new Intent(app, AppWidgetSettingActivity.class));
        // Turning the switch hides the settings icon; the widgets redraw after the queued work
        // runs.
        settings.findViewById(R.id.switch_show_setting_on_widget).performClick();
        AppRun.run(200);
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.iv_widget_setting).getVisibility());
        settings.findViewById(R.id.switch_open_calendar).performClick();
        settings.findViewById(R.id.switch_open_alarm).performClick();
        // The calendar is opened through a selector intent that carries the calendar category, not
        // through the intent's own action.
        assertTrue(open(R.id.tv_widget_date).getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, open(R.id.tv_widget_hour).getAction());
        // The current place shows its name until the switch turns it to the plain label
        assertEquals(ApplicationModules.getAddressList(app).get(0).getFormatted_address(),
                AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));
        settings.findViewById(R.id.switch_show_current_location).performClick();
        AppRun.run(200);
        // Once switched, the current place shows the plain label instead of its address.
        assertEquals(app.getString(R.string.txt_current_location), AppRun.text(widgets.getViewFor(1), R.id.tv_widget_address_name));
        settings.findViewById(R.id.switch_show_date_time).performClick();
        AppRun.run(200);
        assertEquals(View.GONE, widgets.getViewFor(1).findViewById(R.id.tv_widget_date).getVisibility());
        // The date-time switch applies to both widgets: the date on the opaque one and the hour on
        // the transparent one.
        assertEquals(View.GONE, widgets.getViewFor(2).findViewById(R.id.tv_widget_hour).getVisibility());

        // Kept so that the drawable after applying can be compared by identity.
        Drawable background = ((ImageView) widgets.getViewFor(2).findViewById(R.id.iv_background_widget)).getDrawable();
        settings.findViewById(R.id.rl_change_opacity).performClick();
        AppRun.run(200);
        ((SeekBar) settings.findViewById(R.id.seek_bar_opacity)).setProgress(40);
        assertEquals(0.4f, settings.findViewById(R.id.iv_background_preview).getAlpha(), 0.001f);
        settings.findViewById(R.id.btn_apply).performClick();
        AppRun.run(200);
        assertEquals(0.4f, WidgetSettings.getWidgetOpacity(app), 0.001f);
        // The widget got a new background drawable object; only identity is compared, not its
        // alpha.
        assertNotSame(background, ((ImageView) widgets.getViewFor(2).findViewById(R.id.iv_background_widget)).getDrawable());
    }

    /**
     * Rounds the converted value once, unlike the current-temperature check, which rounds the
     * Fahrenheit value first.
     */
    private static long celsius(double fahrenheit) {
        return Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit));
    }

    /**
     * The list's five rows (all of a shorter list), as the host gets them from the service's
     * factory, page by page: a row tap (the template the widget set on the list) moves on, up to
     * the page that ends on the last item, and one more starts over.
     */
    private void assertPages(Class<? extends RemoteViewsService> type, int listId, List<String> items) throws Exception {
        // The widget id tells the factory which widget's place and page to list.
        Intent intent = new Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        // The service is created by Robolectric and its factory is asked for directly, as the
        // widget host would.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(type, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        // The number of five-row pages, rounded up: 12 items give (12 + 4) / 5 = 3, and 4 items
        // give 1.
        int pages = (items.size() + 4) / 5;
        for (int page = 0; page <= pages; page++) {
            // The last page is clamped to end on the last item: with 12 items pages 0, 1 and 2
            // start at 0, 5 and min(10, 7) = 7, and the extra pass (page == pages) expects 0
            // again. With 4 items every pass starts at 0.
            int first = page == pages ? 0 : Math.max(0, Math.min(page * 5, items.size() - 5));
            // Compares up to min(count, size) rows, so a list shorter than a page is checked for
            // all its rows.
            for (int i = 0; i < Math.min(factory.getCount(), items.size()); i++) {
                View row = factory.getViewAt(i).apply(app, null);
                assertEquals("page " + page, items.get(first + i), AppRun.texts(row).trim().replace('\n', ' '));
            }
            ((PendingIntent) widgets.getViewFor(1).findViewById(listId).getTag()).send(app, 0, new Intent());
            AppRun.run(100);
            // Makes the factory reread its page, as the host does after the widget notifies a data
            // change.
            factory.onDataSetChanged();
        }
    }

    private void click(int id) {
        widgets.getViewFor(1).findViewById(id).performClick();
        AppRun.run(200);
    }

    /** Taps the view of widget 1 and returns the activity intent the tap started. */
    private Intent open(int id) {
        // Drains earlier starts, so the intent returned is the one this tap started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        click(id);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String shown(View view, int id, int transparentId) {
        String text = AppRun.text(view, id);
        // The second id is read only when the first gives empty text.
        return text.isEmpty() ? AppRun.text(view, transparentId) : text;
    }

    /** The hour shows the place's time of this minute, or the last one's. */
    private static void assertClock(String shown, String zoneId) {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(zoneId));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
        // The previous minute is also accepted, in case the minute turned between drawing and
        // checking.
        assertTrue(shown, shown.equals(now.format(format)) || shown.equals(now.minusMinutes(1).format(format)));
    }

    private void save(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app, address);
    }

    /** Places a widget of the provider and lets the launcher ask it for its first update. */
    private void add(int id, Class<?> provider) {
        // Binds the id in the shadow before the broadcast, so the provider's update reaches a
        // widget the manager knows.
        widgets.bindAppWidgetId(id, new ComponentName(app, provider));
        // Sent to the provider class only; setUp ensures no other provider also handles it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        AppRun.run(100);
    }

    /**
     * Runs the WidgetService work queued first, as JobIntentService does: onHandleWork on a worker
     * thread, which waits for the answers that reach the main thread.
     */
    private void runWidgetService() throws Exception {
        // Takes the first WidgetService intent in queue order; any later ones are dropped when the
        // queue is cleared.
        Intent work = null;
        for (Intent intent : JobWork.work) {
            if (work == null && new ComponentName(app, WidgetService.class).equals(intent.getComponent())) {
                work = intent;
            }
        }
        // Fails when the widget queued no WidgetService work.
        assertNotNull(work);
        JobWork.work.clear();
        JobWork.run(work);
        AppRun.run(100);
    }
}
