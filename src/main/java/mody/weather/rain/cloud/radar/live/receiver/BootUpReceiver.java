/*
 * Restores the app's background work after a broadcast, with each step guarded by its saved
 * setting. News is scheduled when news is enabled and overlay permission is granted, and the
 * ongoing notification is set up through both an alarm and a job. The regular notifications and
 * the lock screen service follow, and below Android 8.0 the location service. All steps share one
 * try block, so an exception in one step skips every step after it.
 */
package mody.weather.rain.cloud.radar.live.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.jobs.OngoingNotificationJob;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.service.LocationService;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;

public class BootUpReceiver extends BroadcastReceiver {
    
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.loge("BootUpReceiver");
        
        try {
            if (NewsHelper.isEnabled(context)){
                if (RuntimePermissions.checkOverlayPermission(context)) {
                    NewsHelper.scheduleNews(context);
                }
            }
            
            if (PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context)) {
                AlarmScheduler.startOngoingNotification(context);
                OngoingNotificationJob.scheduleOngoingNotification();
            }
            // KEY_NOTIFICATION is stored as a string; Boolean.parseBoolean yields true only for
            // "true" in any letter case, and false for anything else, including null.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context))) {
                AlarmScheduler.scheduleNotifications(context);
            }
            if (PreferenceHelper.isLockScreenEnable(context))
                BaseApplication.startCheckScreenStateService(context);
            
            
            //Only for android below 8.0 (Api level 26)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LocationService.class));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    
}
