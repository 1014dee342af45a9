/*
 * Transparent 4x1 weather widget with no detail row: it supplies its receiver class, a one-row
 * count, and a layout chosen by available height.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;

public class WidgetTransparentProvider_4x1 extends BaseWeatherWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x1.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first true check wins, going from details through icon and header down to the plain
        // layout.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_4x1_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_4x1_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_4x1_hl :
            R.layout.view_widget_transparent_4x1;
    }

    @Override
    public int getRowCount() {
        return 1;
    }
}
