/*
 * Runs the main weather screen: a pager of saved addresses ending in an ad page, a navigation
 * drawer and a startup splash. onCreate registers five receivers, reads the address list and
 * starts a CountDownTimer that holds the splash until the open-app interstitial is ready or time
 * runs out. finishSplash then shows that ad, or goes on to the permission, GPS, lock-screen, news
 * and pro-version checks. Current location comes from LocationService by broadcast or from an IP
 * lookup answered in onSuccess, and either path reloads addressList and selects page 1. Flags such
 * as stopped, openAppAdPending and interstitialPending link lifecycle methods, ad callbacks and
 * dialogs.
 */
package mody.weather.rain.cloud.radar.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.adapter.LocationPagerAdapter;
import mody.weather.rain.cloud.radar.live.activities.BaseActivity;
import mody.weather.rain.cloud.radar.live.activities.MyLocationActivity;
import mody.weather.rain.cloud.radar.live.network.LocationFinder;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.config.CuebiqConsent;
import mody.weather.rain.cloud.radar.live.custom.CustomViewPager;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.fragments.DailyFragment;
import mody.weather.rain.cloud.radar.live.fragments.HourlyDetailFragment;
import mody.weather.rain.cloud.radar.live.fragments.HourlyFragment;
import mody.weather.rain.cloud.radar.live.fragments.NavigationDrawerFragment;
import mody.weather.rain.cloud.radar.live.models.Event;
import mody.weather.rain.cloud.radar.live.models.FamousCity;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.models.LocationNetwork;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.radar.RadarActivity;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.service.LocationService;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.AppIntents;
import mody.weather.rain.cloud.radar.live.util.AutoStartUtils;
import mody.weather.rain.cloud.radar.live.util.PlaceCityStore;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.customview.LoopPageChangeListener;
import mody.weather.rain.cloud.radar.live.weather.indicator.CirclePageIndicator;
import mody.weather.rain.cloud.radar.live.weather.listener.DebouncedClickListener;
import mody.weather.rain.cloud.radar.live.weather.listener.OnResultListener;
import mody.weather.rain.cloud.radar.live.widget_guide.AppWidgetSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity
  implements ActivityCompat.OnRequestPermissionsResultCallback, NavigationDrawerFragment.NavigationDrawerCallbacks, OnResultListener {

    /**
     * Minimum splash time in milliseconds, and also the delay before initAfterSplash runs.
     * startSplashTimer adds 5000 ms on top of it as the maximum unless FeatureFlags.FEATURE_ONE is
     * set, so the splash lasts from 2000 up to 7000 ms.
     */
    private static int splashDelayMillis = 2000;

    /**
     * Last screen title.
     */
    private String currentTitle;

    // background resource id of the home image
    private int backgroundResId;

    /**
     * Overlay image that updateDarkBackground shows or hides from the KEY_DARK_BACKGROUND_ENABLE
     * preference. ButterKnife binds it in onCreate, so it is null until ButterKnife.bind has run.
     */
    @BindView(R.id.iv_dark_background) ImageView ivDarkBackground;

    /**
     * Toolbar warning icon for the auto-start manager. updateAutoStartWarning decides whether it
     * is visible, and a tap opens the auto-start dialog through showDialogAutoStartManager.
     */
    @BindView(R.id.iv_warning_auto_start_manager) AppCompatImageView ivWarningAutoStartManager;
    private InterstitialAd interstitialAd;
    /**
     * Open-app interstitial, used on three paths: after the splash (finishSplash), before the exit
     * dialog (showExitAdOrDialog) and on returning from a detail fragment (maybeShowInterstitial).
     * loadInterstitialAd replaces it on each retry and sets it to null after the last failure,
     * which each of those paths reads as no ad.
     */
    private InterstitialAd openAppAd;
    private TextView titleTextView;
    private ImageView homeImageView;
    private ImageView giftImageView;
    private ImageView locationImageView;
    private Toolbar toolbar;
    private CustomViewPager viewPager;
    private LocationPagerAdapter pagerAdapter;
    private CirclePageIndicator pageIndicator;
    /**
     * Created lazily by scrollTitleMarquee and used only to post and remove marqueeRunnable.
     */
    Handler handler;
    private View splashView;
    private LinearLayout locationLayout;
    private ProgressDialog loadingDialog;
    private LoopPageChangeListener pageChangeListener;
    private RelativeLayout optionHomeLayout;
    private LinearLayout titleToolbarLayout;
    /**
     * Pager data. It is cleared and refilled in place rather than reassigned, and the same
     * reference is passed to LocationPagerAdapter and LoopPageChangeListener. Every reload ends
     * with ensureAdItemInList, so the last element is the ad page.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private AlertDialog exitDialog;
    /**
     * Snapshot of KEY_CURRENT_LOCATION taken in loadAddressesOnCreate. Other methods read the
     * preference again into locals of the same name instead of using this field.
     */
    private boolean currentLocationEnabled;
    /**
     * Cached KEY_LOCK_SCREEN value. refreshLockIcon and onLockClick refresh it right before they
     * read it.
     */
    private boolean lockScreenOn = false;
    private ConnectivityManager connectivityManager;
    /**
     * Mirrors the stored KEY_FIRT_SETTINGS flag. While it is true and GPS is off,
     * checkLocationPermissionState and the Wi-Fi settings result can offer the GPS settings
     * dialog. checkLocationPermissionState clears both the field and the stored flag the first
     * time it does so.
     */
    private boolean firstSettings = false;
    /**
     * Set by a tap on the location icon. While it is set, the next location result moves the pager
     * to page 1 and clears it. Cancel buttons in the network and low-accuracy dialogs clear it
     * too, and the GPS dialog's cancel button uses it to choose the IP lookup over
     * LocationService.
     */
    private boolean locationRequested = false;
    private LinearLayout lockHomeLayout;
    private TextView lockTextView;
    private ImageView lockImageView;
    /**
     * True when the activity was launched with KEY_HAS_WIDGET. The widget's address from
     * KEY_LOCATION_WIDGET is then selected after the pager is first built and again after each IP
     * location result. A tap on the location icon clears it.
     */
    private boolean hasWidget = false;

    private int adCounter = 0;

    /**
     * Retry steps for the three banner chains and the open-app interstitial. Each one goes 0, 1,
     * 2: a failure at 0 or 1 increments it and reloads with the matching retry id, and a failure
     * at 2 resets it to 0 and stops. A successful banner load also resets its counter.
     */
    private int bannerRetryCount = 0;
    private int bannerPageRetryCount = 0;
    private int bannerDialogRetryCount = 0;
    private int openAppRetryCount = 0;
    /**
     * Counts calls to maybeShowInterstitial made while ads are enabled. The show rule there tests
     * it modulo 3.
     */
    private int interstitialShowCount = 0;
    /**
     * Set by markLocationUnavailable and never cleared in this class. While it is true,
     * handleBackPress skips the library quit dialog and uses the app's own exit prompt.
     */
    public boolean networkFailed = false;
    /**
     * Set by checkOpenAppSettings when the launch intent carries OPEN_APP_SETTINGS. It opens the
     * drawer, and it stops scheduleProVersionCheck, which runs right after it in
     * checkLocationPermissionState.
     */
    public boolean openSettingsRequested = false;
    /**
     * True from onStop until the next onResume. While it is set, finishSplash skips the open-app
     * ad and refreshFragments skips the pager ad refresh.
     */
    public volatile boolean stopped = false;
    /**
     * Set once maybeShowInterstitial has shown openAppAd, and never reset in this class. After
     * that, showExitAdOrDialog goes straight to the exit dialog.
     */
    private volatile boolean interstitialShown = false;
    private static volatile boolean finishRequested = false;
    /**
     * Cleared in onDestroy. onSuccess and onError then ignore IP lookup results that arrive after
     * the activity is gone.
     */
    private volatile boolean active = true;
    /**
     * Set only when finishSplash shows openAppAd. Its onAdClosed callback then resumes startup by
     * hiding the progress overlay and scheduling the permission check.
     */
    private volatile boolean openAppAdPending = false;
    /**
     * Set when showExitAdOrDialog shows openAppAd. The onAdOpened callback reads it, clears it and
     * opens the exit dialog.
     */
    private volatile boolean interstitialPending = false;
    /**
     * Most recent dialog built by showNetworkDialog. connectivityReceiver and the Wi-Fi settings
     * result dismiss it once a network is back.
     */
    private AlertDialog networkDialog;

    /**
     * Main-thread handler that posts autoExitRunnable. That runnable sets it to null once it
     * finishes the activity.
     */
    private Handler uiHandler = new Handler();
    private CountDownTimer splashTimer;
    private String widgetAddressName;
    /**
     * IP-based location lookup. Its isLocating() check keeps requestLocationByIp from starting a
     * second lookup. onSuccess and onError handle results tagged RequestType.CURRENT_LOCATION_IP.
     */
    private LocationFinder locationIpHelper;
    /**
     * Told about each lock-state change with the type LOCK_HOME. onResult is called on it
     * directly, so setLockListener must have run before the lock button is used or a 1102 result
     * arrives.
     */
    private OnResultListener lockListener;
    private MaterialDialog newsPermissionDialog;
    /**
     * Kept once built, so showProVersionDialog shows the prompt at most once per activity
     * instance.
     */
    private MaterialDialog proDialog;

    public void setLockListener(OnResultListener listener) {
        this.lockListener = listener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    /**
     * Progress overlay shown together with the splash. While it is visible, handleBackPress
     * ignores back presses. It is hidden when startup continues, either straight after the splash
     * or once the open-app ad closes.
     */
    @BindView(R.id.progress_loading) FrameLayout mProgressLoading;

    public static MainActivity instance;

    /**
     * Fragment managing the behaviors, interactions and presentation of the
     * navigation drawer.
     */
    public NavigationDrawerFragment navigationDrawer;

    /**
     * These three are set from outside this class while detail screens are shown. refreshFragments
     * updates their bottom banners, and handleBackPress sets all three to null when it pops the
     * back stack.
     */
    public HourlyDetailFragment hourlyDetailFragment;

    public DailyFragment dailyFragment;

    public HourlyFragment hourlyFragment;

    /**
     * Handles the location service broadcast. With a DETECT_LOCATION extra it falls back to the IP
     * lookup. Otherwise it closes the loading dialog, reloads the stored address list from
     * ApplicationModules, and rebuilds or refreshes the pager.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null
              && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationByIp(true);
            }
            else {
                dismissLoading();
                List<Address> list = ApplicationModules.getAddressList(context);
                addressList.clear();
                addressList.addAll(list);
                ensureAdItemInList(addressList);
                // The pager is built lazily: the first result builds it, and later results only
                // refresh the existing adapter.
                if (pagerAdapter == null) {
                    setupViewPager();
                }
                else {
                    pagerAdapter.refreshAll();
                }

                // select home fragment
                if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                    // Item 1 is the first address. Jump there only when the user asked for their
                    // location, once.
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
                // Page 1 is bound explicitly because ViewPager fires no page change when page 1
                // was already current, and the fragment would otherwise keep showing old data.
                // viewPager must be non-null when this line runs.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.bindFragmentAt(1);
                }
            }
        }
    };
    /**
     * Only sets a flag. It is static, so the instance the system recreates for the new locale reads
     * it in onRestoreInstanceState and restarts the activity in a fresh task.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishRequested = true;
        }
    };
    /**
     * Runs on each connectivity change. Online, it dismisses the network dialog, then starts an IP
     * lookup if current location is on but no current address is stored, or else rebinds the
     * visible page. Offline, it closes the loading dialog and shows a toast. Exceptions in both
     * steps are swallowed, and a failed connection check counts as offline.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = false;
            try {
                isConnected = UtilsLib.isNetworkConnect(MainActivity.this);
            }
            catch (Exception e) {
            }

            try {
                if (isConnected) {
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }

                    boolean currentLocationEnabled =
                      PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                    if (currentAddress == null && currentLocationEnabled) {
                        requestLocationByIp(true);
                    }
                    else if (pagerAdapter != null) pagerAdapter.bindFragmentAt(viewPager.getCurrentItem());
                }
                else {
                    dismissLoading();
                    Toast.makeText(getActivityContext(), getActivityContext().getString(R.string.network_not_found),
                      Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex) {

            }
        }
    };

    /**
     * Reacts to the app's own unlock broadcast by syncing the lock icon with KEY_LOCK_SCREEN and
     * letting the drawer refresh through its onResume.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean lockScreenEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
            if (lockScreenEnabled) {
                lockImageView.setImageResource(R.drawable.ic_lock_on);
            }
            else {
                lockImageView.setImageResource(R.drawable.ic_lock_off);
            }
            if (navigationDrawer != null) {
                navigationDrawer.onResume();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute and reaches only receivers registered in code, as in
     * onCreate. Each tick is passed on to AppConfig.TimeDisplayListeners.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppConfig.TimeDisplayListeners.notifyMinuteTick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // null is passed instead of savedInstanceState, so the framework restores no saved
        // fragment state and the screen is built from scratch each time.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        com.tohsoft.lib.LibManager.languageCode =
          com.tohsoft.lib.LocaleUtils.getLocale(getResources()).getLanguage();
        // Cleared again in onDestroy, so it spans the whole life of the activity, not just the
        // time it is visible.
        BaseApplication.isInForeground = true;

        UtilsLib.preventCrashError(this);

        locationIpHelper = new LocationFinder(this);

        // Read before initViews, because onDelayedViewSetup, which initViews posts, uses it to
        // select the widget's address.
        hasWidget = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // CONNECTIVITY_ACTION is a sticky broadcast, so connectivityReceiver also runs once right
        // after registration with the current state.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver,
          new IntentFilter("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(unlockReceiver, new IntentFilter("mody.weather.rain.cloud.radar.live.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Must run after ButterKnife.bind and before startSplashTimer, which needs splashView
        // (found here) and mProgressLoading (bound by ButterKnife).
        initViews();
        updateAutoStartWarning();
        // Starts loading the open-app ad before the splash timer begins, so the first ticks can
        // already see whether it has loaded.
        new Thread(() -> loadOpenAppAd()).run();

        // From here the splash timer decides when startup continues. The location, permission and
        // dialog checks all wait for finishSplash.
        startSplashTimer();

        openWidgetSettingsIfRequested();
        loadFamousCitiesAsync();
        instance = this;
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Library init, banners and the location service wait until the minimum splash time has
        // passed.
        new Handler().postDelayed(() -> initAfterSplash(), splashDelayMillis);

        WeatherUtils.loadImage(this, R.drawable.bg1, homeImageView, true);
        scheduleOldDataCleanup();

        // Pairs with the unregister in onDestroy. onMessageEvent receives the events on the main
        // thread.
        EventBus.getDefault().register(this);

        // Network disabled
        if(!UtilsLib.isNetworkConnect(this)) {
            // Offline at launch marks location as unavailable from the start, so back presses use
            // the app's own exit prompt rather than the library dialog.
            markLocationUnavailable();
        }
    }

    /**
     * Starts the open-app chain with the main id. The failure callback in loadInterstitialAd moves
     * on to the two retry ids.
     */
    private void loadOpenAppAd() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    /**
     * Runs splashDelayMillis after onCreate whatever the splash state. LocationService is started
     * here even before checkLocationPermissionState has asked for permission.
     */
    private void initAfterSplash() {
        initAdsLibrary();
        loadBannerAds();
        ensureLocationService();
    }

    /**
     * Shows the auto-start warning, either the toolbar icon or the drawer entry, only while at
     * least one background feature is on (ongoing notification, schedule, news or lock screen) and
     * AutoStartUtils says the prompt is due. The toolbar icon is used when isAutoStartRequired is
     * true, and the drawer entry otherwise. With every background feature off, both are hidden.
     */
    public void updateAutoStartWarning() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
          && !WeatherUtils.isScheduleEnabled(getActivityContext())
          && !NewsHelper.isEnabled(getActivityContext())
          && !PreferenceHelper.isLockScreenEnable(getActivityContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }
            if (null != navigationDrawer) {
                navigationDrawer.updateAutoStartManagerVisibility();
            }
            return;
        }
        // An icon that is already visible stays as it is, so repeated calls from events and the
        // lock button don't run the AutoStartUtils checks again.
        if (ivWarningAutoStartManager != null && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) return;

        if (AutoStartUtils.shouldShowAutoStart(getActivityContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartUtils.isAutoStartRequired(getActivityContext())) {
                this.ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            }
            else {
                if (null != navigationDrawer) {
                    navigationDrawer.showAutoStartManager();
                }
            }
        }
        else {
            this.ivWarningAutoStartManager.setVisibility(View.GONE);
            if (null != navigationDrawer) {
                navigationDrawer.updateAutoStartManagerVisibility();
            }
        }
    }

    /**
     * The check runs 250 ms later. It is called from finishSplash, or from the open-app ad's
     * onAdClosed when the splash showed that ad.
     */
    private void scheduleLocationPermissionCheck() {
        new Handler().postDelayed(() -> checkLocationPermissionState(), 250);
    }

    /**
     * Post-splash chain. With a network, it requests location permission if it is missing. With
     * permission, it opens the GPS dialog once (GPS off and firstSettings set) or starts
     * LocationService. The lock-screen, settings-intent, pro-version, news and consent steps below
     * run in this order even when offline.
     */
    private void checkLocationPermissionState() {
        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // Permission is already granted
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    showGpsSettingsDialog();
                }
                else {
                    ensureLocationService();
                }
            }
            else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }

        applyLockScreenState();
        checkOpenAppSettings();
        scheduleProVersionCheck();
        showNewsPermissionDialog(true);
        CuebiqConsent.applyGdprConsent(this);
    }

    /**
     * Sets openSettingsRequested from the launch intent's OPEN_APP_SETTINGS extra, then opens the
     * drawer 250 ms later if the flag is set.
     */
    public void checkOpenAppSettings() {
        if (getIntent().getExtras() != null && getIntent().getExtras()
          .containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }

        new Handler().postDelayed(() -> openSettingsIfRequested(), 250);
    }

    private void openSettingsIfRequested() {
        if (openSettingsRequested) {
            openNavigationDrawer();
        }
    }

    /**
     * The extra is removed after AppWidgetSettingActivity starts, so a later call with the same
     * intent doesn't open it a second time.
     */
    public void openWidgetSettingsIfRequested() {
        if (getIntent().getExtras() != null && getIntent().getExtras()
          .containsKey("OPEN_WIDGET_SETTINGS")) {
            startActivity(new Intent(getActivityContext(), AppWidgetSettingActivity.class));
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Shows openAppAd before the exit dialog unless an ad was already shown from
     * maybeShowInterstitial. The onAdOpened() callback then opens the dialog.
     */
    public void showExitAdOrDialog() {
        // The flag is set before show() because onAdOpened reads it to decide whether to open the
        // exit dialog.
        if (openAppAd != null && openAppAd.isLoaded() && !interstitialShown) {
            interstitialPending = true;
            openAppAd.show();
        }
        else {
            showExitDialog();
        }
    }

    /**
     * Adds one to the stored cancel count each time the news overlay dialog is cancelled.
     * overlayDialogCancelLimitReached compares the count against 2.
     */
    private void increaseOverlayCancelCount() {
        int countCanceled =
          SharedPreference.getInt(this, "mody.weather.rain.cloud.radar.liveCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(this, "mody.weather.rain.cloud.radar.liveCOUNT_CANCEL_OVERLAY_PERMISSION",
          countCanceled + 1);
    }

    /**
     * True once the news overlay dialog has been cancelled two or more times. Example: a stored
     * count of 2 means the next startup check turns news off instead of asking again.
     */
    private boolean overlayDialogCancelLimitReached() {
        int countCanceled =
          SharedPreference.getInt(this, "mody.weather.rain.cloud.radar.liveCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        return countCanceled >= 2;
    }

    /**
     * Asks for the overlay permission that the news feature needs. It returns at once when news is
     * off, the permission is already held or the dialog is already showing. Cancel adds to the
     * stored cancel count, and Grant starts the overlay permission request.
     */
    public void showNewsPermissionDialog(boolean atStartup) {
        if (!NewsHelper.isEnabled(getActivityContext())) return;
        if (RuntimePermissions.checkOverlayPermission(this)) {
            return;
        }
        if (newsPermissionDialog != null && newsPermissionDialog.isShowing()) {
            return;
        }

        // Only the startup check is stopped by the cancel count. A user's toggle still shows the
        // dialog.
        if (overlayDialogCancelLimitReached() && atStartup) {
            NewsHelper.setEnabled(getActivityContext(), false);
            return;
        }

        newsPermissionDialog = new MaterialDialog.Builder(getActivityContext()).title(
          R.string.lbl_today_weather_news)
          .content(R.string.lbl_description_today_weather_news_permission)
          .negativeText(R.string.button_cancel).onNegative((dialog, which) -> {
              increaseOverlayCancelCount();
          }).positiveText(R.string.lbl_grant).onPositive((dialog, which) -> {
              RuntimePermissions.requestOverlayPermission(this);
          }).build();
        newsPermissionDialog.show();
    }

    /**
     * Deletes old hourly data 3000 ms after onCreate, later than the rest of startup.
     */
    private void scheduleOldDataCleanup() {
        // Delete old data of hourly weather
        new Handler().postDelayed(() -> clearOldHourlyWeather(), 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getActivityContext());
    }

    /**
     * Starts LocationService on every call and always returns true. If GPS is on but the mode
     * isn't high accuracy, it also shows the low-accuracy dialog, and the service starts without
     * waiting for the answer.
     */
    public boolean ensureLocationService() {
        if (!isLocationModeOn() && isGpsEnabled()) {
            showLowAccuracyDialog();
        }
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
        return true;
    }

    /**
     * On KitKat and later, returns true only for LOCATION_MODE_HIGH_ACCURACY. A missing setting
     * leaves the mode at 0, which is LOCATION_MODE_OFF, so the result is false. Before KitKat,
     * returns true when any provider is listed in LOCATION_PROVIDERS_ALLOWED.
     */
    public boolean isLocationModeOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getActivityContext().getContentResolver()
                  , Settings.Secure.LOCATION_MODE);
            }
            catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF
              && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        else {
            String locationProviders =
              Settings.Secure.getString(getActivityContext().getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Not cancelable, so the user must pick a button. Cancel drops the pending location request
     * and closes the loading dialog. Settings opens location settings under request code 0x74, and
     * onActivityResult then starts LocationService if GPS is on, or falls back to the IP lookup.
     */
    private void showLowAccuracyDialog() {
        new MaterialDialog.Builder(getActivityContext()).content(R.string.lbl_alert_gps_low_accuracy_mode).cancelable(false)
          .negativeText(R.string.button_cancel).onNegative((dialog, which) -> {
              locationRequested = false;
              dismissLoading();
          }).positiveText(R.string.settings).onPositive((dialog, which) -> {
              startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0x74);
          }).build().show();
    }

    /**
     * EventBus delivers these on the main thread, so the handlers can touch views directly. Events
     * not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        switch (event) {
            case DARK_BACKGROUND_ENABLE:
                updateDarkBackground();
                break;
            case OPEN_NAV_MENU:
                openNavigationDrawer();
                break;
            case CHECK_AUTO_START_MANAGER:
                updateAutoStartWarning();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopped is cleared before refreshFragments runs, otherwise its pager ad refresh would
        // still be skipped.
        stopped = false;
        BaseApplication.markRunning();

        refreshLockIcon();
        refreshFragments();
        if (pagerAdapter != null) pagerAdapter.refreshPage(viewPager.getCurrentItem());
    }

    /**
     * markStopped pairs with markRunning in onResume. The splash timer reads
     * BaseApplication.isRunning() and keeps waiting while the app is not running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.markStopped();
    }

    /**
     * stopped is set before super.onStop(). finishSplash and refreshFragments read it to avoid
     * showing or refreshing ads in the background.
     */
    @Override
    protected void onStop() {
        stopped = true;
        WeatherUtils.setStatusVisible(this, false);
        super.onStop();
    }

    /**
     * Unregisters each receiver registered in onCreate, and EventBus too. active is cleared first,
     * so IP lookup results that arrive later are ignored.
     */
    @Override
    protected void onDestroy() {
        active = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.isInForeground = false;

        super.onDestroy();
    }

    /**
     * The pro-version prompt is skipped when FEATURE_ONE is set or when the activity was opened
     * for its settings drawer.
     */
    private void scheduleProVersionCheck() {
        if (!FeatureFlags.FEATURE_ONE
          && !openSettingsRequested) {
            new Handler().postDelayed(() -> checkProVersionCounter(), 500);
        }
    }

    /**
     * Counts each time this check runs until OK or No thanks disables the prompt. The prompt shows
     * at count 3 and then at every multiple of 5. At 3 the stored count jumps to 5, so the next
     * run stores 6 and the prompt appears again at 10, then 15, and so on.
     */
    private void checkProVersionCounter() {
        if (!SharedPreference.getBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE",
          false)) {
            int count = SharedPreference.getInt(getActivityContext(), "GET_PRO_APP_VERSION", 0);
            count++;
            SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", count);
            if (count > 0 && (count == 3 || count % 5 == 0)) {
                if (count == 3) SharedPreference.setInt(getActivityContext(), "GET_PRO_APP_VERSION", 5);
                showProVersionDialog();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (finishRequested) {
            finishRequested = false;
            Intent intent = new Intent(this, MainActivity.class);
            // These flags clear the whole task, so screens stacked above this activity go too and
            // the new instance starts alone. The flag above is reset first so that the new
            // instance doesn't restart again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Starts the three banner chains together. They share no state, and each keeps its own retry
     * counter and AppConfig field.
     */
    private void loadBannerAds() {
        if (FeatureFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            loadBannerAd(getString(R.string.banner_id));
            loadMediumBannerPage(getString(R.string.banner_medium_ad_page));
            loadMediumBannerDialog(getString(R.string.banner_medium_ad_dialog));
        }
    }

    /**
     * Each call creates a new banner in AppConfig.bannerAd with the given id. On success the
     * banner is shown and refreshFragments lets the current page and the detail fragments pick it
     * up.
     */
    private void loadBannerAd(final String adsId) {
        if (FeatureFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            AppConfig.bannerAd = AdHelper.createBannerAd(getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    AppConfig.bannerAd.setVisibility(View.GONE);

                    DebugLog.loge(
                      "\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");

                    // ----------------------
                    // Num of retry maximum = 2
                    // Ex: Interstitial_Id (Main ID), Interstitial_Id_retry_1 (Retry 1), Interstitial_Id_retry_2 (Retry 2)
                    // ----------------------

                    if (bannerRetryCount < 2) {
                        // The failed banner is taken out of whatever layout holds it before a new
                        // banner replaces it in AppConfig.bannerAd.
                        if (AppConfig.bannerAd != null && AppConfig.bannerAd.getParent() != null) {
                            ((ViewGroup) AppConfig.bannerAd.getParent()).removeView(AppConfig.bannerAd);
                        }
                        // Example: the main id fails (0 to 1, load retry_1), retry_1 fails (1 to
                        // 2, load retry_2), then retry_2 fails and the else branch resets the
                        // counter to 0 with no further load.
                        bannerRetryCount++;
                        if (bannerRetryCount == 1) {
                            loadBannerAd(getString(R.string.banner_id_retry_1));
                        }
                        else if (bannerRetryCount == 2) {
                            loadBannerAd(getString(R.string.banner_id_retry_2));
                        }
                    }
                    else {
                        bannerRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AppConfig.bannerAd.setVisibility(View.VISIBLE);
                    bannerRetryCount = 0;
                    refreshFragments();
                }
            });
        }
    }

    /**
     * Same retry chain for the banner kept in AppConfig.mediumBannerPageAd. On success
     * refreshFragments lets the pages pick it up.
     */
    private void loadMediumBannerPage(final String adsId) {
        if (FeatureFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            AppConfig.mediumBannerPageAd = AdHelper.createMediumRectangleAd(getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // Hide ad & reload
                    if (AppConfig.mediumBannerPageAd != null) {
                        AppConfig.mediumBannerPageAd.setVisibility(View.GONE);
                    }

                    DebugLog.loge(
                      "\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");

                    // ----------------------
                    // Num of retry maximum = 2
                    // Ex: Interstitial_Id (Main ID), Interstitial_Id_retry_1 (Retry 1), Interstitial_Id_retry_2 (Retry 2)
                    // ----------------------

                    if (bannerPageRetryCount < 2) {
                        if (AppConfig.mediumBannerPageAd != null
                          && AppConfig.mediumBannerPageAd.getParent() != null) {
                            ((ViewGroup) AppConfig.mediumBannerPageAd.getParent()).removeView(AppConfig.mediumBannerPageAd);
                        }
                        bannerPageRetryCount++;

                        if (bannerPageRetryCount == 1) {
                            loadMediumBannerPage(getString(R.string.banner_medium_ad_page_retry_1));
                        }
                        else if (bannerPageRetryCount == 2) {
                            loadMediumBannerPage(getString(R.string.banner_medium_ad_page_retry_2));
                        }
                    }
                    else {
                        // Once the second retry has failed, the counter goes back to 0, so a later
                        // loadBannerAds call starts again from the main id.
                        bannerPageRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Success
                    super.onAdLoaded();
                    bannerPageRetryCount = 0;

                    if (AppConfig.mediumBannerPageAd != null) {
                        AppConfig.mediumBannerPageAd.setVisibility(View.VISIBLE);
                        refreshFragments();
                    }
                }
            });
        }
    }

    /**
     * Same retry chain for the banner kept in AppConfig.mediumBannerDialogAd, which showExitDialog attaches
     * to the exit dialog.
     */
    private void loadMediumBannerDialog(final String adsId) {
        if (FeatureFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            AppConfig.mediumBannerDialogAd = AdHelper.createMediumRectangleAd(getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // Hide ad & reload
                    if (AppConfig.mediumBannerDialogAd != null) {
                        AppConfig.mediumBannerDialogAd.setVisibility(View.GONE);
                    }
                    // ----------------------
                    // Num of retry maximum = 2
                    // Ex: Interstitial_Id (Main ID), Interstitial_Id_retry_1 (Retry 1), Interstitial_Id_retry_2 (Retry 2)
                    // ----------------------

                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: "
                      + bannerDialogRetryCount + "\n---");

                    if (bannerDialogRetryCount < 2) {
                        // The failed banner is detached from any container, for example the exit
                        // dialog's ad slot, before a retry creates the next one.
                        if (AppConfig.mediumBannerDialogAd != null
                          && AppConfig.mediumBannerDialogAd.getParent() != null) {
                            ((ViewGroup) AppConfig.mediumBannerDialogAd.getParent())
                              .removeView(AppConfig.mediumBannerDialogAd);
                        }
                        bannerDialogRetryCount++;

                        if (bannerDialogRetryCount == 1) {
                            loadMediumBannerDialog(getString(R.string.banner_medium_ad_dialog_retry_1));
                        }
                        else if (bannerDialogRetryCount == 2) {
                            loadMediumBannerDialog(getString(R.string.banner_medium_ad_dialog_retry_2));
                        }
                    }
                    else {
                        bannerDialogRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    // Success
                    super.onAdLoaded();
                    // A success resets the counter, so a later failure chain again gets both
                    // retries.
                    bannerDialogRetryCount = 0;

                    if (AppConfig.mediumBannerDialogAd != null) {
                        AppConfig.mediumBannerDialogAd.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Loads into openAppAd. Returns at once while canShowAdsOPA is false; the onAdOpened()
     * callback stores the current time through saveTimeShowAdsOPA for that check.
     */
    private void loadInterstitialAd(final String adsId) {
        if (!PreferenceHelper.canShowAdsOPA(getActivityContext())) {
            DebugLog.loge("RETURN when previous show OPA less than 3 minutes");
            return;
        }
        if (FeatureFlags.ADS_ENABLED && UtilsLib.isNetworkConnect(getActivityContext())) {
            // openAppAd is reassigned on every attempt, so during a retry it refers to the new ad
            // that has not loaded yet, and isLoaded() checks see false.
            openAppAd = AdHelper.createInterstitialAd(getActivityContext(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    // ----------------------
                    // Num of retry maximum = 2
                    // Ex: Interstitial_Id (Main ID), Interstitial_Id_retry_1 (Retry 1), Interstitial_Id_retry_2 (Retry 2)
                    // ----------------------

                    DebugLog.loge(
                      "\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + openAppRetryCount + "\n---");

                    // Example: the main id fails (0 to 1, retry_1), retry_1 fails (1 to 2,
                    // retry_2), and retry_2 fails, which nulls openAppAd. The canShowAdsOPA check
                    // at the top runs again on each retry.
                    if (openAppRetryCount < 2) {
                        openAppRetryCount++;

                        if (openAppRetryCount == 1) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                        }
                        else if (openAppRetryCount == 2) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                        }
                    }
                    else {
                        // A null openAppAd makes the splash timer stop waiting at its next tick,
                        // and it sends the exit and back paths straight on without an ad.
                        openAppAd = null;
                        openAppRetryCount = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    // Ad opened
                    super.onAdOpened();

                    // The time is stored when the ad opens, not when it loads, so canShowAdsOPA
                    // measures from the last time an ad was actually shown.
                    PreferenceHelper.saveTimeShowAdsOPA(MainActivity.this.getActivityContext(), System.currentTimeMillis());
                    if (interstitialPending) {
                        interstitialPending = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Ad closed
                    super.onAdClosed();

                    // Only the splash path sets openAppAdPending, so closing an ad shown from the
                    // exit or back path leaves startup alone.
                    if (openAppAdPending) {
                        openAppAdPending = false;
                        mProgressLoading.setVisibility(View.GONE);
                        scheduleLocationPermissionCheck();
                    }
                }
            });
        }
    }

    /**
     * Pushes freshly loaded banners to whatever is on screen: the current pager page (skipped
     * while stopped) and each detail fragment that is set.
     */
    private void refreshFragments() {
        if (pagerAdapter != null && viewPager != null && !stopped) {
            pagerAdapter.refreshAd(viewPager.getCurrentItem());
        }
        if (dailyFragment != null) dailyFragment.updateBottomBanner();
        if (hourlyDetailFragment != null) hourlyDetailFragment.updateBottomBanner();
        if (hourlyFragment != null) hourlyFragment.updateBottomBanner();
    }

    /**
     * Either continues startup now or holds it until the onAdClosed() callback of openAppAd.
     * openAppAdPending marks that hold, and the callback then hides the progress overlay and calls
     * scheduleLocationPermissionCheck.
     */
    private void finishSplash() {
        // Continue straight to the location and permission checks when stopped, when openAppAd is
        // null, or when isLoaded() is false.
        if (stopped || openAppAd == null || !openAppAd.isLoaded()) {
            scheduleLocationPermissionCheck();
            mProgressLoading.setVisibility(View.GONE);
        }
        else {
            openAppAdPending = true;
            openAppAd.show();
        }

        // splashView hides in both branches. mProgressLoading stays visible while the ad is up and
        // is hidden in onAdClosed.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Ticks every 100 ms for up to maximum ms. When openAppAd is null, or loaded while the app is
     * running, a tick ends the splash at once; if openAppAd is already null, the first tick does
     * so without waiting for minimum. Otherwise each tick keeps waiting and, once minimum has
     * passed, hides only the splash view. Example with FEATURE_ONE off: maximum is 7000, a tick
     * with 4000 ms remaining (3000 elapsed) hides the splash, and onFinish forces finishSplash at
     * 7000.
     */
    private void startSplashTimer() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        final long minimum = splashDelayMillis;
        final long maximum = minimum + (FeatureFlags.FEATURE_ONE ? 0 : 5000);

        splashTimer = new CountDownTimer(maximum, 100) {
            @Override
            public void onTick(long millisRemaining) {
                // Keep waiting while the open-app ad is not ready or the app is not visible
                if (openAppAd != null
                  && (!openAppAd.isLoaded()
                  || !BaseApplication.isRunning())) {
                    if (maximum - millisRemaining >= minimum) {
                        splashView.setVisibility(View.GONE);
                    }
                    return;
                }
                // Cancelling stops further ticks, so onFinish can't call finishSplash a second
                // time.
                splashTimer.cancel();
                finishSplash();
            }

            @Override
            public void onFinish() {
                finishSplash();
            }
        };

        splashTimer.start();
    }

    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // Show dialog to open location settings
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, (dialog, which) -> {
            dialog.dismiss();
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0x74);
        });
        // Cancel falls back instead of doing nothing: after a location tap it starts the IP
        // lookup, and otherwise it starts LocationService anyway.
        builder.setNegativeButton(R.string.button_cancel, (dialog, which) -> {
            if (locationRequested) {
                requestLocationByIp(true);
            }
            else {
                ensureLocationService();
            }
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Handles request codes 1010 and 1004 and ignores any others. For 1010, a denial shows a toast
     * only while the system would still show a rationale for READ_PHONE_STATE, so no toast appears
     * after the user has chosen "don't ask again".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1010:
                if (!(grantResults.length > 0 && grantResults[0]
                  == PackageManager.PERMISSION_GRANTED)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                    }
                }
                break;
            case 1004:
                boolean locationPermissionGranted = grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (locationPermissionGranted) {
                    // Unlike checkLocationPermissionState, this opens the GPS dialog whenever GPS
                    // is off, whatever firstSettings says. It clears only the stored flag; the
                    // firstSettings field keeps its old value until the next launch.
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        // Set the flag not to ask again for settings
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getActivityContext());
                    }
                    else
                        ensureLocationService();
                }
                else {
                    // Permission was denied
                    locationRequested = false;
                    // A denial clears the pending tap first, so the IP result that follows doesn't
                    // jump to page 1.
                    requestLocationByIp(true);
                }
                break;
        }
    }

    /**
     * Returns false and does nothing while a network is connected. Otherwise it opens Wi-Fi
     * settings under request code 0x73 and returns true. connectivityManager is assigned late in
     * onCreate, so this must not run before then.
     */
    public boolean openWifiSettingsIfOffline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean connected = networkInfo != null && networkInfo.isConnected();
        if (connected) return false;

        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0x73);
        return true;
    }

    /**
     * Keeps CheckScreenStateService in line with KEY_LOCK_SCREEN. A stop is only sent while the
     * service is running and the news, which it also serves, is off.
     */
    private void applyLockScreenState() {
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", MainActivity.this)) {
            startLockService();
        }
        else {
            stopLockService();
        }
    }

    private void startLockService() {
        BaseApplication.startCheckScreenStateService(MainActivity.this);
    }

    private void stopLockService() {
        if (UtilsLib.isServiceRunning(getActivityContext(), CheckScreenStateService.class) && !NewsHelper.isEnabled(getActivityContext())) {
            stopService(new Intent(MainActivity.this, CheckScreenStateService.class));
        }
    }

    /**
     * Library startup errors are printed and ignored, so they can't stop initAfterSplash from
     * loading banners and starting LocationService afterwards.
     */
    private void initAdsLibrary() {
        try {
            com.tohsoft.lib.LibInitializer.init(MainActivity.this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous dialog is dismissed first, so at most one loading dialog exists at a time. Back
     * or an outside touch cancels only the dialog, not the lookup or service that is running.
     */
    private void showLoading(String msg) {
        try {
            dismissLoading();
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(msg);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills addressList at the top of initViews, before any view is looked up. With a network and
     * current location on, it starts an IP lookup when the stored current address is missing or
     * has no geometry. Offline, it shows the network dialog. Online with current location off, it
     * does nothing more.
     */
    private void loadAddressesOnCreate() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdItemInList(addressList);
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        boolean canGetCurrentLocation = UtilsLib.isNetworkConnect(this) && currentLocationEnabled;
        if (canGetCurrentLocation) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocationByIp(true);
            }
        }
        else if (!UtilsLib.isNetworkConnect(this)) {
            showNetworkDialog();
        }
    }

    /**
     * Does nothing while a lookup is in flight, when offline, or when KEY_CURRENT_LOCATION is off.
     * With showLoadingView set, the loading dialog stays up until onSuccess, onError,
     * onErrorResponse or a location broadcast dismisses it.
     */
    private void requestLocationByIp(boolean showLoadingView) {
        if (locationIpHelper.isLocating()) {
            return;
        }
        boolean canGetCurrentLocation = UtilsLib.isNetworkConnect(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        if (canGetCurrentLocation) {
            DebugLog.loge("requestLocationIP");
            if (showLoadingView) {
                showLoading(getString(R.string.alert_detecting_data));
            }
            locationIpHelper.detectLocation(getActivityContext());
        }
    }

    /**
     * Each call builds a new dialog and keeps only the latest in networkDialog. Settings opens
     * Wi-Fi settings only if the device is still offline. Cancel drops any pending location tap.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                locationRequested = false;
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        networkDialog = builder.create();
        networkDialog.show();
    }

    /**
     * Builds a new adapter on each call, so calling it again after a reload replaces the old one.
     * Page 1 shows list item 0, as selectAddressPage's i + 1 shows, so with two or more items (an
     * address plus the ad item) page 1 is selected. With only the ad item, page 0 is bound
     * directly. Exceptions are swallowed.
     */
    private void setupViewPager() {
        try {
            pagerAdapter = new LocationPagerAdapter(getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // Indicator radius is 5 dp converted to pixels by the display density, for example 10
            // px at density 2.0.
            pageIndicator.setRadius(5 * getResources().getDisplayMetrics().density);
            pageChangeListener = new LoopPageChangeListener(viewPager, pagerAdapter, addressList);
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            // The title becomes the first item's name. With only the ad item present, that is the
            // advertisement label set by ensureAdItemInList.
            setTitleText(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.bindFragmentAt(0);
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Finds the first address whose formatted name matches, ignoring case, and selects page i + 1,
     * since page 1 holds item 0. Example: a match at index 2 selects page 3. No match, or a null
     * name, leaves the current page unchanged.
     */
    private void selectAddressPage(String addrName) {
        if (viewPager == null) return;
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(addrName)) {
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    private void initViews() {
        boolean currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Addresses load before the views are looked up. The pager itself is built 100 ms later,
        // in onDelayedViewSetup.
        loadAddressesOnCreate();

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View view = findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeImageView = (ImageView) findViewById(R.id.ivHome);
        locationImageView = (ImageView) findViewById(R.id.ivLocation);
        giftImageView = (ImageView) findViewById(R.id.iv_gift_home);
        lockImageView = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockTextView = (TextView) findViewById(R.id.tv_lock_home);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
        titleTextView = (TextView) toolbar.findViewById(R.id.tvTitle);

        // Placeholder title until setupViewPager sets the first address name.
        titleTextView.setText(getString(R.string.txt_advertisement));
        // A TextView marquee scrolls only while the view is selected, so selecting it here lets
        // marqueeRunnable start scrolling later.
        titleTextView.setSelected(true);
        giftImageView.setVisibility(View.GONE);
        ivWarningAutoStartManager.setVisibility(View.GONE);

        // Set up the drawer.
        navigationDrawer =
          (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setStatusListener(this);

        // Get screen width and set for nav drawer
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        assert view != null;
        // The drawer is 80% of the screen width, for example 864 px on a display 1080 px wide.
        view.getLayoutParams().width = screenWidth * 8 / 10;
        if (currentLocationEnabled) {
            locationImageView.setVisibility(View.VISIBLE);
        }
        else {
            locationImageView.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        // Set up the drawer.
        navigationDrawer.setupDrawer(R.id.navigation_drawer,
          layout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The pager stops taking clicks while the drawer is open and takes them again once it
        // closes.
        layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });

        // Event
        toolbar.setNavigationOnClickListener(v -> onNavIconClick(v));
        // DebouncedClickListener drops rapid repeat taps. The tap is ignored while the drawer is
        // open. Online, it opens MyLocationActivity under request code 110 and locks the drawer
        // closed; offline, it shows the network dialog.
        titleToolbarLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                if (UtilsLib.isNetworkConnect(MainActivity.this)) {
                    Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else {
                    showNetworkDialog();
                }
            }
        });
        assert locationLayout != null;
        locationImageView.setOnClickListener(v -> onLocationClick(v));
        giftImageView.setOnClickListener(v -> onGiftClick(v));
        lockHomeLayout.setOnClickListener(v -> onLockClick(v));

        refreshLockIcon();
        updateDarkBackground();
        new Handler().postDelayed(() -> onDelayedViewSetup(), 100);
    }

    private void onNavIconClick(View v) {
        openNavigationDrawer();
    }

    /**
     * Explicit location request. It clears hasWidget so the result doesn't jump to the widget's
     * address, and sets locationRequested so the result jumps to page 1. It then goes through the
     * network, permission and GPS checks, and each failed check opens its own dialog or permission
     * request.
     */
    private void onLocationClick(View v) {
        hasWidget = false;
        locationRequested = true;

        if (UtilsLib.isNetworkConnect(this)) {// If phone is online
            if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                // Permission is already granted
                if (isGpsEnabled())// if GPS enabled
                {
                    showLoading(getString(R.string.alert_detecting_data));
                    ensureLocationService();
                }
                else {
                    showGpsSettingsDialog();
                }
            }
            else {
                RuntimePermissions.requestLocationPermission(getActivityContext());
            }
        }
        else {
            showNetworkDialog();
        }
    }

    /**
     * Online, it tries the gift interstitial; offline, it opens Wi-Fi settings instead.
     */
    private void onGiftClick(View v) {
        if (UtilsLib.isNetworkConnect(getActivityContext())) {
            showInterstitialAd();
        }
        else {
            openWifiSettingsIfOffline();
        }
    }

    /**
     * Turning the lock screen on needs the overlay permission. Without it, only the permission
     * request starts, and the 1102 branch of onActivityResult finishes the change. Turning it off
     * asks for confirmation first. AppConfig.adsEnabled is set to false on every tap, whichever
     * branch runs.
     */
    private void onLockClick(View v) {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        AppConfig.adsEnabled = false;
        if (!lockScreenOn) {
            if (!RuntimePermissions.checkOverlayPermission(MainActivity.this)) {
                RuntimePermissions.requestOverlayPermission(MainActivity.this);
            }
            else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImageView.setImageResource(R.drawable.ic_lock_on);
                lockListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                  Toast.LENGTH_LONG)
                  .show();
                startLockService();
                updateAutoStartWarning();
            }
        }
        else {
            showTurnOffLockDialog();
        }
    }

    /**
     * Builds the pager, then selects the widget's address when the activity was launched from a
     * widget.
     */
    private void onDelayedViewSetup() {
        setupViewPager();
        if (hasWidget) {
            widgetAddressName = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
            selectAddressPage(widgetAddressName);
        }
    }

    /**
     * The overlay stays hidden when the preference has never been set.
     */
    public void updateDarkBackground() {
        boolean isEnableDarkBackground = SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isEnableDarkBackground) ivDarkBackground.setVisibility(View.GONE);
        else ivDarkBackground.setVisibility(View.VISIBLE);
    }

    public TextView getLockTextView() {
        return lockTextView;
    }

    /**
     * Up is handled like back through finishActivity, and then passed on to the default handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finishActivity();
        return super.onSupportNavigateUp();
    }

    /**
     * Keep does nothing. Turn off clears the preference, updates the icon and lockListener, and
     * stops the lock service only if news doesn't also need it.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);

        builder.setPositiveButton(getString(R.string.txt_turn_off), (dialog, which) -> {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivityContext());
            lockImageView.setImageResource(R.drawable.ic_lock_off);
            lockListener.onResult(false, "LOCK_HOME");
            stopLockService();
            updateAutoStartWarning();
        });

        builder.setNegativeButton(getString(R.string.txt_keep), (dialog, which) -> {

        });

        builder.setCancelable(false);
        builder.show();
    }

    private void refreshLockIcon() {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivityContext());
        if (lockScreenOn) {
            lockImageView.setImageResource(R.drawable.ic_lock_on);
        }
        else {
            lockImageView.setImageResource(R.drawable.ic_lock_off);
        }
    }

    public void setLocationClickable(boolean clickable) {
        locationLayout.setClickable(clickable);
        titleToolbarLayout.setClickable(clickable);
    }

    public void setNavigationIconDrawable(Drawable d) {
        toolbar.setNavigationIcon(d);
    }

    /**
     * currentTitle is saved so that handleBackPress and openNavigationDrawer can restore this
     * title after a detail screen closes.
     */
    public void setTitleText(String title) {
        titleTextView.setText(title);
        scrollTitleMarquee();
        currentTitle = title;
    }

    /**
     * Shows the title ellipsized first and switches it to a scrolling marquee 3 seconds later.
     * Removing the pending runnable first means rapid title changes restart the 3-second wait
     * instead of stacking runnables.
     */
    public void scrollTitleMarquee() {
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setSingleLine(true);
        titleTextView.setFocusable(true);
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 keeps the marquee scrolling without end.
            titleTextView.setMarqueeRepeatLimit(-1);
            titleTextView.setSingleLine(true);
            titleTextView.setFocusable(true);
        }
    };

    /**
     * Hides the pager, location icon and home options behind a background image. handleBackPress
     * and openNavigationDrawer show the pager and options again, and updateLocationIcon restores
     * the icon.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setHomeBackground(int resId) {
        homeImageView.setBackgroundResource(resId);
        locationImageView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Restores the last image given to setHomeImage, or bg1 while backgroundResId is still 0.
     */
    public void setSearchBackground(boolean isSearch) {
        if (!isSearch) {
            if (backgroundResId != 0) {
                homeImageView.setBackgroundResource(backgroundResId);
            }
            else {
                homeImageView.setBackgroundResource(R.drawable.bg1);
            }
        }
        else {
            homeImageView.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    /**
     * Remembers the id so that setSearchBackground and openNavigationDrawer can restore it.
     */
    public void setHomeImage(int resId) {
        this.backgroundResId = resId;
        homeImageView.setImageResource(resId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        boolean currentLocationEnabled =
          PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
        // Back from Wi-Fi settings (0x73). Online, it closes the network dialog and may offer the
        // GPS dialog once. It then rebinds the page, or starts LocationService when available and
        // permitted, or else starts the IP lookup. Still offline, it shows the network dialog
        // again.
        if (requestCode == 0x73)// go to Settings for connection
        {
            Address address = ApplicationModules.getCurrentAddress(this);

            boolean networkAvailable = UtilsLib.isNetworkConnect(MainActivity.this);
            if (networkAvailable) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                if (RuntimePermissions.checkAccessLocationPermission(getActivityContext())
                  && currentLocationEnabled && !isGpsEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }
                // && binds tighter than ||, so the page is rebound when the address has geometry,
                // or when current location is off.
                if (address != null && address.getGeometry() != null || !currentLocationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.bindFragmentAt(viewPager.getCurrentItem());
                    }
                }
                else if (WeatherUtils.isLocationServiceAvailable(getActivityContext())
                  && RuntimePermissions.checkAccessLocationPermission(getActivityContext())) {
                    ensureLocationService();
                }
                else {
                    requestLocationByIp(true);
                }
            }
            else {
                showNetworkDialog();
            }
        }

        // From MyLocationActivity (110). A changed list is reloaded and the pager rebuilt before
        // any named address is selected, so the page index matches the new list.
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            updateLocationIcon();
            if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                // Update if address list be changed
                reloadAddresses();
                setupViewPager();
            }
            if (intent.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectAddressPage(intent.getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }
        if (requestCode == 0x74) // go to Location Settings
        {
            if (isGpsEnabled()) {
                showLoading(getString(R.string.alert_detecting_data));
                ensureLocationService();
            }
            else {
                requestLocationByIp(true);
            }
        }

        // For 1102 the overlay permission is checked again. If it is granted, the lock screen is
        // turned on exactly as onLockClick would; if not, lockListener is told false. The icon is
        // then synced from the preference either way.
        if (requestCode == 1102) {
            if (!RuntimePermissions.checkOverlayPermission(MainActivity.this)) {
                lockListener.onResult(false, "LOCK_HOME");
            }
            else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivityContext());
                lockImageView.setImageResource(R.drawable.ic_lock_on);
                lockListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getActivityContext(), R.string.msg_lock_screen_on,
                  Toast.LENGTH_LONG)
                  .show();
                startLockService();
                updateAutoStartWarning();
            }
            refreshLockIcon();
        }

        // From RadarActivity, which openRadar starts under 888. It selects the address named in
        // ADDRESS_NAME, reloading first if the list changed.
        if (resultCode == Activity.RESULT_OK && requestCode == 888) {
            if (intent.getExtras() != null && intent.getExtras().containsKey("ADDRESS_NAME")) {
                if (intent.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddresses();
                    setupViewPager();
                }
                selectAddressPage(intent.getExtras().getString("ADDRESS_NAME"));
            }
        }
    }

    /**
     * If the first item is the current location and has no geometry yet, an IP lookup starts to
     * fill it in.
     */
    private void reloadAddresses() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
        ensureAdItemInList(addressList);
        if (!addressList.isEmpty()
          && addressList.get(0).isCurrentAddress
          && addressList.get(0).getGeometry() == null) {
            requestLocationByIp(true);
        }
    }

    /**
     * Does nothing when no dialog exists. Otherwise the field is set to null, so showLoading
     * starts with a new dialog. Errors from dismissing are printed, not thrown.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback used by onError: rebuilds the pager from the Preference address list. If that list
     * is null, the pager gets only the ad item.
     */
    private void loadAddressesFromPreference() {
        try {
            dismissLoading();
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            ensureAdItemInList(addressList);
            setupViewPager();
        }
        catch (Exception ex) {

        }
    }

    /**
     * Besides setting networkFailed, it passes the rate-hidden state to the drawer and the adapter
     * when they exist. handleBackPress later reads networkFailed.
     */
    public void markLocationUnavailable() {
        networkFailed = true;
        if (navigationDrawer != null) navigationDrawer.setRateHidden(true);
        if (pagerAdapter != null) {
            pagerAdapter.setRateHidden(true);
        }
    }

    /**
     * Any Volley error marks location as unavailable and closes the loading dialog, whichever
     * request failed.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        markLocationUnavailable();
        dismissLoading();
    }

    /*
     * ====================== REST API EVENT
     */
    @Override
    public void onError(final RequestType requestType, int errorCode, String message) {
        super.onError(requestType, errorCode, message);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active) {
            markLocationUnavailable();
            dismissLoading();

            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
              new TypeToken<Address>() {
              }.getType(), getActivityContext());
            if (address == null || address.getGeometry() == null) {
                loadAddressesFromPreference();
                UtilsLib.showToast(this, message);
            }
        }
    }

    @Override
    public void onSuccess(final RequestType requestType, final String response, String message) {
        super.onSuccess(requestType, response, message);
        try {
            if (requestType.equals(RequestType.CURRENT_LOCATION_IP) && active
              && response.contains("country_code")) {
                locationImageView.setVisibility(View.VISIBLE);

                LocationNetwork locationNetwork = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getActivityContext());
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }

                // If locationNetwork is null or incomplete, a setter throws. The catch keeps the
                // old name, or sets the generic current-location label when there is none, and the
                // address is saved without new coordinates. KEY_CURRENT_LOCATION is set only when
                // both setters succeed.
                try {
                    currentAddress.setFormatted_address(
                      locationNetwork.getCity() + "," + locationNetwork.getCountry());
                    currentAddress.setGeometry(new Geometry(
                      new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, MainActivity.this);
                }
                catch (Exception ex) {
                    if (currentAddress.getFormatted_address() == null
                      || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getActivityContext());

                // The ongoing notification restarts only when the first item of the list before
                // this reload is a real address, not the ad item.
                if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
                  && (!WeatherUtils.isListEmpty(addressList) && !addressList.get(0).isAdView())) {
                    Intent intent = new Intent();
                    OngoingNotificationService.start(getActivityContext(), intent);
                }

                // Update UI
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getActivityContext()));
                ensureAdItemInList(addressList);
                dismissLoading();

                if (pagerAdapter == null) {
                    setupViewPager();
                }
                else {
                    pagerAdapter.refreshAll();
                }
                // select home fragment
                if (viewPager != null && addressList.size() >= 2 && locationRequested) {
                    locationRequested = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.bindFragmentAt(1);
                }
                // select widget address
                if (hasWidget) {
                    selectAddressPage(widgetAddressName);
                }
                PlaceCityStore.loadLocalCitiesIfNeeded(this, locationNetwork.country_code);
            }
            else {
                markLocationUnavailable();
            }
        }
        catch (Exception ex) {
            markLocationUnavailable();
        }
    }

    /**
     * Parses the response twice, first into a JsonObject and then into LocationNetwork. Any parse
     * error returns null, and onSuccess's try blocks handle that.
     */
    private LocationNetwork parseLocationNetwork(String responseContent) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(responseContent, JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {
            }.getType();
            return gson.fromJson(jsonObject, type);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the content of fragment_container, and optionally pushes the change so that back
     * returns to the pager. commitAllowingStateLoss doesn't throw after onSaveInstanceState; the
     * change can be lost if state is later restored. Other exceptions are swallowed.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commitAllowingStateLoss();
        }
        catch (Exception ex) {

        }
    }

    private void maybeShowInterstitial() {
        if (FeatureFlags.ADS_ENABLED) {
            // Tries the ad on calls 1, 4, 7 and so on, when the counter is 0, 3, 6 before the
            // increment. The counter advances even when isLoaded() is false and nothing is shown.
            if (interstitialShowCount == 0 || interstitialShowCount % 3 == 0) {
                if (openAppAd != null && openAppAd.isLoaded()) {
                    openAppAd.show();
                    interstitialShown = true;
                }
            }
            interstitialShowCount++;
        }
    }

    @Override
    synchronized public void finishActivity() {
        handleBackPress();
    }

    /**
     * Back handling in priority order: ignore the press while the progress overlay shows, pop a
     * detail fragment and restore home, close an open drawer, then exit. For the exit, the app's
     * own prompt is used when networkFailed is set or the library doesn't show its quit dialog.
     * Otherwise the exit check polls the library until it asks to finish.
     */
    public void handleBackPress() {
        try {

            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE){
                return;
            }

            // If a fragment is on the back stack
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack is asynchronous, so the home views below are restored right away,
                // without waiting for the fragment to leave.
                getSupportFragmentManager().popBackStack();
                try {
                    dailyFragment = null;
                    hourlyDetailFragment = null;
                    hourlyFragment = null;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                // Returning from a detail screen may show openAppAd; the counter in
                // maybeShowInterstitial decides which returns do.
                maybeShowInterstitial();
                WeatherUtils.setStatusVisible(this, false);
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                setSearchBackground(false);
                setTitleText(currentTitle);
                setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_navigation_drawer));
                updateLocationIcon();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationLocked(false);
            }
            // If drawer layout is open
            else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);// Close Nav bar
            }
            // Ask user to exit app unless the library's quit prompt was shown
            else if (networkFailed || !com.tohsoft.lib.LibManager
              .showQuitDialog(this, 1, AppConfig.supportEmail, getString(R.string.app_name))) {
                // The "never show again" checkbox in showExitDialog writes EXIT_APP_SEL. Once it
                // is set, back finishes at once with no prompt.
                boolean neverAsk = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE)
                  .getBoolean("EXIT_APP_SEL", false);
                if (!neverAsk)// Ask if false
                    showExitAdOrDialog();
                else 
                    finish();
            }
            else {
                scheduleExitCheck();
            }
            // Runs after every branch except the early return, so the page and detail banners are
            // attached again.
            refreshFragments();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void scheduleExitCheck() {
        uiHandler.postDelayed(autoExitRunnable, 100);
    }

    /**
     * Also re-enables the title tap, which the title click and openMyLocation paths leave
     * clickable.
     */
    private void updateLocationIcon() {
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this)) {
            locationImageView.setEnabled(true);
            locationImageView.setVisibility(View.VISIBLE);
        }
        else {
            locationImageView.setVisibility(View.GONE);
        }
    }

    /**
     * OK and No thanks both disable future prompts through GET_PRO_APP_VERSION_DISABLE. Later only
     * closes the dialog, so checkProVersionCounter keeps counting.
     */
    public void showProVersionDialog() {
        if (proDialog != null) return;
        MaterialDialog.Builder proBuilder =
          new MaterialDialog.Builder(this).content(R.string.lbl_get_pro_version_title)
            .negativeText(getString(R.string.lbl_later))
            .positiveText(getString(R.string.lbl_ok)).onPositive((dialog, which) -> {
                SharedPreference.setBoolean(getActivityContext(),
                  "GET_PRO_APP_VERSION_DISABLE", true);
                AppIntents.openOtherApp(getActivityContext());
            }).neutralText(getString(R.string.lbl_no_thanks))
            .onNeutral((dialog, which) -> {
                SharedPreference.setBoolean(getActivityContext(), "GET_PRO_APP_VERSION_DISABLE", true);
            });
        try {
            proDialog = proBuilder.build();
            proDialog.show();
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Polls every 100 ms until the library asks to finish, then stops polling and finishes. Both
     * fields are set to null afterwards, so scheduleExitCheck must not run again after that.
     */
    private Runnable autoExitRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.tohsoft.lib.LibManager.isFinishRequested()) {
                com.tohsoft.lib.LibManager.setFinishRequested(false);
                uiHandler.removeCallbacks(autoExitRunnable);
                autoExitRunnable = null;
                uiHandler = null;
                finish();
            }
            else {
                uiHandler.postDelayed(this, 100);
            }
        }
    };

    /**
     * Builds a fresh dialog on each call and attaches the medium banner from
     * loadMediumBannerDialog. The checkbox writes EXIT_APP_SEL as soon as it changes, not when Yes
     * is pressed. Yes finishes 150 ms after dismissing, and No only cancels.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View content = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);

        RelativeLayout adsContainer = (RelativeLayout) content.findViewById(R.id.ll_ads_container_exit);
        AdHelper.attachAdView(adsContainer, AppConfig.mediumBannerDialogAd);

        CheckBox checkBox = (CheckBox) content.findViewById(R.id.cb_never_show_again);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("com.tohsoft.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE).edit();
            editor.putBoolean("EXIT_APP_SEL", isChecked);
            editor.apply();
        });

        builder.setView(content);
        builder.setPositiveButton(R.string.btn_yes, (dialog,
                                     which) -> {
            exitDialog.dismiss();
            scheduleFinish();
        });

        builder.setNegativeButton(R.string.btn_no, (dialog, which) -> {
            dialog.cancel();
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

    /**
     * The finish runs 150 ms after the exit dialog has been dismissed.
     */
    private void scheduleFinish() {
        new Handler().postDelayed(() -> finishNow(), 150);
    }

    private void finishNow() {
        finish();
    }

    /**
     * When the ad is loaded it shows it. Otherwise it starts a load, so a later tap can show it.
     */
    public void showInterstitialAd() {
        // No interstitial is made for this button; with none there is nothing to show or load.
        if (interstitialAd == null) {
            return;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            interstitialAd.loadAd(AdHelper.buildAdRequest(getActivityContext()));
        }
    }

    /**
     * Toggles the drawer and also acts as back for detail screens. Offline with an empty stored
     * list, it only shows a toast; a null list gives no toast. With fragments stacked, it pops
     * one. The count still includes that fragment, so 2 or more keeps the back arrow, and exactly
     * 1 restores the home toolbar. Otherwise it closes an open drawer or opens a closed one.
     */
    public void openNavigationDrawer() {
        try {
            boolean networkAvailable = UtilsLib.isNetworkConnect(MainActivity.this);
            if (!networkAvailable && Preference.getAddressList(getActivityContext()) != null
              && Preference.getAddressList(getActivityContext()).size() == 0) {
                Toast.makeText(getActivityContext(), R.string.network_not_found,
                  Toast.LENGTH_LONG).show();
            }
            else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                homeImageView.setBackgroundResource(backgroundResId);
                WeatherUtils.setStatusVisible(MainActivity.this, false);

                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIconDrawable(
                      getResources().getDrawable(R.drawable.ic_navigation_back));
                }
                else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setSearchBackground(false);
                    setNavigationIconDrawable(getResources().getDrawable(R.drawable.ic_navigation_drawer));
                    updateLocationIcon();
                    setTitleText(currentTitle);
                    setLocationLocked(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            }

            // If drawer layout is open
            else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);// Close Nav bar
            }
            // If drawer layout is closed
            else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Position 0 opens MyLocationActivity like the title tap, position 1 returns to page 1 (the
     * first address), and other positions are ignored.
     */
    @Override
    public void onNavigationItemSelected(int position) {
        // Nav
        switch (position) {
            case 0:// Open my location
                if (UtilsLib.isNetworkConnect(this)) {
                    Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(myLocationIntent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else {
                    showNetworkDialog();
                }
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Same as the title tap, but without the network and open-drawer checks.
     */
    public void openMyLocation() {
        Intent myLocationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(myLocationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Same effect as setLocationClickable with the opposite boolean.
     */
    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        }
        else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    /**
     * Puts an ad item at the end of the list. The first ad item found is moved there, or a new one
     * with the advertisement label is appended. Example: [Ad, Home, Paris] becomes [Home, Paris,
     * Ad], and [Home] becomes [Home, Ad]. Only the first ad item found is moved.
     */
    private void ensureAdItemInList(ArrayList<Address> addressList) {
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }

            Address itemAd = null;
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    itemAd = address;
                    addressList.remove(i);
                    break;
                }
            }

            if (itemAd != null) {
                // Put Ad Item at end of list
                addressList.add(itemAd);
            }
            else {
                // Create new
                itemAd = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(itemAd);
            }
        }
        catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * OnResultListener callback that syncs the toolbar lock icon. This activity also passes itself
     * to navigationDrawer.setStatusListener in initViews.
     */
    @Override
    public void onResult(boolean enabled, String type) {
        if (enabled) {
            lockImageView.setImageResource(R.drawable.ic_lock_on);
        }
        else {
            lockImageView.setImageResource(R.drawable.ic_lock_off);
        }
    }

    /**
     * Fills the famous-city table from the Famous_Cities asset on an IO thread when the table is
     * empty. The result is ignored on the main thread, and errors are only logged.
     */
    @SuppressLint("CheckResult")
    public void loadFamousCitiesAsync() {
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> loadFamousCities(emitter))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(result -> ignoreResult(result), ex -> logError(ex));
    }

    private void loadFamousCities(ObservableEmitter<Boolean> emitter) throws Exception {
        try {
            List<FamousCity> famousCities = ApplicationModules.getInstants().getFamousCities(this);
            if (famousCities == null || famousCities.isEmpty()) {
                String cities = WeatherUtils.readAssetFile(this, "Famous_Cities");
                PlaceCityStore.insertFamousCities(this, cities);
            }
            emitter.onNext(true);
        }
        catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }

        // After onError, the emitter is already terminated, so RxJava drops this onComplete.
        emitter.onComplete();
    }

    private static void ignoreResult(Boolean result) throws Exception {

    }

    private static void logError(Throwable ex) throws Exception {
        DebugLog.loge(ex.getMessage());
    }

    /**
     * autoStartListener hides the icon and refreshes the drawer entry when the dialog calls it
     * back.
     */
    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartUtils.showAutoStartDialog(getActivityContext(), autoStartListener);
    }

    public MaterialDialog.SingleButtonCallback autoStartListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (null != navigationDrawer) {
                navigationDrawer.updateAutoStartManagerVisibility();
            }
        }
    };

    /**
     * Needs a network and at least one real address; otherwise it shows a toast. The pager
     * position is mapped to a list index through getRealPosition, and the ad item falls back to
     * the first address. Example: with [Home, Paris, Ad] on the ad page, index 2 is last, so Home
     * is sent. The result returns under request code 888.
     */
    public void openRadar() {
        if (!UtilsLib.isNetworkConnect(getActivityContext())) {
            UtilsLib.showToast(getActivityContext(), getActivityContext().getString(R.string.network_not_found));
            return;
        }

        if (WeatherUtils.isListEmpty(addressList) || addressList.get(0).isAdView()) {
            UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_location_not_found));
            return;
        }

        int itemRealPos = pagerAdapter.getRealPosition(viewPager.getCurrentItem());
        String addrName = addressList.get(itemRealPos).getFormatted_address();
        if (itemRealPos == (addressList.size() - 1)) {
            // Last item is the ad item
            addrName = addressList.get(0).getFormatted_address();
        }

        Intent intent = new Intent(MainActivity.this, RadarActivity.class);
        intent.putExtra("ADDRESS_NAME", addrName);
        startActivityForResult(intent, 888);
    }

    /**
     * Empty ButterKnife binding. ButterKnife.bind runs before initViews, whose setOnClickListener
     * calls replace this listener, so the handlers set there are the ones that fire.
     */
    @OnClick({R.id.iv_gift_home, R.id.ll_lock_home})
    void fakeClick() {

    }
}
