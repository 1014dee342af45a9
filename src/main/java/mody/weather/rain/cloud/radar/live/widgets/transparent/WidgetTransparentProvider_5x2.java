/*
 * Transparent 5x2 widget combining the date-style base with the detail row; it declares its
 * receiver, two rows and a height-based layout.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetTransparentProvider_5x2 extends BaseDetailedDateWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Ordered height checks: details, then icon, then header, else the plain layout.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_5x2_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_5x2_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_5x2_hl :
               R.layout.view_widget_transparent_5x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }
}
