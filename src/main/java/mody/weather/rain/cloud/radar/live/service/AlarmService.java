/*
 * Posts a daily weather notification when an intent with an HOUR_OF_DAY extra arrives in the first
 * five minutes of that hour. onHandleIntent lets each date-and-hour pair through once, using a
 * flag kept in shared preferences. loadAndNotify then picks an address, shows cached weather at
 * once and, when the cache is missing or at least fifteen minutes old, posts a request to the main
 * thread and blocks the worker on a latch. The callbacks parse the reply, refresh the
 * notification, save the data and release the latch, so weatherEntity, address and
 * formattedAddress are shared by both threads.
 */
package mody.weather.rain.cloud.radar.live.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.concurrent.CountDownLatch;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

public class AlarmService extends IntentService implements Response.ErrorListener, WeatherCallback {
    /**
     * Title of the notification, taken from the chosen address before any notification is built.
     */
    private String formattedAddress;
    private Handler handler = new Handler();
    /**
     * Reset to null at the start of each load; onSuccess reads it to decide whether the fresh data
     * can be saved under an address id.
     */
    private Address address = new Address();
    /**
     * The date as "dd/MM/yyyy", a space and the unpadded hour, so hour 7 yields the day's date
     * followed by " 7".
     */
    private String notificationFlag;
    /**
     * Holds either cached or freshly parsed data; while it is null showWeatherNotification posts
     * nothing.
     */
    private WeatherEntity weatherEntity;
    /** Set for each request and counted down when it answers; the worker thread waits for it. */
    private CountDownLatch requestDone;

    public AlarmService() {
        super("AlarmService"); // Name the worker thread
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource and string lookup in this service, such as the channel name, goes through
        // the wrapped context.
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    protected void onHandleIntent(Intent intent) { // For IntentService
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // "HH" gives 0 to 23, the same 24-hour scale the extra's hour is compared against.
            int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            notificationFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // An alarm for hour 7 that fires at 07:03 passes once; a second firing at 07:04 finds
            // the stored flag and stops, and one at 07:06 fails the minute test.
            if (hour == currentHour && currentMinutes <= 5 && !SharedPreference.getString(this, "mody.weather.rain.cloud.radar.live.DAILY_NOTIFICATION_FLAG", "").equals(notificationFlag)) {
                // The flag is written before loading, so the slot counts as handled even if the
                // load finds no address or the request fails.
                SharedPreference.setString(this, "mody.weather.rain.cloud.radar.live.DAILY_NOTIFICATION_FLAG", notificationFlag);
                loadAndNotify();
            }
        }
    }

    private void showWeatherNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With no weather data the method returns without posting or cancelling anything.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // Celsius is the default: the value goes through fahrenheitToCelsius and Math.round,
            // so a conversion result of 20.4 gives "20°C (" plus the summary text and ")".
            String temperature = "" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00B0C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
            // Only the string "true", in any letter case, selects Fahrenheit; any other stored
            // value, or none, keeps Celsius.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {
                temperature = "" + Math.round(currently.getTemperature()) + "\u00B0F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
            }

            int resource_id = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
            // same MainActivity intent, so a tap always opens the app.
            NotificationCompat.Builder notificaion = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperature)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(resource_id);

            // Oreo Notification Channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create a notification channel object.
                NotificationChannel channel = new NotificationChannel(
                        "weather_daily_notification",
                        getString(R.string.txt_notification),
                        // The importance of the channel. This controls how interruptive notifications posted on this channel are.
                        NotificationManager.IMPORTANCE_HIGH);
                // On Android O and later the builder's channel id must name a created channel, or
                // the notification is not shown.
                notificaion.setChannelId("weather_daily_notification");
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = notificaion.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // The fixed id 1100 makes each new notification replace the last, and loadAndNotify
            // cancels by the same id.
            notificationManager.notify(1100, notification);
        }
    }


    private void loadAndNotify() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // The TypeToken tells the JSON reader to rebuild the stored value as an Address.
        Type typeAddress = new TypeToken<Address>() {}.getType();
        address = null;
        if (isCurrentLocation) {
            // With the current-location setting on, the saved current address is used; otherwise
            // the first entry of the saved address list, if any.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeAddress, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }

        }

        if (address == null) {
            // When no address is available, any earlier weather notification is removed.
            NotificationManagerCompat.from(this).cancel(1100);
        }

        // An address without coordinates gets neither a notification nor a request.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Cached data is shown even when stale; a successful request later replaces it under
            // the same id.
            showWeatherNotification();

            if (weatherEntity != null) {
                boolean isExpired = true;
                // 15 * 60 * 1000 is 900000 ms: data saved 10 minutes ago (600000 ms) is kept and
                // the method returns, while data 20 minutes old is refreshed.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                    isExpired = false;
                }
                if (!isExpired) {
                    DebugLog.loge("\nUse data in DB - Data updated: "+UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            if (UtilsLib.isNetworkConnect(this)) {
                // The Handler was created with the service on the main thread, so the request
                // starts there; the result comes back through onSuccess or onError, which the
                // worker waits for before the service stops.
                requestDone = new CountDownLatch(1);
                handler.post(() -> requestWeather(lat, lng));
                try {
                    // IntentService stops once onHandleIntent returns, so the worker waits here
                    // until onSuccess or onError releases the latch.
                    requestDone.await();
                } catch (InterruptedException e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    // Request Weather data from server
    private void requestWeather(double latitude, double longitude) {
        // Runs on the main thread with this service as the callback, so the reply arrives through
        // onSuccess or onError.
        WeatherRequest task = new WeatherRequest(RequestType.NOTIFI_WEATHER, this);
        task.getWeatherData(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            // A reply that fails to parse leaves weatherEntity null, so no notification is posted
            // and nothing is saved.
            weatherEntity = WeatherUtils.parseWeatherData(response);
            showWeatherNotification();
            if (weatherEntity != null) {
                // The timestamp is set on receipt, so the fifteen-minute freshness window starts
                // now.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
        // Released for every request type, after the notification and the save, so the worker
        // resumes only when both are done.
        requestDone.countDown();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
    @Override
    public void onError(RequestType type, int errorCode, String message) {
        // On error the cached notification, if any, stays as it was; releasing the latch lets the
        // service finish.
        requestDone.countDown();
    }

}
