/*
 * Two-row widget built on ForecastWidget, choosing among four 4x2 layouts by the inherited height
 * checks.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetProvider_4x2 extends ForecastWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x2.class;
    }


    @Override
    public int getLayoutId(Context context) {
        int layoutId;
        // Checks run in order: details, icon, header, with the plain layout last. For example,
        // room only for a header gives _hl.
        if (isHeightEnoughForDetails(context)) {
            layoutId = R.layout.view_widget_4x2_note8;
        } else if (isHeightEnoughForIcon(context)) {
            layoutId = R.layout.view_widget_4x2_s8;
        } else {
            layoutId = isHeightEnoughForHeader(context) ? R.layout.view_widget_4x2_hl : R.layout.view_widget_4x2;
        }
        return layoutId;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
