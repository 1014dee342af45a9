package mody.weather.rain.cloud.radar.live.weather.listener;

import android.view.View;

/**
 * A view has been opened (true) or closed (false), e.g. a dialog or a screen over the lock screen.
 */
public interface OnViewToggleListener {

    void onViewToggled(View view, boolean opened);
}
