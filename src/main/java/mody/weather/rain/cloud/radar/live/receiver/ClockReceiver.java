/*
 * Reacts to clock ticks and to a custom refresh action. Weather data is refreshed on background
 * threads, and the REFRESH_ONGOING_NOTIFICATION action restarts the ongoing notification service.
 */
package mody.weather.rain.cloud.radar.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class ClockReceiver extends BroadcastReceiver {

    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLog.logd("ON_TICK");
        
        // Refresh off the main thread so the receiver does not block
        new Thread(() -> refreshOnTick(context)).start();
        
        String action = intent.getAction();
        // For ACTION_TIME_TICK, which the system sends each minute, the refresh in this branch
        // runs only when WeatherUtils.isTimeToRefresh agrees.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (WeatherUtils.isTimeToRefresh(context)) {
                new Thread(() -> refreshOnTick(context)).start();
            }
        } else if (TextUtils.equals(intent.getAction(), "REFRESH_ONGOING_NOTIFICATION")) {
            // Reached for the REFRESH_ONGOING_NOTIFICATION action; TextUtils.equals accepts a null
            // action, which matches neither branch.
            OngoingNotificationService.start(context, new Intent());
        }
        
    }
    
    private static void refreshOnTick(Context context) {
        WeatherUtils.refreshWeatherData(context);
    }
    
}
