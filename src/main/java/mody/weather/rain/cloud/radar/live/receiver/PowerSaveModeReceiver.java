package mody.weather.rain.cloud.radar.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Registered by WidgetHelper for ACTION_POWER_SAVE_MODE_CHANGED. The widgets show a warning icon
 * while power saving is on, so they are redrawn on each change. Widgets may miss their updates
 * during power saving, so when it ends their weather data is refreshed as well.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || !PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) {
            return;
        }
        boolean powerSaveMode = WeatherUtils.isPowerSaveMode(context);
        DebugLog.loge("isPowerSaveMode: " + powerSaveMode);

        WeatherUtils.refreshWidgets(context);
        if (!powerSaveMode) {
            // Off the main thread, as ClockReceiver does.
            final Context appContext = context.getApplicationContext();
            new Thread(() -> WeatherUtils.refreshWeatherData(appContext)).start();
        }
    }
}
