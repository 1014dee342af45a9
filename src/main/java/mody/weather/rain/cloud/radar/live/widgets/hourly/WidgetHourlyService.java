/*
 * Hands the widget host a new HourlyWidgetFactory for each bind request, returning null if
 * constructing it throws.
 */
package mody.weather.rain.cloud.radar.live.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        try {
            return new HourlyWidgetFactory(this, intent);
        } catch (Exception ex) {
            return null;
        }
    }

}
