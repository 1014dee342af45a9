package mody.weather.rain.cloud.radar.live.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Four-row forecast widget: layout choice follows the inherited height checks, and after
 * ForecastWidget fills and pushes the views, remote adapters are bound and their data refreshed.
 */
public class WidgetProvider_4x4 extends ForecastWidget {


    @Override
    public Class getReceiverClass() {
        return WidgetProvider_4x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        int layoutId;
        // Checks run from most to least room: details, icon, header, then the plain 4x4 layout.
        if (isHeightEnoughForDetails(context)) {
            layoutId = R.layout.view_widget_4x4_note8;
        } else if (isHeightEnoughForIcon(context)) {
            layoutId = R.layout.view_widget_4x4_s8;
        } else {
            layoutId = isHeightEnoughForHeader(context) ? R.layout.view_widget_4x4_hl : R.layout.view_widget_4x4;
        }
        return layoutId;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Must run first: it fills and pushes views. The adapters are then bound onto that same
        // object, their data is marked changed, and the views are pushed once more.
        super.updateWidget(context, appWidgetManager, appWidgetId);

        if (views != null) {
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }


    @Override
    public int getRowCount() {
        return 4;
    }
}
