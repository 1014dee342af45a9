package mody.weather.rain.cloud.radar.live.weather.listener;

import android.view.View;

/**
 * A tap (or long tap) on the row at position of a list.
 */
public interface OnItemActionListener {

    void onItemAction(View view, int position, boolean longClick);
}
