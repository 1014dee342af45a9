/*
 * Drives the home activity's navigation drawer under Robolectric: each test starts the home screen
 * through AppRun, clicks drawer rows or toggles, then checks what was started (activities,
 * intents, scheduled jobs, dialogs) and what was written to preferences. The opened helper turns
 * one click into a comparable string by taking the next started intent, unwrapping a chooser, and
 * returning either the target class name or the action plus data. Open state is read through the
 * static NavigationDrawerFragment.drawerLayout after HomeScreenTest.settleDrawer has run its
 * slide. The language test changes the default locale and swaps the RxJava error handler, setting
 * it back to null in a finally block.
 */
package mody.weather.rain.cloud.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.plugins.RxJavaPlugins;

import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.fragments.NavigationDrawerFragment;
import mody.weather.rain.cloud.radar.live.fragments.UnitSettingsDialogFragment;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.util.AppIntents;

/** The navigation drawer: its rows, its toggles and the language choice. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The Robolectric application; preferences, package name and system services are read from it,
     * so they are the ones the activity under test writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void drawerRowsOpenWhatTheySay() throws Exception {
        MainActivity home = AppRun.home();
        // The drawer is opened through the toolbar's navigation button and must be settled before
        // isDrawerOpen reports true.
        HomeScreenTest.navigationButton(home).performClick();
        HomeScreenTest.settleDrawer();
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
        // The false default makes a missing key fail, so this proves opening the drawer stored the
        // flag.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigation_drawer_learned", false));

        String pkg = app.getPackageName();
        // Each opened call takes the next started intent off the queue, so the rows are checked
        // one after another without an earlier row's intent being read for a later one.
        assertEquals(pkg + ".activities.MyLocationActivity", opened(home, R.id.llLocation));
        assertEquals("android.intent.action.SEND", opened(home, R.id.llShare));
        assertEquals("android.intent.action.SENDTO mailto:" + AppIntents.FEEDBACK_EMAIL, opened(home, R.id.ll_report_problem));
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg, opened(home, R.id.llRate));
        // The more-apps row is not checked through opened: AppRun.until polls the started-intent
        // queue until a VIEW intent appears, and the one-cell array lets the lambda hand that
        // intent back out.
        home.navigationDrawer.getView().findViewById(R.id.llMoreApp).performClick();
        Intent[] more = new Intent[1];
        assertTrue(AppRun.until(() -> (more[0] = shadowOf(home).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(more[0].getAction())));
        assertEquals("market://developer?id=mody", more[0].getDataString());
        assertEquals("android.intent.action.VIEW market://details?id=" + pkg + ".pro", opened(home, R.id.ll_get_full_version));
        assertEquals(pkg + ".radar.RadarActivity", opened(home, R.id.llWeatherRadar));
        assertEquals(pkg + ".widget_guide.AppWidgetsGuideActivity", opened(home, R.id.ll_weather_widgets));
        // Unit settings starts no activity, so the returned value is ignored and the dialog
        // fragment tagged "dialog" is checked instead.
        opened(home, R.id.ll_unit_settings);
        AppRun.run(600);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("dialog") instanceof UnitSettingsDialogFragment);

        ViewPager pager = home.findViewById(R.id.pager);
        // The pager is moved off item 1 first so the home row's effect is visible: it must bring
        // the pager back to item 1.
        pager.setCurrentItem(2);
        opened(home, R.id.llHome);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void drawerTogglesSaveWhereTheirReadersLookAndStartWhatTheySay() throws Exception {
        // Overlay permission is granted before launch, so the lock toggle turns on directly
        // instead of sending the user to the overlay settings screen as in HomeScreenTest.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity home = AppRun.home();
        AppRun.run(1000);
        View drawer = home.navigationDrawer.getView();
        ToggleButton lock = drawer.findViewById(R.id.tg_lock_screen);
        lock.performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertEquals(R.drawable.ic_lock_on, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_lock_home))
                .getDrawable()).getCreatedFromResId());
        // The unlock broadcast must leave the toggle checked; only confirming the dialog below
        // turns the lock off.
        app.sendBroadcast(new Intent("mody.weather.rain.cloud.radar.live.unlock"));
        AppRun.run(100);
        assertTrue(lock.isChecked());
        // Turning the lock off asks first; the positive button confirms, and the preference is
        // read after the queued work has run.
        lock.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));

        drawer.findViewById(R.id.tg_alarm).performClick();
        // The notification switch is stored as the string "true", unlike the boolean keys beside
        // it, and turning it on schedules one morning job.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_morning_notification").size());
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());
        // A second click cancels the ongoing job, so its count falls from 1 back to 0.
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
        assertEquals(0, JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").size());

        ToggleButton news = drawer.findViewById(R.id.tg_daily_weather_news);
        // The news switch's starting state is not fixed here, so it is read first; turning it off
        // asks in a dialog whose negative button is the one that switches it off, as the !wasOn
        // assertions show.
        boolean wasOn = NewsHelper.isEnabled(app);
        news.performClick();
        if (wasOn) {
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        }
        assertEquals(!wasOn, NewsHelper.isEnabled(app));
        assertEquals(!wasOn, news.isChecked());

        drawer.findViewById(R.id.tg_dark_background).performClick();
        assertTrue(SharedPreference.getBoolean(app, "KEY_DARK_BACKGROUND_ENABLE", false));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_dark_background).getVisibility());

        // With notifications disabled, both notification toggles only show a toast: the alarm
        // keeps its earlier "true" and the ongoing switch stays off.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        drawer.findViewById(R.id.tg_alarm).performClick();
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals("true", PreferenceHelper.getStringKey("KEY_NOTIFICATION", app));
        // The toast record is cleared so the next assertion reads a new toast, not the one just
        // checked.
        ShadowToast.reset();
        drawer.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", app));
    }

    @Test
    public void choosingALanguageRestartsTheHomeScreenInIt() throws Exception {
        MainActivity home = AppRun.home();
        home.navigationDrawer.getView().findViewById(R.id.ll_languages_settings).performClick();
        AppRun.until(() -> HomeScreenTest.dialogWith(app.getString(R.string.lbl_select_language)) != null);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is given time to lay out before the row is looked up by the index of its label.
        AppRun.run(300);
        MaterialDialog languages = (MaterialDialog) HomeScreenTest.dialogWith(app.getString(R.string.lbl_select_language));
        RecyclerView list = languages.getRecyclerView();
        list.findViewHolderForAdapterPosition(languages.getItems().indexOf("Français")).itemView.performClick();
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.run(3200);

        // Picking a language restarts MainActivity with CLEAR_TASK; starting that intent gives an
        // activity whose resources and the default locale are both French.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity again = (MainActivity) AppRun.start(restart);
        assertEquals("fr", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The date formatters read the default locale
        assertEquals("fr", Locale.getDefault().getLanguage());

        // A drawer destroyed before the country lookup answers is not told of it
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            again.navigationDrawer.getView().findViewById(R.id.ll_languages_settings).performClick();
            // commitNow removes the drawer at once, before the country lookup started by the click
            // can answer.
            again.getSupportFragmentManager().beginTransaction().remove(again.navigationDrawer).commitNow();
            AppRun.run(1000);
            // Comparing the string form puts any collected errors into the failure message.
            assertEquals("[]", errors.toString());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** Clicks the drawer row; what it opened: the activity, or the action and address of the intent. */
    private static String opened(MainActivity home, int row) {
        // Clicks the row, lets queued work run, and takes the next started intent; null when the
        // row started no activity.
        home.navigationDrawer.getView().findViewById(row).performClick();
        AppRun.run(100);
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Share rows are wrapped in a chooser, so the real intent is read from EXTRA_INTENT.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData());
    }
}
