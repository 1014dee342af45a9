/*
 * Transparent 4x2 widget with the detail row; it gives its own receiver class, a two-row count and
 * a height-based layout.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetTransparentProvider_4x2 extends BaseDetailedWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Height checks run in order details, icon, header, and the plain layout is used when none
        // passes.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_4x2_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_4x2_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_4x2_hl :
               R.layout.view_widget_transparent_4x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

}
