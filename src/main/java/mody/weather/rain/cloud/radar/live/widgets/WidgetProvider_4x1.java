/*
 * Single-row widget built on the BaseWeatherWidget header, choosing among four 4x1 layouts by the
 * height checks it inherits.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetProvider_4x1 extends BaseWeatherWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checks run from most to least room: details, then icon, then header, with the plain
        // layout as fallback. For example, no room for details but room for an icon gives _s8.
        int layoutId;
        if (isHeightEnoughForDetails(context)) {
            layoutId = R.layout.view_widget_4x1_note8;
        } else if (isHeightEnoughForIcon(context)) {
            layoutId = R.layout.view_widget_4x1_s8;
        } else {
            layoutId = isHeightEnoughForHeader(context) ? R.layout.view_widget_4x1_hl : R.layout.view_widget_4x1;
        }
        return layoutId;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
