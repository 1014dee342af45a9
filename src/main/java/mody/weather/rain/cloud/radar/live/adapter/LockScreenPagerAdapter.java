/*
 * Builds the two pages of a lock-screen ViewPager from one WeatherEntity. Page 0 holds the clock,
 * unlock bar, current conditions and an hourly strip, and page 1 holds detailed readings with
 * hourly and daily lists. The constructor stores the data, works out the location's time offset
 * and registers for unit and time callbacks and for the system minute tick. instantiateItem then
 * inflates and binds each page. The page-0 bind stores the clock views in shared fields that
 * updateClock redraws on every tick. Buttons report to the OnViewToggleListener, and the settings
 * dialog's Done step saves preferences, schedules or cancels notifications and may switch the lock
 * screen off. Unit and format preferences are read only while a page is bound, so later changes
 * show after the page is bound again.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.NotificationPermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.Pressure;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.service.CheckScreenStateService;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.listener.OnViewToggleListener;
import mody.weather.rain.cloud.radar.live.weather.listener.Selectable;
import mody.weather.rain.cloud.radar.live.weather.event.selection.SelectionListener;
import mody.weather.rain.cloud.radar.live.weather.event.reload.ReloadListener;
import mody.weather.rain.cloud.radar.live.weather.event.lifecycle.LifecycleListener;
import mody.weather.rain.cloud.radar.live.weather.customview.UnlockBar;
import mody.weather.rain.cloud.radar.live.weather.indicator.LockScreenCallbacks;

/**
 * Serves exactly two pages, and instantiateItem returns each page's root view as its key object.
 * Besides paging, it takes part in AppConfig's unit and time listener lists through the
 * implemented interfaces.
 */
public class LockScreenPagerAdapter extends PagerAdapter implements Selectable, SelectionListener, ReloadListener, LifecycleListener {
    /**
     * Root of the most recently inflated page 0. setAddress reads it to look up the address view
     * when the holder lacks it.
     */
    View bannerView;
    /**
     * Root of the most recently inflated page 1, used the same way for the name view.
     */
    View homeView;
    /**
     * View holders for page 0 and page 1. Each stays null until instantiateItem has built that
     * page, and setAddress checks for this.
     */
    LockScreenPagerAdapter.LockScreenViews bannerViews;
    LockScreenPagerAdapter.LockScreenViews homeViews;
    private Context context;
    private OnViewToggleListener listener;
    private Host host;
    private WeatherEntity weatherEntity;
    private LockScreenCallbacks lockScreenCallbacks;
    private NotificationPermissionChecker notificationPermission;
    private ViewPager viewPager;
    /**
     * Location offset in milliseconds, passed to the hour adapters and to the sunrise and sunset
     * formatting. It stays 0 when there is no weather data or the offset text is not a number.
     */
    private int timeOffsetMillis = 0;
    private String address;

    private TextView hourText;
    private TextView amPmText;

    /**
     * The context must be a Service. It is used to inflate layouts, read preferences and register
     * the tick receiver. The registrations made here are undone in destroyItem and
     * unregisterTimeReceiver.
     */
    public LockScreenPagerAdapter(Service context, WeatherEntity weatherEntity, String address,
                                  OnViewToggleListener listener, Host host, LockScreenCallbacks lockScreenCallbacks, NotificationPermissionChecker notificationPermission, ViewPager viewPager) {
        this.context = context;
        this.weatherEntity = weatherEntity;
        this.listener = listener;
        this.host = host;
        this.lockScreenCallbacks = lockScreenCallbacks;
        this.address = address;
        AppConfig.TemperatureUnitListeners.register(this);
        AppConfig.WindSpeedUnitListeners.register(this);
        AppConfig.TimeDisplayListeners.register(this);
        this.notificationPermission = notificationPermission;
        this.viewPager = viewPager;
        // ACTION_TIME_TICK is sent by the system once a minute and only reaches receivers
        // registered in code, so it is registered here rather than in the manifest.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        if (weatherEntity != null) try {
            // The offset is read as hours and scaled to milliseconds. For example, "5.5" gives 5.5
            // × 60 × 60 × 1000 = 19,800,000 and "-3" gives -10,800,000. A value that fails to
            // parse leaves the field at 0.
            this.timeOffsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0F * 60.0F * 1000.0F);
        } catch (NumberFormatException ignore) {
        }
    }

    /**
     * Receives the minute tick registered in the constructor. It keeps delivering ticks until
     * unregisterTimeReceiver is called.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The minute tick reuses updateClock to redraw the lock screen clock.
            updateClock();
        }
    };

    /**
     * Owners call this when the lock screen goes away so the minute tick stops. Unregistering a
     * receiver that is not registered throws, and the catch only prints that, so a second call
     * does no harm.
     */
    public void unregisterTimeReceiver() {
        try {
            context.unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                assert layoutInflater != null;
                bannerView = layoutInflater.inflate(R.layout.fragment_lock_screen_banner, null);
                // Pages are added at fixed indexes that match their positions.
                container.addView(bannerView, 0);
                bannerViews = new LockScreenPagerAdapter.LockScreenViews();
                bindHomeView(bannerView, bannerViews);
                return bannerView;
            case 1:
                assert layoutInflater != null;
                homeView = layoutInflater.inflate(R.layout.fragment_lock_screen_home, null);
                container.addView(homeView, 1);
                homeViews = new LockScreenPagerAdapter.LockScreenViews();
                bindDetailsView(homeView, homeViews);
                return homeView;

            default:
                // Unreachable in normal paging, because getCount limits positions to 0 and 1.
                return null;
        }
    }

    /**
     * Stores the address for pages bound later and writes it into any page already bound. The
     * page-0 address view is found lazily if the holder has no reference yet, and any failure is
     * only logged.
     */
    public void setAddress(String address) {
        this.address = address;
        try {
            DebugLog.loge(address);
            if (bannerViews != null) {
                if (bannerViews.addressText == null) {
                    bannerViews.addressText = bannerView.findViewById(R.id.tv_address_lock);
                }
                bannerViews.addressText.setText(address);
            }
            if (homeViews != null) {
                if (homeViews.nameText == null) {
                    homeViews.nameText = homeView.findViewById(R.id.tv_name_lock);
                }
                homeViews.nameText.setText(address);
            }
        } catch (Exception ignore) {
            DebugLog.loge(ignore);
        }
    }

    @SuppressLint({"DefaultLocale", "ClickableViewAccessibility"})
    private void bindDetailsView(View parent, final LockScreenPagerAdapter.LockScreenViews views) {
        if (weatherEntity != null) {
            int resIdweat = WeatherUtils.getWeatherIcon(weatherEntity.getCurrently().getIcon());

            // A summary containing "Humid" (case-sensitive) replaces the mapped icon with the humid
            // icon.
            if (weatherEntity.getCurrently().getSummary().contains("Humid")) {
                resIdweat = R.drawable.ic_humidity_new;
            }

            // Both settings are stored as strings. Only "true", in any letter case, turns on
            // Fahrenheit or the 12-hour clock, and a missing or other value gives Celsius and
            // 24-hour times.
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean isClock12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.adsBannerLayout = parent.findViewById(R.id.ll_ads_banner_lock_screen);
            views.nativeAdTopLayout = parent.findViewById(R.id.ll_native_adview_lock_top);
            views.nativeAdBottomLayout = parent.findViewById(R.id.ll_native_adview_lock_botton);
            views.detailsTemperatureText = parent.findViewById(R.id.tv_temperature_lock_details);
            views.detailsTemperatureUnitText = parent.findViewById(R.id.tv_type_temperature_details);
            views.detailsMaxTemperatureText = parent.findViewById(R.id.tv_temperature_max_lock_details);
            views.detailsMinTemperatureText = parent.findViewById(R.id.tv_temperature_min_lock_details);
            views.windDirectionText = parent.findViewById(R.id.tv_wind_details);
            views.detailsWindSpeedText = parent.findViewById(R.id.tv_wind_speed_details);
            views.detailsSummaryText = parent.findViewById(R.id.tv_summary_details);
            views.precipTypeImage = parent.findViewById(R.id.iv_precip_type_lock_details);
            views.dayRecycler = parent.findViewById(R.id.rv_day_lock_details);
            views.detailsHourRecycler = parent.findViewById(R.id.rv_hour_lock_details);
            views.nameText = parent.findViewById(R.id.tv_name_lock);
            views.humidityText = parent.findViewById(R.id.tvHumidity);
            views.precipitationText = parent.findViewById(R.id.tvPrecipitation);
            views.feelsLikeText = parent.findViewById(R.id.tvWillHome);
            views.sunriseText = parent.findViewById(R.id.tvSunrise);
            views.dewPointText = parent.findViewById(R.id.tvDewPoint);
            views.cloudCoverText = parent.findViewById(R.id.tvCloudCover);
            views.pressureText = parent.findViewById(R.id.tvPressure);
            views.sunsetText = parent.findViewById(R.id.tvSunset);
            views.chanceOfRainText = parent.findViewById(R.id.tv_chance_of_rain);
            views.uvIndexText = parent.findViewById(R.id.tv_uv_index);
            views.moonPhaseText = parent.findViewById(R.id.tv_moon_phases);
            views.moonPhaseImage = parent.findViewById(R.id.iv_moon_phases);
            views.weatherImage = parent.findViewById(R.id.ivWeatherHome);
            views.shareButton = parent.findViewById(R.id.iv_share_details_lock);
            views.rateButton = parent.findViewById(R.id.iv_rate_details_lock);

            Currently currently = weatherEntity.getCurrently();
            ArrayList<DataDay> days = weatherEntity.getDaily().getData();
            ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
            DataDay dataDay = weatherEntity.getDaily().getData().get(0);
            String timeZone = weatherEntity.getTimezone();

            views.nameText.setText(address);
            views.nameText.setSelected(true);

            // Share and rate only report the tapped view to the OnViewToggleListener, which
            // decides what happens next.
            views.shareButton.setOnClickListener(view -> onShareClick(view));

            views.rateButton.setOnClickListener(view -> onRateClick(view));

            // Fractions become rounded percentages. For example, a cloud cover of 0.73 shows as
            // "73 %", and humidity is handled the same way.
            views.cloudCoverText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getCloudCover() * 100.0))));
            views.precipTypeImage.setImageResource(resIdweat);
            views.weatherImage.setImageResource(resIdweat);
            views.humidityText.setText(String.format("%s %%", String.valueOf(Math.round(currently.getHumidity() * 100.0))));
            views.detailsSummaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
            views.windDirectionText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            views.uvIndexText.setText(WeatherUtils.getUvIndexText(context, currently.getUvIndex()));
            // The moon phase comes as text and is parsed to a double for both the name and the
            // icon. Text that is not a number throws here.
            views.moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            views.moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
            // Builds the chance-of-rain label as the precipitation type in parentheses, a space,
            // then the probability as a whole percent, for example "(Rain) 50%" for a probability
            // of "0.5". A null probability counts as "0". An unparsable one appends "0" after the
            // space that was already added.
            StringBuilder _builder = new StringBuilder();
            _builder.append("(");
            _builder.append(WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()));
            _builder.append(")");
            try {
                _builder.append(" ");
                _builder.append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100.0F));
            } catch (NumberFormatException e) {
                _builder.append("0");
            }
            _builder.append("%");
            views.chanceOfRainText.setText(_builder.toString().trim());

            // Sunrise and sunset arrive in epoch seconds, so they are multiplied by 1000 to get
            // milliseconds. They are formatted with the location offset from the constructor,
            // using "HH:mm" for the 24-hour clock or "hh:mm a" for the 12-hour clock.
            if (!isClock12Hour) {
                views.sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime()
                        * 1000L, timeOffsetMillis, "HH:mm"));
                views.sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime()
                        * 1000L, timeOffsetMillis, "HH:mm"));
            } else {
                views.sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime()
                        * 1000L, timeOffsetMillis, "hh:mm a"));
                views.sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime()
                        * 1000L, timeOffsetMillis, "hh:mm a"));
            }
            // The pressure unit defaults to mbar. mmHg and inHg are converted through
            // WeatherUtils, while hPa and every other value show the raw reading rounded, and only
            // the unit label differs. The preference is read again for each comparison.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                views.pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // Shows up to six decimals and at least one integer digit, with no trailing zeros. For
            // example, 0.0125 prints as "0.0125" and 2.0 prints as "2".
            DecimalFormat f = new DecimalFormat("#0.######");
            views.detailsWindSpeedText.setText(WeatherUtils.formatWindSpeed(context,  currently.getWindSpeed()));
            // The raw intensity is treated as inches. The mm setting, which is also the default,
            // converts it, and any other setting prints it with the inch label.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                views.precipitationText.setText(String.valueOf(f.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                views.precipitationText.setText(String.format("%s %s", String.valueOf(f.format(currently.getPrecipIntensity())), context.getString(R.string.unit_in)));
            }
            // The raw readings are Fahrenheit; for Celsius every reading is converted and gets "c".
            if (isFahrenheit) {
                views.feelsLikeText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
                views.detailsTemperatureUnitText.setText("f");
                views.detailsTemperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
                views.detailsMinTemperatureText.setText(String.format("%d", Math.round(dataDay.getTemperatureMin())));
                views.detailsMaxTemperatureText.setText(String.format("%d", Math.round(dataDay.getTemperatureMax())));
                views.dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
            } else {
                views.feelsLikeText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
                views.detailsTemperatureUnitText.setText("c");
                // A rounded Celsius value from 1 to 9 gets a leading zero, so 5 shows as "05".
                // Zero, negative values and values of 10 or more show unpadded. The single &
                // evaluates both comparisons, and the outcome is the same as with &&.
                if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10L
                        & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0L) {
                    views.detailsTemperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                } else {
                    views.detailsTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
                }
                views.detailsMinTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                views.detailsMaxTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                views.dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
            }

            // The hourly strip gets the same offset and unit and clock flags as the rest of the
            // page, and the adapter is passed as its final argument.
            HourAdapter hourAdapter = new HourAdapter(context, hours, timeOffsetMillis,
                    isFahrenheit, isClock12Hour, null, LockScreenPagerAdapter.this);
            RecyclerView.LayoutManager layoutManager
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            views.detailsHourRecycler.setLayoutManager(layoutManager);
            views.detailsHourRecycler.setItemAnimator(new DefaultItemAnimator());
            views.detailsHourRecycler.setAdapter(hourAdapter);
            hourAdapter.notifyDataSetChanged();

            DayAdapter dayAdapter = new DayAdapter(context, days, timeZone,
                    isFahrenheit, null, null);
            RecyclerView.LayoutManager layoutManager1
                    = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            views.dayRecycler.setLayoutManager(layoutManager1);
            views.dayRecycler.setItemAnimator(new DefaultItemAnimator());
            // Nested scrolling is turned off so the daily list scrolls together with its parent
            // instead of on its own. On API 23 and above it also gets a minimum height of 600
            // pixels.
            views.dayRecycler.setNestedScrollingEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                views.dayRecycler.setMinimumHeight(600);
            }
            views.dayRecycler.setAdapter(dayAdapter);
            dayAdapter.notifyDataSetChanged();
            // Touches on the hourly strip go through onHourTouch, so the lock screen hears about
            // them before the list scrolls.
            views.detailsHourRecycler.setOnTouchListener((view, motionEvent)
                    -> onHourTouch(views, view, motionEvent));
        }
    }

    private void onShareClick(View it) {
        // Passing true marks the view as toggled on for the listener, and the rate handler below
        // does the same.
        listener.onViewToggled(it, true);
    }

    private void onRateClick(View it) {
        listener.onViewToggled(it, true);
    }

    /**
     * Tells the lock-screen callbacks that a child view is being touched, then hands the event to
     * the list itself. The returned value tells the framework whether the list consumed it.
     */
    private boolean onHourTouch(LockScreenPagerAdapter.LockScreenViews views,
                                View view, MotionEvent motionEvent) {
        if (lockScreenCallbacks != null) {
            lockScreenCallbacks.onChildTouch();
        }
        return views.detailsHourRecycler.onTouchEvent(motionEvent);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindHomeView(View parent, final LockScreenPagerAdapter.LockScreenViews views) {
        try {
            boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
            boolean isClock12Hour = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
            views.nativeAdLeftLayout = parent.findViewById(R.id.ll_native_lock_left);
            views.summaryText = parent.findViewById(R.id.tv_summary_lock);
            views.temperatureUnitText = parent.findViewById(R.id.tv_type_temperate_lock);
            views.timeHourText = parent.findViewById(R.id.tv_time_hour_lock);
            views.timeTypeText = parent.findViewById(R.id.tv_type_time_lock_home);
            views.dayText = parent.findViewById(R.id.tv_time_day_lock);
            views.temperatureText = parent.findViewById(R.id.tv_temperature_lock);
            views.maxTemperatureText = parent.findViewById(R.id.tv_temperature_max_lock);
            views.minTemperatureText = parent.findViewById(R.id.tv_temperature_min_lock);
            views.windSpeedText = parent.findViewById(R.id.tv_wind_speed);
            views.weatherThumbnail = parent.findViewById(R.id.iv_thumbnail_weather);
            views.hourRecycler = parent.findViewById(R.id.rv_hour_weather);
            views.settingsButton = parent.findViewById(R.id.iv_setting_lock);
            views.cameraButton = parent.findViewById(R.id.iv_camera_lock);
            views.addressText = parent.findViewById(R.id.tv_address_lock);
            views.unlockBar = parent.findViewById(R.id.iv_unlock);

            // Only this page sets these two fields. Until it is bound, updateClock has nothing to
            // update.
            hourText = views.timeHourText;
            amPmText = views.timeTypeText;

            // The unlock bar is reset each time the page is bound. A completed unlock goes to
            // onUnlock, and every touch on the bar is also reported through onUnlockBarTouch.
            views.unlockBar.reset();
            views.unlockBar.setOnUnlockListener(this::onUnlock);
            views.unlockBar.setOnTouchListener((view, motionEvent)
                    -> onUnlockBarTouch(view, motionEvent));
            views.settingsButton.setOnClickListener(view -> onSettingsClick(views,view));

            views.cameraButton.setOnClickListener(view -> {
                onCameraClick(view);
            });
            views.hourRecycler.setOnTouchListener((view, motionEvent)
                    -> onHourWeatherTouch(views, view, motionEvent));
            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                // Index 0 of the daily data supplies today's high and low and must exist.
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);

                int resIdweat = WeatherUtils.getWeatherIcon(currently.getIcon());

                // Applies the same "Humid" icon override as the details page.
                if (currently.getSummary().contains("Humid")) {
                    resIdweat = R.drawable.ic_humidity_new;
                }

                views.unlockBar.setContentDescription("Gif");

                views.addressText.setText(address);
                // The day label uses the device's current time, not the forecast's time.
                views.dayText.setText(WeatherUtils.getDayText(context, System.currentTimeMillis()));
                views.summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
                views.weatherThumbnail.setImageResource(resIdweat);
                // Draws the clock right away instead of waiting up to a minute for the first tick.
                // Without weather data the clock stays blank until the first tick arrives.
                updateClock();
                views.windSpeedText.setText(WeatherUtils.formatWindSpeed(context, currently.getWindSpeed()));
                if (isFahrenheit) {
                    views.temperatureText.setText("" + Math.round(currently.getTemperature()));
                    views.maxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    views.minTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                    views.temperatureUnitText.setText("f");
                } else {
                    views.temperatureUnitText.setText("c");
                    // Applies the same leading-zero rule as the details page, so a rounded Celsius
                    // value from 1 to 9 shows as "05" through "09".
                    if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10L
                            & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0L) {
                        views.temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    } else {
                        views.temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                    }
                    views.maxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                    views.minTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                }

                ArrayList<DataHour> hours = weatherEntity.getHourly().getData();
                HourAdapter hourAdapter = new HourAdapter(context, hours, timeOffsetMillis,
                        isFahrenheit, isClock12Hour, null, LockScreenPagerAdapter.this);
                RecyclerView.LayoutManager layoutManager
                        = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                views.hourRecycler.setLayoutManager(layoutManager);
                views.hourRecycler.setItemAnimator(new DefaultItemAnimator());
                views.hourRecycler.setAdapter(hourAdapter);
                hourAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Forwards a completed swipe on the unlock bar to the lock-screen callbacks, if any were
     * given.
     */
    private void onUnlock() {
        if (lockScreenCallbacks != null) {
            lockScreenCallbacks.unlock();
        }
    }

    /**
     * Returning false leaves the touch with the unlock bar, so its own drag handling still runs
     * after the callbacks have been told about it.
     */
    private boolean onUnlockBarTouch(View it, MotionEvent motionEvent) {
        lockScreenCallbacks.onUnlockBarTouch();
        return false;
    }

    /**
     * Reports the settings button as toggled on, then opens the settings dialog bound to this
     * page's holder.
     */
    private void onSettingsClick(LockScreenPagerAdapter.LockScreenViews view, View itView) {
        listener.onViewToggled(itView, true);
        showSettingsDialog(view, itView);
    }

    private void onCameraClick(View it) {
        listener.onViewToggled(it, true);
    }

    /**
     * Works the same way as onHourTouch, but for the hourly strip on page 0.
     */
    private boolean onHourWeatherTouch(LockScreenPagerAdapter.LockScreenViews views,
                                       View view, MotionEvent motionEvent) {
        if (lockScreenCallbacks != null) {
            lockScreenCallbacks.onChildTouch();
        }
        return views.hourRecycler.onTouchEvent(motionEvent);
    }

    /**
     * The dialog is created once for each page holder and reused on later opens. Its toggles are
     * refreshed from preferences every time it is shown, so they reflect the saved state, not
     * earlier edits that were not saved.
     */
    private void showSettingsDialog(LockScreenPagerAdapter.LockScreenViews views, View itView) {
        if (views.settingsDialog == null) {
            views.settingsDialog = new Dialog(context);
            views.settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            assert layoutInflater != null;
            // Because the context is a Service and has no activity window, the dialog needs an
            // overlay window type. That is TYPE_APPLICATION_OVERLAY from Android O onward and
            // TYPE_SYSTEM_ALERT before it.
            @SuppressLint("InflateParams") View view = layoutInflater
                    .inflate(R.layout.dialog_lock_screen_settings, null);
            // Android requires requestFeature to be called before the content view is set, so this
            // call must stay ahead of setContentView.
            views.settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                views.settingsDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            views.settingsDialog.setContentView(view);
            views.settingsDialog.setCancelable(true);
            // Sizes the dialog's layout through WeatherUtils, with the arguments 90 and -1.
            WeatherUtils.setDialogLayout(context, view, 90, -1);
        }

        ToggleButton toggleButton = views.settingsDialog.findViewById(R.id.tg_lock_screen_menu);
        ToggleButton toggleButtonNotifi = views.settingsDialog.findViewById(R.id.tg_notifi_screen_menu);
        TextView tvDone = views.settingsDialog.findViewById(R.id.tvDoneLock);
        // The notification setting is stored as a string and read with parseBoolean, while the
        // lock-screen setting is a real boolean preference.
        toggleButtonNotifi.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context)));
        toggleButton.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
        // When notifications are blocked at system level, the notification toggle is shown but
        // cannot be changed.
        if (notificationPermission.areNotificationsEnabled()) {
            toggleButtonNotifi.setClickable(true);
        } else {
            toggleButtonNotifi.setClickable(false);
        }
        // The Done listener is replaced on every show, so it always works with the toggles found
        // in this call.
        tvDone.setOnClickListener(itTvDone
                -> onSettingsDone(views, toggleButtonNotifi, toggleButton, itTvDone));
        views.settingsDialog.show();
    }

    /**
     * Applies the dialog's choices in a fixed order. It first reports the settings view as toggled
     * off, dismisses the dialog and sends the app's unlock broadcast. Then it saves the
     * notification choice and switches the lock screen off if that was requested.
     */
    private void onSettingsDone(LockScreenPagerAdapter.LockScreenViews view,
                                ToggleButton toggleButtonNotifi,
                                ToggleButton toggleButton,
                                View itTvDone) {
        listener.onViewToggled(itTvDone, false);
        view.settingsDialog.dismiss();
        sendUnlockBroadcast();

        // The notification choice is saved only while notifications are enabled. A checked toggle
        // schedules the alarms and stores "true", and an unchecked one cancels them and stores
        // "false". When notifications are disabled, a toast is shown and the toggle is ignored.
        if (notificationPermission.areNotificationsEnabled()) {
            if (toggleButtonNotifi.isChecked()) {
                AlarmScheduler.scheduleNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "true", context);
            } else {
                AlarmScheduler.cancelScheduledNotifications(context);
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", "false", context);
            }
        } else {
            Toast.makeText(context, R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

        // Only switching the lock screen off is handled: it saves false, stops the screen-state
        // service (unless the news needs it) and unlocks. A checked toggle saves nothing here.
        if (!toggleButton.isChecked()) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN",
                    false, context);
            stopCheckService();
            lockScreenCallbacks.unlock();
        }
    }

    /**
     * The screen-state service is stopped only while the news feature is off, because that feature
     * still needs it running.
     */
    private void stopCheckService() {
        if (!NewsHelper.isEnabled(context)) {
            context.stopService(new Intent(context, CheckScreenStateService.class));
        }
    }

    /**
     * Sends an implicit broadcast with the app's own unlock action string. Receivers registered
     * for that action handle it.
     */
    private void sendUnlockBroadcast() {
        context.sendBroadcast(new Intent("mody.weather.rain.cloud.radar.live.unlock"));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
        AppConfig.TemperatureUnitListeners.unregister(this);
        AppConfig.WindSpeedUnitListeners.unregister(this);
        AppConfig.TimeDisplayListeners.unregister(this);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public void onTimeFormatChanged() {
        // Unused.
    }

    @Override
    public void updateClock() {
        if (hourText != null && amPmText != null) {
            try {
                if(!Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context))) {
                    hourText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
                    amPmText.setText("");
                }
                else {
                    String timeString = UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm");
                    String amPmString = UtilsLib.getDateTime(System.currentTimeMillis(), "a");
                    hourText.setText(timeString);
                    amPmText.setText(amPmString);
                }
            } catch (Exception ignore) {
                DebugLog.loge(ignore);
            }
        }
    }

    @Override
    public void onDateFormatChanged() {
        // Unused.
    }

    /**
     * Declares no methods, so an instance only serves as a value passed into the constructor.
     */
    public interface Host {
    }

    /**
     * Holds view references for one page. A page-0 holder fills only the fields that bindHomeView
     * looks up, and a page-1 holder fills only those that bindDetailsView looks up, so the rest
     * stay null.
     */
    private class LockScreenViews {

        TextView temperatureUnitText;

        TextView temperatureText;

        UnlockBar unlockBar;

        TextView nameText;

        TextView timeHourText;

        TextView timeTypeText;

        TextView dayText;

        TextView maxTemperatureText;

        TextView minTemperatureText;

        TextView windSpeedText;

        TextView addressText;

        TextView summaryText;

        ImageView weatherThumbnail;

        ImageView settingsButton;

        ImageView cameraButton;

        RecyclerView hourRecycler;

        LinearLayout nativeAdLeftLayout;

        TextView detailsTemperatureText;

        TextView detailsTemperatureUnitText;

        TextView detailsMaxTemperatureText;

        TextView detailsMinTemperatureText;

        TextView detailsWindSpeedText;

        TextView windDirectionText;

        TextView detailsSummaryText;

        TextView humidityText;

        TextView precipitationText;

        TextView feelsLikeText;

        TextView sunriseText;

        TextView dewPointText;

        TextView cloudCoverText;

        TextView pressureText;

        TextView sunsetText;

        TextView chanceOfRainText;

        TextView moonPhaseText;

        TextView uvIndexText;

        ImageView moonPhaseImage;

        ImageView precipTypeImage;

        ImageView weatherImage;

        ImageView shareButton;

        ImageView rateButton;

        RecyclerView detailsHourRecycler;

        RecyclerView dayRecycler;

        LinearLayout nativeAdTopLayout;

        LinearLayout nativeAdBottomLayout;

        /**
         * Created the first time settings are opened from this page's holder, then reused for
         * every later open.
         */
        private Dialog settingsDialog;

        LinearLayout adsBannerLayout;
    }
}
