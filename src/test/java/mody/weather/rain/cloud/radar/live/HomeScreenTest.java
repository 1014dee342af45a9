/*
 * Exercises the home activity under Robolectric: swiping the pager of saved places, refreshing and
 * sharing a page, the toolbar's place, location and lock buttons, the back key's order of effects,
 * and the startup prompts that depend on counters and network state. Each test builds state in the
 * shared preferences and shadows first, launches through AppRun, then checks started intents,
 * services, dialogs and stored preferences. dialogWith, navigationButton and settleDrawer are
 * package-level helpers that DrawerTest also calls. startedService drains the started-service
 * queue, so a test calls it once before an action to clear earlier starts and once after to see
 * only new ones.
 */
package mody.weather.rain.cloud.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import mody.weather.rain.cloud.radar.live.activities.MyLocationActivity;
import mody.weather.rain.cloud.radar.live.adapter.LocationPagerAdapter;
import mody.weather.rain.cloud.radar.live.config.RemoteConfig;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.fragments.NavigationDrawerFragment;
import mody.weather.rain.cloud.radar.live.fragments.HomeFragment;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.service.LocationService;

/** The home screen: the pager of places, a page's actions, the toolbar buttons, back and prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The Robolectric application; saved places, preferences and system service shadows all go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void swipingMovesThroughThePlacesAndWrapsToTheFirst() throws Exception {
        // Two places are saved before launch so they appear among the pager's pages.
        save("New York", 40.7128, -74.0060);
        save("Chicago", 41.8781, -87.6298);
        MainActivity home = AppRun.home();
        ViewPager pager = home.findViewById(R.id.pager);
        // Each loop pass swipes one page forward; the expected titles run through both saved
        // places, the ad page and another place, then reach New York again, which shows the pager
        // wraps.
        String[] titles = {"New York", "Chicago", "Advertisement", "London,United Kingdom", "New York"};
        for (String title : titles) {
            pager.beginFakeDrag();
            // A fake drag of minus one page width moves exactly one page to the right.
            pager.fakeDragBy(-pager.getWidth());
            pager.endFakeDrag();
            AppRun.run(100);
            assertEquals(title, AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle));
            boolean ad = title.equals("Advertisement");
            // Only the ad page shows the ad container; every other page must keep it hidden.
            assertEquals(ad, AppRun.page(home).findViewById(R.id.ll_adsview).getVisibility() == View.VISIBLE);
        }
        // After five swipes the current item is 2 while the title is New York again, so index and
        // title agree only if the wrap happened.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void pageRefreshesFromTheServerOnlyWhenStaleSharesAndOpensItsDialogs() throws Exception {
        MainActivity home = AppRun.home();
        // Adapter position 1 holds the current-location page, whose data is stored under
        // CURRENT_ADDRESS.
        HomeFragment page = (HomeFragment) ((LocationPagerAdapter) ((ViewPager) home.findViewById(R.id.pager))
                .getAdapter()).getItem(1);
        ApplicationModules store = ApplicationModules.getInstants();
        long fetched = store.getWeatherData(home, "CURRENT_ADDRESS").getUpdatedTime();
        page.onRefresh();
        AppRun.run(1000);
        // Refreshing fresh data must leave the stored update time unchanged, proving no server
        // call replaced it.
        assertEquals(fetched, store.getWeatherData(home, "CURRENT_ADDRESS").getUpdatedTime());

        // After AppRun.age on the same key, refreshing must raise the update time, and the page
        // must show the new summary.
        AppRun.age("CURRENT_ADDRESS");
        page.onRefresh();
        assertTrue(AppRun.until(() -> store.getWeatherData(home, "CURRENT_ADDRESS").getUpdatedTime() > fetched));
        WeatherEntity fresh = store.getWeatherData(home, "CURRENT_ADDRESS");
        assertEquals(fresh.getCurrently().getSummary(), AppRun.text(page.getView(), R.id.tvSummary));

        // Sharing goes through a chooser whose wrapped SEND intent carries text containing the
        // package name.
        page.getView().findViewById(R.id.iv_share_home).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getPackageName()));

        page.getView().findViewById(R.id.tv_detail_currently).performClick();
        Dialog currently = ShadowDialog.getLatestDialog();
        assertTrue(currently.isShowing());
        page.getView().findViewById(R.id.tv_detail_weather_detail).performClick();
        // The second detail row must open a different dialog from the first, both showing.
        assertTrue(ShadowDialog.getLatestDialog() != currently && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolbarButtonsOpenPlacesFindTheLocationAndSwitchTheLockScreen() throws Exception {
        // The manufacturer is set and the auto-start activity registered before launch, so the
        // auto-start warning icon is shown later.
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        MainActivity home = AppRun.home();

        home.findViewById(R.id.llTitleToolbar).performClick();
        assertEquals(MyLocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The last permission request and the service queue are captured first, so the click is
        // proven to make a new request.
        Object asked = shadowOf(home).getLastRequestedPermission();
        startedService(LocationService.class);
        home.findViewById(R.id.ivLocation).performClick();
        assertTrue(asked != shadowOf(home).getLastRequestedPermission());
        // The request code 1004 is then fed back through onRequestPermissionsResult with
        // permissions granted and GPS enabled, which must start LocationService.
        assertEquals(1004, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        home.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(startedService(LocationService.class));

        View lock = home.findViewById(R.id.ll_lock_home);
        startedService(CheckScreenStateService.class);
        // Without overlay permission the lock button opens the overlay settings screen; granting
        // it and returning RESULT_OK turns the lock on, starts the screen-state service and checks
        // the drawer toggle.
        lock.performClick();
        Intent overlay = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(home).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertTrue(startedService(CheckScreenStateService.class));
        assertTrue(((android.widget.ToggleButton) home.findViewById(R.id.tg_lock_screen)).isChecked());

        View warning = home.findViewById(R.id.iv_warning_auto_start_manager);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // Confirming the warning opens the registered auto-start activity and hides the icon.
        warning.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(autoStart, shadowOf(home).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, warning.getVisibility());

        // Turning the lock off asks in a dialog; confirming clears the preference and unchecks the
        // drawer toggle.
        lock.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.run(100);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
        assertFalse(((android.widget.ToggleButton) home.findViewById(R.id.tg_lock_screen)).isChecked());
    }

    @Test
    public void backClosesTheDetailThenTheDrawerThenOffersTheExitDialog() throws Exception {
        MainActivity home = AppRun.home();
        // Opening the daily detail pushes one back-stack entry, which the first back press pops.
        AppRun.page(home).findViewById(R.id.llMoreDay).performClick();
        AppRun.run(100);
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        back(home);
        AppRun.run(100);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        navigationButton(home).performClick();
        settleDrawer();
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));
        back(home);
        settleDrawer();
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START));

        // With the detail gone and the drawer closed, back shows the quit dialog with a Feedback
        // button.
        back(home);
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals("Weather Radar Live", shadowOf(quit).getTitle());
        assertEquals("Feedback", ((android.app.AlertDialog) quit).getButton(Dialog.BUTTON_NEUTRAL).getText().toString());
        quit.dismiss();

        // Without a network the back key shows a different exit dialog; ticking never-show-again
        // and confirming stores EXIT_APP_SEL and finishes the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        back(home);
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.cb_never_show_again).performClick();
        exit.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppRun.run(200);
        assertTrue(home.isFinishing());
        assertTrue(app.getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE)
                .getBoolean("EXIT_APP_SEL", false));
    }

    @Test
    public void getProPromptsOnItsCountsAndTheNetworkDialogOnlyOffline() throws Exception {
        // With the counter at 2 the pro prompt offers Later, and pressing it must not disable
        // future prompts.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 2);
        AppRun.home();
        AppRun.run(1000);
        MaterialDialog pro = (MaterialDialog) dialogWith(app.getString(R.string.lbl_get_pro_version_title));
        assertEquals(app.getString(R.string.lbl_later), pro.getActionButton(DialogAction.NEGATIVE).getText().toString());
        pro.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(pro.isShowing() || SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));

        // With the counter at 9 the prompt offers No thanks instead, and pressing it disables the
        // prompt.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 9);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        start();
        pro = (MaterialDialog) dialogWith(app.getString(R.string.lbl_get_pro_version_title));
        // While online, no network dialog is shown.
        assertNull(dialogWith(app.getString(R.string.network_not_found)));
        assertEquals(app.getString(R.string.lbl_no_thanks), pro.getActionButton(DialogAction.NEUTRAL).getText().toString());
        pro.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));

        // Offline, the network dialog shows and the pro prompt does not.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertTrue(dialogWith(app.getString(R.string.network_not_found)).isShowing());
        assertNull(dialogWith(app.getString(R.string.lbl_get_pro_version_title)));
    }

    @Test
    public void remoteConfigAnswersFromItsDefaults() throws Exception {
        AppRun.launch();
        RemoteConfig config = RemoteConfig.getInstance();
        assertFalse(config.isCuebiqEnabled());
        assertEquals(0, config.getMustShowGdprValue());
        // The -1 fallback makes an absent key fail, so a stored 0 is proven.
        assertEquals(0L, SharedPreference.getLong(app, "wtnews_random", -1L));
        assertFalse(config.isWtnewsRandom(app));
    }

    private void save(String name, double lat, double lng) {
        // Builds a saved place from a name and coordinates through the app's own Preference store.
        Address place = new Address(name, false);
        place.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app, place);
    }

    private void start() {
        // Clearing the dialog record first means dialogWith only finds dialogs from this launch.
        ShadowDialog.reset();
        AppRun.start(new Intent(app, MainActivity.class));
        AppRun.run(3500);
    }

    /** The showing dialog that shows this text. */
    static Dialog dialogWith(String text) {
        // Returns the first recorded dialog that is still showing and contains the text anywhere
        // in its view tree; null when none does.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Whether the service was started since the last call. */
    private boolean startedService(Class<?> service) {
        boolean started = false;
        // Drains every queued service start and reports whether any named this class, so the queue
        // is empty for the next call.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started |= service.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    static View navigationButton(MainActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Returns the toolbar's first ImageButton child, the navigation button that opens the
        // drawer.
        for (int i = 0; ; i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
    }

    private static void back(Activity activity) {
        // Only the key-down event is sent; queued work then runs for 100 ms so its effects are
        // visible.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.run(100);
    }

    /** The drawer slides while it is drawn; the test draws it by running its scroll step. */
    static void settleDrawer() {
        // Thirty 20 ms steps, 600 ms in all, each followed by computeScroll so the drawer's slide
        // advances to its end.
        for (int i = 0; i < 30; i++) {
            AppRun.run(20);
            NavigationDrawerFragment.drawerLayout.computeScroll();
        }
    }
}
