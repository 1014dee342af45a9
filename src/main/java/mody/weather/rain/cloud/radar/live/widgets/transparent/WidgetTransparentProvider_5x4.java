/*
 * Transparent 5x4 widget: date-style detailed update followed by adapter binding for list content,
 * a data-changed notice for this id, and a final push, giving three pushes per update.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WidgetTransparentProvider_5x4 extends BaseDetailedDateWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The layout goes from details to icon to header variants by first passing check, else the
        // base layout.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_5x4_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_5x4_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_5x4_hl :
               R.layout.view_widget_transparent_5x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        // Depends on super.updateWidget having set remoteViews; skipped when it is null.
        if (remoteViews != null) {
            bindRemoteAdapters(context, remoteViews, appWidgetId);
            WeatherUtils.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public int getRowCount() {
        return 4;
    }
}
