/*
 * Transparent 5x1 widget on the date-style base without a detail row: receiver class, one row, and
 * a layout picked by available height.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetTransparentProvider_5x1 extends BaseDateWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first passing check, from details down to header, selects the layout; otherwise the
        // plain one is used.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_5x1_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_5x1_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_5x1_hl :
               R.layout.view_widget_transparent_5x1;
    }


    @Override
    public int getRowCount() {
        return 1;
    }
}
