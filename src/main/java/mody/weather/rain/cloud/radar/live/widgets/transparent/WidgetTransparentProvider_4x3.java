/*
 * Transparent 4x3 widget with the detail row plus a collection view. After the detailed update it
 * binds remote adapters, signals that this widget's list data changed, and pushes the views once
 * more, so each update sends them three times.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WidgetTransparentProvider_4x3 extends BaseDetailedWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Checked in order details, icon, header; the first that fits picks the layout, otherwise
        // the base one is used.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_4x3_note8 :
                isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_4x3_s8 :
                isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_4x3_hl :
                        R.layout.view_widget_transparent_4x3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        // Runs only when views exist; the adapters are bound onto the same RemoteViews object that
        // is pushed right after.
        if (remoteViews != null) {
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public int getRowCount() {
        return 3;
    }

}
