package mody.weather.rain.cloud.radar.live.weather.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a tap coming within MIN_INTERVAL_MS of the last one it passed on,
 * so a double tap does not open the same screen twice.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 1000L;

    private long lastClickTime = -MIN_INTERVAL_MS;

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onDebouncedClick(v);
    }
}
