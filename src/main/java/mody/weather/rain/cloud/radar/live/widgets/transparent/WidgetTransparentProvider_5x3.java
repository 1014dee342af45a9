/*
 * Transparent 5x3 widget with date, detail row and a collection view. After BaseDetailedDateWidget
 * finishes, it binds remote adapters, notifies that this widget's data changed, and sends the
 * views again, three pushes in total per update.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WidgetTransparentProvider_5x3 extends BaseDetailedDateWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_5x3.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // The first height check that passes picks the variant; the plain layout is the fallback.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_5x3_note8 :
               isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_5x3_s8 :
               isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_5x3_hl :
               R.layout.view_widget_transparent_5x3;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        // Only when views were built; adapters go onto the same object that is then pushed.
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
