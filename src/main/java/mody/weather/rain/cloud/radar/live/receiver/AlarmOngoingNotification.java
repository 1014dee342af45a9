/*
 * Handles the alarm broadcast for the ongoing notification: when the ongoing-notification
 * preference is on it starts OngoingNotificationService, and otherwise it does nothing. Any
 * exception is logged and not thrown out of the receiver.
 */
package mody.weather.rain.cloud.radar.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;

public class AlarmOngoingNotification extends BroadcastReceiver {
    
    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            DebugLog.loge("");
            
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                OngoingNotificationService.start(context, new Intent());
            }

            
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
