/*
 * Single-row widget built on CurrentWeatherWidget, so it shows today's high and low; it chooses
 * among four 5x1 layouts by the inherited height checks.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetProvider_5x1 extends CurrentWeatherWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetProvider_5x1.class;
    }


    @Override
    public int getLayoutId(Context context) {
        int layoutId;
        // Checks run in order: details, icon, header, with the plain layout last. For example,
        // room for details gives _note8 regardless of the later checks.
        if (isHeightEnoughForDetails(context)) {
            layoutId = R.layout.view_widget_5x1_note8;
        } else if (isHeightEnoughForIcon(context)) {
            layoutId = R.layout.view_widget_5x1_s8;
        } else {
            layoutId = isHeightEnoughForHeader(context) ? R.layout.view_widget_5x1_hl : R.layout.view_widget_5x1;
        }
        return layoutId;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

}
