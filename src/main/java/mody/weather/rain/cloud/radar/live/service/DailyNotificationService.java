/*
 * Posts a daily weather notification from a job whose intent carries an HOUR_OF_DAY extra, acting
 * only in the first fifteen minutes of that hour. onHandleWork admits each date-and-hour pair once
 * through a flag kept in shared preferences, then fetchDailyWeather picks an address and shows
 * cached weather. If that data is missing or at least fifteen minutes old and the network is up,
 * it posts a request to the main thread and waits on a latch. onSuccess and onError release the
 * latch after updating the notification and stored data, so the weather, address and title fields
 * are shared between the job thread and the main thread.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Locale;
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

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService
        implements Response.ErrorListener, WeatherCallback {
    /**
     * Created with the service object; used only to move the weather request onto that thread.
     */
    private Handler handler = new Handler();
    private WeatherEntity weatherEntity;
    /**
     * Set again on every fetch, null first; onSuccess saves fresh data only when it is not null.
     */
    private Address address = new Address();
    private String formattedAddress;
    private String notificationFlag;
    /** Set for each request and counted down when it answers; the job waits for it. */
    private CountDownLatch requestDone;

    /**
     * Work is queued under job id 131, which every enqueue for this class must share; an exception
     * from enqueueing is printed and the work dropped.
     */
    public static void start(Context context, Intent intent) {
        try {
            enqueueWork(context, DailyNotificationService.class, 131, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }

        if (intent.getExtras().containsKey("HOUR_OF_DAY")) {
            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // Both values come from formatDate, so they are ASCII digits that Integer.parseInt can
            // read.
            int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
            int currentMinutes = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));

            DebugLog.loge("hour: " + hour);
            DebugLog.loge("currentHour: " + currentHour);
            DebugLog.loge("currentMinutes: " + currentMinutes);

            // The date as "dd/MM/yyyy", a space and the unpadded hour, e.g. the day's date
            // followed by " 8" for hour 8.
            notificationFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            // For hour 8, a run at 08:15 passes once, a repeat at 08:10 after it finds the stored
            // flag and stops, and a run at 08:16 fails the minute test.
            if (hour == currentHour && currentMinutes <= 15 && !SharedPreference.getString(this, "mody.weather.rain.cloud.radar.live.DAILY_NOTIFICATION_FLAG", "").equals(notificationFlag)) {
                // Storing the flag first marks the slot as handled even if no address is found or
                // the request fails.
                SharedPreference.setString(this, "mody.weather.rain.cloud.radar.live.DAILY_NOTIFICATION_FLAG", notificationFlag);
                fetchDailyWeather();
            }
        }
    }

    /**
     * Formats a millisecond time with a Joda pattern in the default time zone; the English locale
     * keeps the output the same on any device language.
     */
    private String formatDate(long time, String formatStr) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern(formatStr);
        dateTimeFormatter = dateTimeFormatter.withLocale(Locale.ENGLISH);
        return dateTimeFormatter.print(time);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Resource and string lookups in this service, such as the channel name, go through the
        // wrapped context.
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    /**
     * Notification.Builder.build, used below, needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showWeatherNotification() {
        // Any exception while building or posting is printed, and no notification appears for that
        // run.
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if (weatherEntity != null) {
                Currently currently = weatherEntity.getCurrently();
                // Celsius is the default: a conversion result of 20.4 rounds to 20 and gives "20°C
                // (" plus the summary text and ")".
                String temperature = "" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "\u00B0C (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
                // Only the string "true", in any letter case, switches to the raw value shown in
                // Fahrenheit.
                if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this))) {
                    temperature = "" + Math.round(currently.getTemperature()) + "\u00B0F (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
                }

                int resource_id = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);

                // The icon id is turned into its entry name and looked up again as a drawable of
                // this package, so the small icon comes from the app's own drawables; a name with
                // no such drawable yields 0.
                String name = getResources().getResourceEntryName(resource_id);
                int smallIconResId = getResources().getIdentifier(name, "drawable", getPackageName());

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // PendingIntent request code 0 with FLAG_CANCEL_CURRENT replaces any earlier
                // pending intent for the same MainActivity intent.
                Notification.Builder notificaion = new Notification.Builder(this)
                        .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                        .setContentTitle(formattedAddress)
                        .setContentText(temperature)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(smallIconResId);

                // Oreo Notification Channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel uses default importance; on Android O and later the builder must
                    // name this channel for the notification to show.
                    NotificationChannel channel = new NotificationChannel(
                            "weather_daily_notification",
                            getString(R.string.txt_notification),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    notificaion.setChannelId("weather_daily_notification");
                    assert notificationManager != null;
                    notificationManager.createNotificationChannel(channel);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // All notifications from this service share one group key on API 21 and later.
                    notificaion.setGroup("mody.weather.rain.cloud.radar.live.DailyNotification");
                }

                Notification notification = notificaion.build();
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                assert notificationManager != null;
                // Id 1100 makes each post replace the previous one, and fetchDailyWeather cancels
                // the same id when no address exists.
                notificationManager.notify(1100, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchDailyWeather() {
        boolean isCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // The TypeToken tells the JSON reader to rebuild the stored value as an Address.
        Type typeAddress = new TypeToken<Address>() {}.getType();
        address = null;
        if (isCurrentLocation) {
            // The current-location setting chooses between the saved current address and the first
            // saved address.
            address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", typeAddress, this);
        } else {
            if (Preference.getAddressList(this) != null && Preference.getAddressList(this).size() != 0) {
                address = Preference.getAddressList(this).get(0);
            }

        }

        if (address == null) {
            // Without an address, any shown weather notification is removed.
            NotificationManagerCompat.from(this).cancel(1100);
        }

        // Without coordinates there is nothing to show or request, and the method ends.
        if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            formattedAddress = address.getFormatted_address();
            final double lat = address.getGeometry().getLocation().getLat();
            final double lng = address.getGeometry().getLocation().getLng();
            weatherEntity = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(address));
            // Shown at once even if stale; a successful refresh replaces it under the same
            // notification id.
            showWeatherNotification();

            if (weatherEntity != null) {
                boolean isExpired = true;
                // The limit is 900000 ms: data 10 minutes old (600000 ms) is reused and the method
                // returns, while data 20 minutes old is refreshed.
                if ((System.currentTimeMillis() - weatherEntity.getUpdatedTime()) < 15 * 60 * 1000) {
                    isExpired = false;
                }
                if (!isExpired) {
                    DebugLog.loge("\nUse data in DB - Data updated: "+UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    return;
                }
            }

            if (UtilsLib.isNetworkConnect(this)) {
                // Runs the request on the main thread through the Handler created with the
                // service; onSuccess or onError receives the result, which the job waits for.
                requestDone = new CountDownLatch(1);
                handler.post(() -> requestWeather(lat, lng));
                try {
                    // Blocking keeps onHandleWork from returning, so the job stays alive until a
                    // callback releases the latch.
                    requestDone.await();
                } catch (InterruptedException e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    // Request Weather data from server
    private void requestWeather(double latitude, double longitude) {
        // Called on the main thread with this service as the callback for the NOTIFI_WEATHER
        // reply.
        WeatherRequest task = new WeatherRequest(RequestType.NOTIFI_WEATHER, this);
        task.getWeatherData(latitude, longitude, 0L);
    }

    @Override
    public void onSuccess(RequestType type, String response, String extra) {
        if (type.equals(RequestType.NOTIFI_WEATHER)) {
            // If parsing gives null, showWeatherNotification posts nothing and nothing is saved.
            weatherEntity = WeatherUtils.parseWeatherData(response);
            showWeatherNotification();
            if (weatherEntity != null) {
                // Stamped on receipt so the next fetch counts fifteen minutes from now.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                if (address != null) {
                    weatherEntity.setAddressFormatted(address.getFormatted_address());
                    // Saved under the same address id that fetchDailyWeather reads from.
                    ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(address), weatherEntity);
                }
            }
        }
        // Released for any request type, only after the notification and save are done.
        requestDone.countDown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
    @Override
    public void onError(RequestType type, int errorCode, String message) {
        // On error the notification is left as it was and the waiting job is allowed to finish.
        requestDone.countDown();
    }
}
