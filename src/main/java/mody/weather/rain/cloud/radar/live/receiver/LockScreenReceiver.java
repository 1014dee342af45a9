/*
 * Decides whether to show the lock screen by requesting audio focus on the voice call stream and
 * reacting to the focus change. If the lock screen setting is off it stops the lock screen
 * instead. A full loss, a duckable loss or a gain starts LockScreenService when saved addresses
 * exist. A transient loss checks the audio mode after 100 ms and stops the lock screen if a
 * ringtone is playing or a call is in progress. The AudioManager field set in onReceive is shared
 * with the later callbacks.
 */
package mody.weather.rain.cloud.radar.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.utility.DebugLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.service.LockScreenService;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class LockScreenReceiver extends BroadcastReceiver {
    private AudioManager audioManager;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceHelper.isLockScreenEnable(context)) {
            WeatherUtils.stopLockScreen(context);
            return;
        }
        
        final String action = intent.getAction();
        DebugLog.logd("action: " + action);
        
        // Must be assigned before requestAudioFocus and handleDeferredMode, which both read this
        // field.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        
        requestAudioFocus(context.getApplicationContext(), action);
    }
    
    private void startLockScreenService(final Context context, final String action) {
        if (context == null)
            return;
        try {
            Intent intent = new Intent(context, LockScreenService.class);
            // The service starts only when at least one saved address exists; from Android 8.0 on
            // it must be started as a foreground service.
            if (!ApplicationModules.getAddressList(context).isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(intent);
                } else {
                    context.startForegroundService(intent);
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
    
    public void requestAudioFocus(final Context context, final String action) {
        
        AudioManager.OnAudioFocusChangeListener
                afChangeListener = focusChange -> LockScreenReceiver.this.onAudioFocusChanged(context, action, focusChange);
        
        // The listener captures the context and the action, so the later focus callback can start
        // or stop the lock screen without the intent.
        audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }
    
    private void onAudioFocusChanged(final Context context, final String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // focusChange = -1
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // focusChange = -2, check the audio mode shortly afterwards
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            executor.schedule(() -> LockScreenReceiver.this.handleDeferredMode(context), 100, TimeUnit.MILLISECONDS);
            // The check still runs once; then the thread ends.
            executor.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            startLockScreenService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            startLockScreenService(context, action);
        }
    }
    
    private void handleDeferredMode(Context context) {
        // Only ringtone and in-call modes stop the lock screen; any other mode leaves it as it is.
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherUtils.stopLockScreen(context);
                break;
            default:
                break;
        }
    }
}
