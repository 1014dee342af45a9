package mody.weather.rain.cloud.radar.live.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.LockScreenPagerAdapter;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.NotificationPermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherIconMapper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.indicator.CirclePageIndicatorLockScreen;
import mody.weather.rain.cloud.radar.live.weather.indicator.LockScreenCallbacks;
import mody.weather.rain.cloud.radar.live.weather.listener.OnViewToggleListener;

/**
 * The lock screen weather: a full-screen overlay window holding the two pages of
 * LockScreenPagerAdapter (clock and unlock bar, then the details) for the first place of the list,
 * from its cached forecast, which is fetched again when older than 30 minutes. Started by
 * LockScreenReceiver (with startForegroundService from API 26), so it runs in the foreground while
 * the window is up. Sliding the unlock bar removes the window and stops the service, as does
 * opening the camera, sharing or rating from the lock screen.
 */
public class LockScreenService extends Service implements LockScreenPagerAdapter.Host,
        OnViewToggleListener, LockScreenCallbacks, WeatherCallback {
    private static final int NOTIFICATION_ID = 1202;

    private WindowManager windowManager;
    private FrameLayout lockView;
    private ViewPager viewPager;
    private LockScreenPagerAdapter pagerAdapter;
    private Address address;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pages and the settings dialog are inflated from this context.
        setTheme(R.style.AppTheme);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTIFICATION_ID,
                CheckScreenStateService.createNotification(this, R.string.msg_lock_screen_on));
        if (!PreferenceHelper.isLockScreenEnable(this) || !RuntimePermissions.checkOverlayPermission(this)) {
            unlock();
            return START_NOT_STICKY;
        }
        if (lockView == null) {
            showLockScreen();
        } else {
            // Already up, e.g. started at screen off and again at screen on: back to the clock.
            viewPager.setCurrentItem(0, false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        removeLockScreen();
        stopForeground(true);
        super.onDestroy();
    }

    private void showLockScreen() {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses.isEmpty()) {
            unlock();
            return;
        }
        address = addresses.get(0);
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(this,
                ApplicationModules.getAddressId(address));

        lockView = new FrameLayout(this);
        viewPager = new ViewPager(this);
        lockView.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        CirclePageIndicatorLockScreen indicator = new CirclePageIndicatorLockScreen(this);
        int margin = Math.round(12 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = margin;
        lockView.addView(indicator, indicatorParams);
        bindWeather(weatherEntity);
        indicator.setViewPager(viewPager);

        try {
            windowManager.addView(lockView, createLayoutParams());
        } catch (Exception e) {
            DebugLog.loge(e);
            lockView = null;
            unlock();
            return;
        }
        requestWeather(weatherEntity);
    }

    /**
     * A new adapter for the data. Replacing the adapter destroys the old pages, which unregisters
     * the old adapter from the dispatchers; its time receiver is unregistered here.
     */
    private void bindWeather(WeatherEntity weatherEntity) {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeReceiver();
        }
        int background = R.drawable.bg1;
        if (weatherEntity != null && weatherEntity.getCurrently() != null) {
            try {
                background = WeatherIconMapper.getWeatherIconBackground(weatherEntity.getCurrently().getIcon());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
        lockView.setBackgroundResource(background);
        pagerAdapter = new LockScreenPagerAdapter(this, weatherEntity, address.getFormatted_address(),
                this, this, this, new NotificationPermissionChecker(this), viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
    }

    private void requestWeather(WeatherEntity cached) {
        if (address.getGeometry() == null || address.getGeometry().getLocation() == null
                || !UtilsLib.isNetworkConnect(this)) {
            return;
        }
        new WeatherRequest(RequestType.WEATHER_REQUEST, this).getWeatherDataIfStale(
                address.getGeometry().getLocation().getLat(),
                address.getGeometry().getLocation().getLng(),
                cached == null ? 0L : cached.getUpdatedTime());
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        if (lockView == null) {
            return;
        }
        WeatherEntity weatherEntity = WeatherUtils.parseWeatherData(response);
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            return;
        }
        weatherEntity.setAddressFormatted(address.getFormatted_address());
        ApplicationModules.getInstants().saveWeatherData(this,
                ApplicationModules.getAddressId(address), weatherEntity);
        int page = viewPager.getCurrentItem();
        bindWeather(weatherEntity);
        viewPager.setCurrentItem(page, false);
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        // The cached data stays on screen.
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
    }

    private void removeLockScreen() {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterTimeReceiver();
            // Destroys the pages, which unregisters the adapter from the dispatchers.
            viewPager.setAdapter(null);
            pagerAdapter = null;
        }
        if (lockView != null) {
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            lockView = null;
        }
    }

    /**
     * The window goes and the service stops.
     */
    @Override
    public void unlock() {
        removeLockScreen();
        stopForeground(true);
        stopSelf();
    }

    /**
     * The hourly list scrolls sideways by itself, so the pager keeps its hands off this gesture.
     * The framework clears the request when the gesture ends.
     */
    @Override
    public void onChildTouch() {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The unlock bar is dragged sideways too.
     */
    @Override
    public void onUnlockBarTouch() {
        if (viewPager != null) {
            viewPager.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The settings dialog opens and closes over the window, which stays. The camera, share and rate
     * buttons open screens of their own, so the lock screen makes way for them.
     */
    @Override
    public void onViewToggled(View view, boolean opened) {
        if (!opened || view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_camera_lock) {
            openScreen(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        } else if (id == R.id.iv_share_details_lock) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)
                    + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            openScreen(Intent.createChooser(share, getString(R.string.lbl_share)));
        } else if (id == R.id.iv_rate_details_lock) {
            Intent rate = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getPackageName()));
            if (rate.resolveActivity(getPackageManager()) == null) {
                rate = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            }
            openScreen(rate);
        }
    }

    private void openScreen(Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        unlock();
    }
}
