/*
 * Builds the navigation drawer panel: menu rows that open screens and dialogs, plus toggles for
 * the lock screen, scheduled and ongoing notifications, daily news and a dark background. Each
 * toggle handler writes its preference, starts or stops the matching background work and tells
 * MainActivity to refresh its auto-start warning. A shared suppressToggles flag, and an
 * initializing flag cleared one second after the views are built, keep state syncs done in code
 * from being handled as user choices. The language dialog first resolves a country code on a
 * background thread, from the SIM, then the network, then an IP lookup, and restarts the app after
 * a new language is picked. The host activity must implement NavigationDrawerCallbacks and must
 * call setupDrawer before the toolbar toggle works.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.jobs.OngoingNotificationJob;
import mody.weather.rain.cloud.radar.live.models.Event;
import mody.weather.rain.cloud.radar.live.network.HttpFetcher;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.util.AppIntents;
import mody.weather.rain.cloud.radar.live.util.AutoStartUtils;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.NotificationPermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.listener.OnResultListener;
import mody.weather.rain.cloud.radar.live.widget_guide.AppWidgetsGuideActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Is both the click listener for every drawer row and the OnResultListener that MainActivity calls
 * back, through setLockListener, when the lock-screen setting changes elsewhere.
 */
public class NavigationDrawerFragment extends WeatherFragment implements View.OnClickListener, OnResultListener {
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private static ActionBarDrawerToggle drawerToggle;

    /**
     * Static, so every instance shares the most recent drawer passed to setupDrawer; closeDrawer
     * and selectNavigationItem check it for null.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View fragmentView;
    /**
     * Blocks only onNotificationOngoingToggled until enableToggleListeners clears it one second
     * after initViews.
     */
    private boolean initializing = true;
    /**
     * Set before toggles are changed in code. The lock-screen handler consumes it once, clearing
     * it and returning, so a change made in code does not open a dialog or request permission.
     */
    private boolean suppressToggles = false;
    /**
     * Tracks whether the user has manually opened the drawer; stored in shared preferences.
     */

    private boolean drawerLearned;

    /**
     * Current selected entry in the drawer.
     */
    private int selectedPosition = 1;
    /**
     * Kept as a field so setRateHidden can show or hide the rate row after the view exists.
     */
    private LinearLayout rateLayout;
    private NotificationPermissionChecker notificationHelper;
    private MainActivity hostActivity;
    /**
     * Told true or false with the key "LOCK_SETTINGS" whenever the lock screen is turned on or off
     * here. The lock handlers call it without a null check, so it must be set before the user
     * flips that toggle.
     */
    private OnResultListener statusListener;
    /**
     * The key from the latest onResult call.
     */
    private String lockSource;
    /**
     * The country lookup behind the language list; disposed in onDestroy so it never answers a
     * destroyed drawer.
     */
    private Disposable countryCodeLookup;

    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton newsToggle;
    private ToggleButton darkBackgroundToggle;
    private View fullVersionLayout;
    Unbinder unbinder;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;

    /**
     * Set by the owner of this fragment; it receives the lock-screen on/off result.
     */
    public void setStatusListener(OnResultListener onResultListener) {
        statusListener = onResultListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        suppressToggles = true;
        // The scheduled-notification setting is stored as the string "true" or "false", so it is
        // parsed here. This toggle's handler has no suppress check, so a change here reschedules
        // or cancels the alarms again.
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        newsToggle.setChecked(NewsHelper.isEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        suppressToggles = false;
    }


    //---- Lifecycle methods ----//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationHelper = new NotificationPermissionChecker(getContext());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // The cast throws if the host is not MainActivity; several handlers below cast
        // getContext() the same way.
        hostActivity = (MainActivity) getActivity();
        // Registered here, before the view exists, and unregistered in onDestroy, so the receiver
        // lives as long as the fragment instance.
        hostActivity.registerReceiver(unlockReceiver, new IntentFilter("mody.weather.rain.cloud.radar.live.unlock"));
        // Indicate that this fragment would like to influence the set of actions in
        // the action bar.
        setHasOptionsMenu(true);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (countryCodeLookup != null) {
            countryCodeLookup.dispose();
        }
        hostActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (newsToggle != null)
                newsToggle.setChecked(NewsHelper.isEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected row under the same key onCreate reads back.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        // Indicate that this fragment would like to influence the set of actions in
        // the action bar.
        setHasOptionsMenu(true);
        initViews();
        // Registers this fragment with MainActivity so lock-screen changes made elsewhere come
        // back through onResult.
        hostActivity.setLockListener(this);
        return fragmentView;
    }

    /**
     * Finds every row and toggle, wires click and change listeners, and sets the first toggle
     * states. The check-change listeners are attached only after the stored states are applied, so
     * those first setChecked calls do not run any handler.
     */
    public void initViews() {
        TextView tvVersion = (TextView) fragmentView.findViewById(R.id.tv_version);
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            // If the package lookup fails, the exception is swallowed and the version text is left
            // as it is in the layout.
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception e) {
            // do nothing
        }

        LinearLayout navigationLayout = (LinearLayout) fragmentView.findViewById(R.id.llNavigation);
        LinearLayout homeLayout = (LinearLayout) fragmentView.findViewById(R.id.llHome);
        LinearLayout shareLayout = (LinearLayout) fragmentView.findViewById(R.id.llShare);
        LinearLayout reportProblemLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_report_problem);
        LinearLayout moreAppLayout = (LinearLayout) fragmentView.findViewById(R.id.llMoreApp);
        LinearLayout locationLayout = (LinearLayout) fragmentView.findViewById(R.id.llLocation);
        LinearLayout fullVersionButtonLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_get_full_version);
        LinearLayout weatherRadarLayout = (LinearLayout) fragmentView.findViewById(R.id.llWeatherRadar);
        LinearLayout weatherWidgetsLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_weather_widgets);
        LinearLayout unitSettingsLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_unit_settings);
        LinearLayout languagesSettingsLayout = (LinearLayout) fragmentView.findViewById(R.id.ll_languages_settings);
        View iv_auto_start_description = fragmentView.findViewById(R.id.iv_auto_start_description);

        rateLayout = (LinearLayout) fragmentView.findViewById(R.id.llRate);
        // Starts hidden; showAutoStartManager shows it and updateAutoStartManagerVisibility hides
        // it again.
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionLayout = fragmentView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) fragmentView.findViewById(R.id.tg_lock_screen);
        alarmToggle = (ToggleButton) fragmentView.findViewById(R.id.tg_alarm);
        ongoingToggle = (ToggleButton) fragmentView.findViewById(R.id.tg_notifi_ongoing);
        newsToggle = (ToggleButton) fragmentView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) fragmentView.findViewById(R.id.tg_dark_background);

        // The radar row is hidden below Android 5.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            weatherRadarLayout.setVisibility(View.GONE);


        locationLayout.setOnClickListener(this);
        navigationLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        reportProblemLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        moreAppLayout.setOnClickListener(this);
        fullVersionButtonLayout.setOnClickListener(this);
        weatherRadarLayout.setOnClickListener(this);
        weatherWidgetsLayout.setOnClickListener(this);
        unitSettingsLayout.setOnClickListener(this);
        languagesSettingsLayout.setOnClickListener(this);
        iv_auto_start_description.setOnClickListener(this);

        // The alarm toggle can be tapped only when the system lets the app post notifications.
        if (notificationHelper.areNotificationsEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        lockScreenToggle.setOnCheckedChangeListener(this::onLockScreenToggled);
        alarmToggle.setOnCheckedChangeListener(this::onNotificationToggled);
        ongoingToggle.setOnCheckedChangeListener(this::onNotificationOngoingToggled);
        newsToggle.setOnCheckedChangeListener(this::onDailyNewsToggled);
        darkBackgroundToggle.setOnCheckedChangeListener(this::onDarkBackgroundToggled);

        hideFullVersionIfPurchased();
        // Clears the initializing flag one second later, so the ongoing toggle ignores every
        // change made during setup.
        new Handler().postDelayed(this::enableToggleListeners, 1000);
    }

    /**
     * If suppressed, the event is consumed and the flag cleared. Turning off asks for
     * confirmation. Turning on saves the setting right away only if the overlay permission is
     * already granted. Otherwise the app requests it and sets the suppress flag, so the next
     * change to this toggle is ignored.
     */
    private void onLockScreenToggled(CompoundButton compoundButton, boolean isChecked) {
        if (suppressToggles) {
            suppressToggles = false;
            return;
        }
        if (!isChecked) {
            showLockScreenOffDialog();
        } else if (RuntimePermissions.checkOverlayPermission(getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
            // Reports the new state to the status listener, which must be set by now.
            statusListener.onResult(true, "LOCK_SETTINGS");
            showLockScreenOnMessage();
        } else {
            suppressToggles = true;
            // request permission
            RuntimePermissions.requestOverlayPermission(getActivity());
        }
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    /**
     * Runs on every state change, including those made in code, because it has no suppress or
     * initializing check. If notifications are blocked, it only shows a toast and leaves the
     * stored setting and the toggle as they are.
     */
    private void onNotificationToggled(CompoundButton compoundButton, boolean isChecked) {
        if (notificationHelper.areNotificationsEnabled()) {
            DebugLog.loge("isChecked: " + isChecked);
            if (isChecked) {
                // on
                AlarmScheduler.scheduleNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", getActivity());
            } else {
                // off
                AlarmScheduler.cancelScheduledNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turning on schedules the ongoing-notification job only if it is not already enabled, then
     * starts the notification and saves the flag. Turning off cancels all notifications through
     * AlarmScheduler.
     */
    private void onNotificationOngoingToggled(CompoundButton compoundButton, boolean isChecked) {
        // The initializing flag ignores change events until one second after initViews.
        if (initializing) return;
        if (notificationHelper.areNotificationsEnabled()) {
            if (isChecked) {
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                    OngoingNotificationJob.scheduleOngoingNotification();
                }
                AlarmScheduler.startOngoingNotification(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                AlarmScheduler.cancelAllNotifications(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only when the toggle differs from the stored news setting, so re-setting the toggle in
     * code to match the setting does nothing. Turning off skips the confirmation only when
     * MainActivity has set openSettingsRequested, and clears that flag afterward.
     */
    private void onDailyNewsToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            if (!NewsHelper.isEnabled(getContext())) {
                NewsHelper.setEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else {
            if (NewsHelper.isEnabled(getContext())) {
                if (((MainActivity) getContext()).openSettingsRequested) {
                    NewsHelper.setEnabled(getContext(), false);
                    // This setChecked re-enters the handler with false, but news is already
                    // disabled at that point, so nothing more happens.
                    newsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsRequested = false;
                } else {
                    confirmTurnOffNews();
                }
            }
        }
    }

    /**
     * Both branches post the same DARK_BACKGROUND_ENABLE event and differ only in the stored
     * value, so subscribers read the preference to learn the new state. Widgets are redrawn in
     * either case.
     */
    private void onDarkBackgroundToggled(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.refreshWidgets(getContext());
    }

    private void enableToggleListeners() {
        initializing = false;
    }

    /**
     * Flips the toggle back on at once, which re-enters the handler harmlessly because news is
     * still enabled. The news setting changes only if the user picks the negative "turn off"
     * button. "Keep" and dismissal leave both the setting and the toggle on.
     */
    public void confirmTurnOffNews() {
        newsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative(this::onNewsTurnOffConfirmed)
                .positiveText(R.string.txt_keep).build().show();
    }

    private void onNewsTurnOffConfirmed(MaterialDialog dialog, DialogAction which) {
        // Disables news first, so when setChecked(false) re-enters onDailyNewsToggled the stored
        // setting already matches and no second dialog opens.
        NewsHelper.setEnabled(getContext(), false);
        newsToggle.setChecked(false);
    }


    /**
     * The view is null before binding and after unbind, hence the check.
     */
    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the auto-start row only when the ongoing notification, scheduled notifications, lock
     * screen and news are all off. This method never shows the row; only showAutoStartManager
     * does.
     */
    public void updateAutoStartManagerVisibility() {
        boolean hide = !WeatherUtils.isOngoingNotificationEnabled(getContext()) && !WeatherUtils.isScheduleEnabled(getContext()) && !PreferenceHelper.isLockScreenEnable(getContext()) && !NewsHelper.isEnabled(getContext());
        if (hide) {
            if (rlAutoStartManager != null)
                rlAutoStartManager.setVisibility(View.GONE);
        } else {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
        }
    }

    public void hideFullVersionIfPurchased() {
        // Whether the upgrade row shows depends only on this compile-time flag.
        if (FeatureFlags.FEATURE_THREE) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if called before initViews has found the rate row.
     */
    public void setRateHidden(boolean hide) {
        if (rateLayout != null) {
            if (hide) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLockScreenOnMessage() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on,
                Toast.LENGTH_LONG).show();
        // Starting the screen-state service is what actually turns the lock screen on.
        BaseApplication.startCheckScreenStateService(getContext());
    }

    private void showLockScreenOffDialog() {
        // Not cancelable, so the user must pick one of the two buttons and the toggle cannot be
        // left off without the setting being saved.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setMessage(R.string.txt_off_lock_screen);
        alertDialog.setPositiveButton(getContext().getString(R.string.txt_turn_off), this::onLockScreenOffConfirmed);
        alertDialog.setNegativeButton(getContext().getString(R.string.txt_keep), this::onLockScreenOffCancelled);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void onLockScreenOffConfirmed(DialogInterface dialogInterface, int i) {
        // The service is stopped only if it is running and the news is off. The setting is then
        // saved as off and the listener told.
        if (UtilsLib.isServiceRunning(getContext(), CheckScreenStateService.class) && !NewsHelper.isEnabled(getContext())) {
            getContext().stopService(new Intent(getContext(), CheckScreenStateService.class));
        }
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
        statusListener.onResult(false, "LOCK_SETTINGS");
        ((MainActivity) getContext()).updateAutoStartWarning();
    }

    /**
     * Puts the toggle back on with the suppress flag set, so the lock handler consumes that change
     * and does not save, request permission or toast again.
     */
    private void onLockScreenOffCancelled(DialogInterface dialogInterface, int i) {
        suppressToggles = true;
        lockScreenToggle.setChecked(true);
    }

    /**
     * Removes any fragment already tagged "dialog" and adds the transaction to the back stack. It
     * then shows the unit dialog half a second later, with the same uncommitted transaction, so
     * the drawer can close first.
     */
    private void showUnitSettings() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        new Handler().postDelayed(() -> showUnitDialog(transaction), 500);
    }

    private static void showUnitDialog(FragmentTransaction transaction) {
        UnitSettingsDialogFragment dialogFragment = UnitSettingsDialogFragment.newInstance();
        // show() adds the dialog to the transaction it is given and commits it.
        dialogFragment.show(transaction, "dialog");
    }

    /**
     * Builds the language picker in this order: "Auto" at index 0, English at 1, then the
     * country's language at 2 if it is in the supported list and not English, then every supported
     * language except "en", sorted. So a country language can appear twice. Names come from each
     * locale in its own language, for example a "pt-BR" key splits into language "pt" and country
     * "BR". The current language is preselected by display name; if nothing matches, "Auto" at
     * index 0 stays selected.
     */
    private void showLanguageList(String countryCode) {
        String[] key_language_support = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> listLanguageSupport = new ArrayList<String>();
        String selectedLanguage = getContext().getString(R.string.lbl_auto);
        String languageCode = WeatherUtils.resolveLanguage(getContext(), countryCode);
        boolean countryLanguageSupported = false;
        for (String temp_key : key_language_support) {
            String[] split = temp_key.split("-");
            Locale temp;
            if (split.length > 1)
                temp = new Locale(split[0], split[1]);
            else
                temp = new Locale(temp_key);

            // The current language is matched by key here, but later located in the list by
            // display name. The capitalization applied below does not matter because that
            // comparison ignores case.
            if (temp_key.equalsIgnoreCase(ContextUtils.getLanguage(getContext())))
                selectedLanguage = temp.getDisplayName(temp);
            if (!temp_key.equalsIgnoreCase("en")) {
                if (temp_key.equalsIgnoreCase(languageCode))
                    countryLanguageSupported = true;
                listLanguageSupport.add(WeatherUtils.capitalize(temp.getDisplayName(temp)));
            }
        }
        Collections.sort(listLanguageSupport);

        if (!languageCode.equalsIgnoreCase("en") && countryLanguageSupported) {
            listLanguageSupport.add(0, WeatherUtils.capitalize(new Locale(languageCode).getDisplayName(new Locale(languageCode))));
        }
        listLanguageSupport.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        listLanguageSupport.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // Takes the first match, so a country language listed twice resolves to the index-2 copy.
        int selectedIndex = 0;
        for (int i = 0; i < listLanguageSupport.size(); i++) {
            if (listLanguageSupport.get(i).equalsIgnoreCase(selectedLanguage)) {
                selectedIndex = i;
                break;
            }
        }
        // Remembered so onLanguageSelected can tell whether the user actually changed the choice.
        // The single-choice callback returns true, which accepts every selection.
        final int initialIndex = selectedIndex;
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_select_language)
                .items(listLanguageSupport).itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, position, text) -> true
        ).positiveText(R.string.Done).onPositive((dialog, which) -> onLanguageSelected(initialIndex, listLanguageSupport, key_language_support, dialog, which)).show();
    }

    /**
     * Does nothing if the selection is unchanged. Index 0 sets automatic language. Any other entry
     * is mapped back to its key by rebuilding each locale's own display name and comparing without
     * case, so English resolves only through an "en" key in the array. The first matching key is
     * saved and a restart follows.
     */
    private void onLanguageSelected(int initialIndex, List<String> listLanguageSupport, String[] key_language_support, MaterialDialog dialog, DialogAction which) {
        if (dialog.getSelectedIndex() != initialIndex) {
            if (dialog.getSelectedIndex() == 0) {
                ContextUtils.setLanguage(getContext(), ContextUtils.LANGUAGE_AUTO);
                showRestartRequiredDialog();
                return;
            }
            String selectedLanguage = listLanguageSupport.get(dialog.getSelectedIndex());
            for (String temp_key : key_language_support) {
                String[] split = temp_key.split("-");
                Locale temp;
                if (split.length > 1)
                    temp = new Locale(split[0], split[1]);
                else
                    temp = new Locale(temp_key);
                if (selectedLanguage.equalsIgnoreCase(temp.getDisplayName(temp))) {
                    ContextUtils.setLanguage(getContext(), temp_key);
                    showRestartRequiredDialog();
                    return;
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be dismissed and restarts the app three seconds later, so the new
     * language takes effect.
     */
    private void showRestartRequiredDialog() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false).canceledOnTouchOutside(false).show();
        new Handler().postDelayed(() -> restartApp(materialDialog), 3000);
    }

    /**
     * Before relaunching, it restarts the ongoing notification if that toggle is on and redraws
     * the widgets, so both use the new language. NEW_TASK with CLEAR_TASK replaces the existing
     * task with a fresh MainActivity.
     */
    private void restartApp(MaterialDialog dialog) {
        dialog.dismiss();
        if (ongoingToggle.isChecked()) {
            AlarmScheduler.startOngoingNotification(getContext());
        }
        WeatherUtils.refreshWidgets(getContext());
        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    @SuppressLint("CheckResult")
    void showLanguageSettings() {
            /*
            1.  Get country code from SIM card
            2.  Get country code from IP
             */
        countryCodeLookup = Observable.concat(createSimCountryObservable(), createIpCountryObservable())
                .filter(NavigationDrawerFragment::isNonEmptyCountryCode)
                .first("US").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountryCodeLoaded, this::onCountryCodeError);
    }

    /**
     * Drops the empty strings that the two sources emit on failure.
     */
    private static boolean isNonEmptyCountryCode(String countryCode) throws Exception {
        DebugLog.loge("concat filter: " + countryCode);
        return !TextUtils.isEmpty(countryCode);
    }

    private void onCountryCodeLoaded(String countrycode) throws Exception {
        showLanguageList(countrycode);
    }

    private void onCountryCodeError(Throwable e) throws Exception {
        showLanguageList("US");
    }

    /**
     * Wraps fetchCountryCodeFromIp; it runs only when subscribed, on the io thread chosen in
     * showLanguageSettings.
     */
    public Observable<String> createIpCountryObservable() {
        return Observable.create(this::fetchCountryCodeFromIp);
    }

    /**
     * Uses the cached code from an earlier lookup when there is one, emitting it as stored.
     * Otherwise it fetches the code from the country-code URL, caches any non-empty response and
     * emits it in lower case. If the fetch throws, including on a null response, it completes
     * without a value.
     */
    private void fetchCountryCodeFromIp(ObservableEmitter<String> e) throws Exception {
        try {
            String countryCode = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCode.isEmpty()) {
                DebugLog.loge("countryCode in Preference: " + countryCode);
                e.onNext(countryCode);
                e.onComplete();
                return;
            }
        } catch (Exception ex) {
            // An empty string here is dropped by the filter, which moves the chain on to the "US"
            // default.
            e.onNext("");
            e.onComplete();
            return;
        }
        try {
            HttpFetcher httpFetcher = new HttpFetcher();
            String response = httpFetcher.fetchUrl(UrlBuilder.countryCodeUrl());
            if (response != null && !response.isEmpty())
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", response);
            DebugLog.loge("response: " + response);
            e.onNext(response.toLowerCase());
        } catch (Exception ex) {
            //do nothing
        }
        e.onComplete();
    }

    private Observable<String> createSimCountryObservable() {
        return Observable.create(this::readSimCountryCode);

    }

    /**
     * Emits the SIM's two-letter country in lower case. Failing that, and only on non-CDMA phones,
     * it emits the network's two-letter country. Otherwise it completes without a value, and on
     * any exception it emits an empty string, so concat moves on to the IP source.
     */
    private void readSimCountryCode(ObservableEmitter<String> e) throws Exception {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                e.onNext(simCountry.toLowerCase(Locale.US));
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    e.onNext(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ex) {
            e.onNext("");
        }
        e.onComplete();
    }


    /**
     * A no-op until setupDrawer has set the static drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawer(drawerView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreApp:
                closeDrawer();
                AppIntents.openDeveloperPageOrFetch(getContext());
                break;
            case R.id.llWeatherRadar:
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                // Radar opens at once; the drawer closes 1.5 seconds later.
                new Handler().postDelayed(this::closeDrawer, 1500);
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppIntents.openOtherApp(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed before switching to position 0, so it cannot be swiped
                // open on the location screen.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectNavigationItem(0, true);
                break;
            case R.id.llHome:
                selectNavigationItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                AppIntents.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppIntents.sendFeedbackEmail(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.openRatingPage(getContext());
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettings();
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                showLanguageSettings();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;

        }
    }

    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Implemented by the host activity; onAttach enforces this. It receives the position given to
     * selectNavigationItem: 0 for the location row, 1 for home.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationItemSelected(int position);
    }

//================ NAVIGATION DRAWER METHODS ===========================//

    /**
     * Users of this fragment must call this method to set up the navigation
     * drawer interactions.
     *
     * @param fragmentId The android:id of this fragment in its activity's
     *                   layout.
     * @param drawer     The DrawerLayout containing this fragment's UI.
     * @param toolbar    The Toolbar of the activity.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawer, Toolbar toolbar) {
        // Looks up this fragment's own container by id in the activity layout; closeDrawer uses it
        // as the drawer to close.
        drawerView = getActivity().findViewById(fragmentId);
        drawerLayout = drawer;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawer,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Skips menu invalidation if the fragment has been detached, since getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Written only on the first manual open; after that the preference stays true.
                if (!drawerLearned) {
                    // The user manually opened the drawer; store this flag
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Posted so the indicator change and syncState run after the drawer layout is ready. The
        // drawer indicator is disabled, so the toolbar does not show the drawer icon.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();


            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so selectNavigationItem does not call into a detached activity.
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume toolbar presses first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Records the position so onSaveInstanceState can keep it. It closes the drawer only when
     * animationFlag is true and a drawer is set, then forwards the position to the activity if one
     * is attached.
     */
    public void selectNavigationItem(int position, boolean animationFlag) {
        selectedPosition = position;

        if (drawerLayout != null && animationFlag) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationItemSelected(position);
        }

    }

    @Override
    public void onResult(boolean isEnable, String key) {
        suppressToggles = true;
        lockScreenToggle.setChecked(isEnable);
        suppressToggles = false;
        lockSource = key;
    }

    /**
     * Runs on the custom "unlock" broadcast and reloads the lock and alarm toggles from storage.
     * The alarm toggle has no suppress check, so if its state changes here its handler reschedules
     * or cancels notifications.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            suppressToggles = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", getActivity())));
            // Cleared as in onResume, in case the lock toggle already showed the stored state.
            suppressToggles = false;
        }
    };

    @Override
    public void onDestroyView() {
        // Releases the ButterKnife bindings made in onCreateView.
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.rl_auto_start_manager)
    public void onViewClicked() {
        // Opens the device's auto-start settings and passes MainActivity's listener to receive the
        // outcome.
        AutoStartUtils.openAutoStartSettings(getContext(), ((MainActivity) getContext()).autoStartListener);
    }
}
