/*
 * Transparent 4x4 widget: detail row from BaseDetailedWidget plus adapter-backed list content. The
 * update binds adapters after super has built the views, notifies a data change for this id, and
 * pushes again, which makes three pushes per update.
 */
package mody.weather.rain.cloud.radar.live.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class WidgetTransparentProvider_4x4 extends BaseDetailedWidget {

    @Override
    public Class getReceiverClass() {
        return WidgetTransparentProvider_4x4.class;
    }

    @Override
    public int getLayoutId(Context context) {
        // Chooses the tallest layout variant whose height check passes, falling back to the plain
        // layout.
        return isHeightEnoughForDetails(context) ? R.layout.view_widget_transparent_4x4_note8 :
                isHeightEnoughForIcon(context) ? R.layout.view_widget_transparent_4x4_s8 :
                isHeightEnoughForHeader(context) ? R.layout.view_widget_transparent_4x4_hl :
                R.layout.view_widget_transparent_4x4;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidget(context, appWidgetManager, appWidgetId);

        // Guards against missing views; binding must follow super.updateWidget, which creates
        // them.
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
