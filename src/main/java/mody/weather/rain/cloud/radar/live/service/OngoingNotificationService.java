/*
 * Keeps an ongoing notification up to date with the current temperature, summary and weather icon
 * for the first saved address. Each enqueued job runs loadWeather, which shows any cached weather
 * at once and, when that data is missing or 15 minutes old or more, posts a network request to the
 * handler. The worker thread then spins in onHandleWork until the volatile refreshing flag is
 * cleared by finishRefresh, onSuccess or the delayed error reset. The fields address,
 * formattedAddress, weatherData and refreshing are shared between the worker thread and the
 * handler's thread. updateNotification reads them to render the custom layout, and refreshing also
 * switches the refresh button for its animation.
 */
package mody.weather.rain.cloud.radar.live.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.activities.SettingActivity;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.receiver.ClockReceiver;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, WeatherCallback {
    private static final String REFRESH_ONGOING_NOTIFICATION = "REFRESH_ONGOING_NOTIFICATION";
    /**
     * The same id is used by every notify and cancel call, so each render replaces the earlier
     * notification in place.
     */
    public static final int ONGOING_NOTIFICATION_ID               = 1122;
    /**
     * Written by callbacks running on the handler's thread and read by the worker thread's spin
     * loop, so it must be volatile for the loop to see the change.
     */
    private volatile boolean refreshing = false;
    private Address  address;
    private String              formattedAddress;
    private WeatherEntity   weatherData;
    private Handler handler;

    public static void start(Context context, Intent intent) {
        // JobIntentService requires one fixed job id per service class; each call enqueues another
        // run of onHandleWork.
        enqueueWork(context, OngoingNotificationService.class, 121, intent);
    }

    public OngoingNotificationService() {
        address = new Address();
        // The no-argument Handler binds to the Looper of the thread that constructs the service,
        // so posted work and network callbacks run there rather than on the job's worker thread.
        handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.loge("");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        loadWeather();
        // Keep the job alive until the refresh has finished
        while (refreshing) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("OngoingNotificationService onDestroy");
    }

    public void loadWeather() {
        try {
            // Cleared first so that an empty or null list leaves no address from a previous run.
            address = null;
            List<Address> addresses = ApplicationModules.getAddressList(this);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
            if (address == null) {
                // With no saved address the notification is removed and refreshing stays false, so
                // onHandleWork returns at once.
                NotificationManagerCompat.from(this).cancel(ONGOING_NOTIFICATION_ID);
                return;
            }
            if (address.getGeometry() == null || address.getGeometry().getLocation() == null) {
                // Missing coordinates end the run without touching the notification; refreshing is
                // still false here.
                return;
            }
            formattedAddress = address.getFormatted_address();
            double lat = address.getGeometry().getLocation().getLat();
            double lng = address.getGeometry().getLocation().getLng();
            String addressId = ApplicationModules.getAddressId(address);
            weatherData = ApplicationModules.getInstants().getWeatherData(this, addressId);
            // Set before the first render so that the notification shows the refresh animation
            // while data loads.
            refreshing = true;
            if (weatherData != null) {
                updateNotification();
                // 900000 ms is 15 minutes. Data updated 10 minutes ago is kept, and finishRefresh
                // runs 1500 ms later. Data updated 20 minutes ago falls through to a network
                // request while the old values stay on screen.
                if (System.currentTimeMillis() - weatherData.getUpdatedTime() < 900000L) {
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherData.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    handler.postDelayed(this::finishRefresh, 1500);
                    return;
                }
            } else {
                // With no cached data the notification shows the "--" placeholder and the spinner
                // until the request answers.
                updateNotification();
            }
            // The result arrives in onSuccess, onError or onErrorResponse(), and each one clears refreshing.
            handler.post(() -> requestWeather(lat, lng));
        } catch (Exception exception) {
             exception.printStackTrace();
             // Clearing the flag here lets the spin loop in onHandleWork exit after any failure.
             refreshing = false;
             updateNotification();
             stopSelf();
        }
    }

    private void finishRefresh() {
        // Cleared before rendering so the static refresh button replaces the animation.
        refreshing = false;
        updateNotification();
        stopSelf();
    }

    private void requestWeather(double lat, double lon) {
        new WeatherRequest(RequestType.NOTIFI_TEMP_WEATHER, this).getWeatherData(lat, lon, -1L);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void updateNotification() {
        try {
            // Turning the setting off removes any posted notification instead of building one.
            if (!WeatherUtils.isOngoingNotificationEnabled(this)) {
                NotificationManagerCompat.from(this).cancel(ONGOING_NOTIFICATION_ID);
            } else {
                // The wrapped context is used only for the unit check and the summary text. The
                // builder, layout and intents use the service itself.
                Context context = ContextUtils.wrapContext(this);
                Notification.Builder mBuilder = new Notification.Builder(this);
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
                String time = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
                // The 12-hour preference is stored as a string, so anything other than "true"
                // (ignoring case) selects the 24-hour time.
                remoteViews.setTextViewText(R.id.tv_time_system, isTwelveHourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : time);
                remoteViews.setTextViewText(R.id.tv_address_name, formattedAddress);
                int temperature;
                if (weatherData != null) {
                    String temp;
                    Currently currently = weatherData.getCurrently();
                    // The stored temperature is treated as Fahrenheit and converted only for
                    // Celsius. For example, 68.4 shows as 68°F, or as about 20.2 rounded to 20°C.
                    if (WeatherUtils.isFahrenheit(context)) {
                        temperature = (int) Math.round(currently.getTemperature());
                        temp = temperature + "\u00b0F (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                    } else {
                        temperature = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
                        temp = temperature + "\u00b0C (" + WeatherUtils.getSummaryText(currently.getSummary(), context) + ")";
                    }
                    // The small icon is a drawable named after the clamped temperature ("ft" prefix for negatives)
                    String iconName;
                    // Worked cases: -5 gives "ft5", -140 is clamped to "ft130", 0 gives "f0" and
                    // 105 is clamped to "f99".
                    if (temperature <= -1) {
                        if (temperature <= -130) {
                            temperature = -130;
                        }
                        iconName = "ft" + Math.abs(temperature);
                    } else {
                        if (temperature > 99) {
                            temperature = 99;
                        }
                        iconName = "f" + Math.abs(temperature);
                    }
                    // getIdentifier returns 0 when no such drawable exists; the method then
                    // returns without posting, so the previous notification stays as it was.
                    int smallIcon = getResources().getIdentifier(iconName, "drawable", "mody.weather.rain.cloud.radar.live");
                    if (smallIcon == 0) {
                        return;
                    }
                    int largeIcon = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);
                    mBuilder.setSmallIcon(smallIcon);
                    remoteViews.setTextViewText(R.id.tv_temperature, temp);
                    remoteViews.setImageViewResource(R.id.iv_large_weather, largeIcon);
                } else {
                    remoteViews.setTextViewText(R.id.tv_temperature, "--");
                    remoteViews.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_twf_na);
                    // Looks up ic_twf_na again by its entry name in the wrapped context's package
                    // to get the small-icon id.
                    mBuilder.setSmallIcon(context.getResources().getIdentifier(context.getResources().getResourceEntryName( R.drawable.ic_twf_na), "drawable", context.getPackageName()));
                }
                Intent settingsIntent = new Intent(this, SettingActivity.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tapping the notification body opens SettingActivity; FLAG_UPDATE_CURRENT makes a
                // matching existing PendingIntent take this intent's extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 134217728, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pendingIntent);
                Intent refreshIntent = new Intent(this, ClockReceiver.class);
                refreshIntent.setAction(REFRESH_ONGOING_NOTIFICATION);
                // The refresh button sends a broadcast with the REFRESH_ONGOING_NOTIFICATION
                // action to ClockReceiver, rather than calling this service directly.
                remoteViews.setOnClickPendingIntent(R.id.iv_refresh_notification, PendingIntent.getBroadcast(this, 134217728, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                mBuilder.setAutoCancel(true);
                mBuilder.setContent(remoteViews);
                mBuilder.setOngoing(true);
                // While a refresh is in progress, the animation view takes the refresh button's
                // place; both views keep their space because INVISIBLE is used rather than GONE.
                if (refreshing) {
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
                }
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                assert mNotificationManager != null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating the channel on every render is harmless: re-creating an existing
                    // channel id keeps the user's settings and only updates its name and
                    // description.
                    NotificationChannel notificationChannel = new NotificationChannel("weather_forecast_ongoing_notification", "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.enableVibration(false);
                    notificationChannel.enableLights(false);
                    notificationChannel.setSound(null, null);
                    mBuilder.setChannelId("weather_forecast_ongoing_notification");
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setGroup("mody.weather.rain.cloud.radar.live.OngoingNotification");
                }
                // Built after the channel and group are set so that both apply
                Notification notification = mBuilder.build();
                notification.flags = Notification.FLAG_NO_CLEAR;
                // Posting with the fixed id updates the existing notification rather than adding a
                // new one.
                mNotificationManager.notify(ONGOING_NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a failed render leaves whatever notification was
            // shown before.
            DebugLog.loge(e);
        }
    }

    public boolean isTwelveHourFormat() {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
    }

    @Override
    public void onSuccess(RequestType requestType, String data, String extra) {
        // Cleared before parsing, so the render below already shows the refresh button and the
        // worker loop can exit.
        refreshing = false;
        if (requestType.equals(RequestType.NOTIFI_TEMP_WEATHER)) {
            // A parse result of null renders the "--" placeholder and nothing is saved.
            weatherData = WeatherUtils.parseWeatherData(data);
            updateNotification();
            if (weatherData != null) {
                // The timestamp stored with the data is what loadWeather compares against its
                // 15-minute limit on the next run.
                weatherData.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherData.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherData);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Network errors keep weatherData as it was, so the notification keeps its last values
        // once the flag is reset after one second.
        handler.postDelayed(this::resetAndUpdate, 1000);
    }

    private void resetAndUpdate() {
        refreshing = false;
        updateNotification();
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        handler.postDelayed(this::resetAndUpdate, 1000);
    }
}
