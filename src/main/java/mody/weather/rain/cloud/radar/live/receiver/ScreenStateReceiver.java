/*
 * Responds to the screen turning on and to the user unlocking. Screen-on may start the weather
 * news service. Both events run a refresh that happens only when more than a minute has passed
 * since the previous such event. The refresh reloads weather data and, below Android 8.0, restarts
 * the ongoing notification and location services when they are allowed.
 */
package mody.weather.rain.cloud.radar.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.news.GetDataNewsService;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.service.LocationService;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.util.PermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class ScreenStateReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        DebugLog.loge("action: " + action);
        if (action == null) return;
        
        if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT)) {
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                showWeatherNews(context);
            }
            
            handleUserPresent(context);
        }
    }
    
    public void showWeatherNews(final Context context) {
        DebugLog.loge("can Show Weather News: " + NewsHelper.canShowWeatherNews(context));
        
        // News starts only when NewsHelper allows it and overlay permission is granted; a failure
        // to start the service is printed and ignored.
        if (NewsHelper.canShowWeatherNews(context) && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                GetDataNewsService.start(context, new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void handleUserPresent(final Context context) {
        // The timestamp is saved on every call, before the check, so the gap is measured from the
        // previous event even when that event did not refresh. Example: screen-on at 0 s
        // refreshes, unlock at 5 s does not, and screen-on at 70 s refreshes because 65000 ms is
        // more than 60000. With no stored value, the default 0 makes the first event refresh.
        long lastScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0L);
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());
        
        if (System.currentTimeMillis() - lastScreenOn > 60000L) {
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            // Refresh weather data
            WeatherUtils.refreshWeatherData(context);
            
            // Start ongoing notification service
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                OngoingNotificationService.start(context, new Intent());
            }
            if (PermissionChecker.getInstance().hasLocationPermission(context)) {
                if (WeatherUtils.isLocationServiceAvailable(context)) {
                    //Only for android below 8.0 (Api level 26)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        context.startService(new Intent(context, LocationService.class));
                    }
                }
            }
        }
    }
    
}
