/*
 * Builds the rows of an hourly-forecast collection widget from cached weather data for the address
 * chosen for that widget. loadItems resolves the address, reads its WeatherEntity, turns the
 * stored hour offset into milliseconds and copies a window of hours into items. getViewAt renders
 * five rows from that list, reading the unit and clock settings on each call. An id placed in
 * WidgetHelper.hourlyNextWidgetIds moves the window one page on the next onDataSetChanged. The
 * page resets to zero on a new address, past the end of the data, or when placeholders are shown.
 */
package mody.weather.rain.cloud.radar.live.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.widgets.WidgetAddressNavigator;

/**
 * Supplies five hour rows for one hourly widget. It moves to the next page of the hourly forecast
 * each time the widget is flagged in hourlyNextWidgetIds.
 */
public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private volatile int appWidgetId;
    /**
     * Rows for getViewAt, where null entries are placeholders; loadItems clears and refills this
     * same list.
     */
    private volatile List<ForecastItem> items = new ArrayList<>();
    /**
     * addressName stays empty until data loads; addressId is compared in loadItems to detect an
     * address change.
     */
    private volatile String addressName = "", addressId;
    /**
     * Index of the five-hour window; advanced by onDataSetChanged and reset by loadItems and
     * fillPlaceholders.
     */
    private int page = 0;

    private WidgetAddressNavigator locator;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Seeds the id that the first loadItems compares against the resolved address.
        addressId = WidgetHelper.getWidgetAddressId(this.context, this.appWidgetId);
        locator = new WidgetAddressNavigator();
    }

    @Override
    public void onCreate() {
        loadItems();
    }

    @Override
    public void onDataSetChanged() {

        // Consuming the flag means one request advances exactly one page.
        if (WidgetHelper.hourlyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.hourlyNextWidgetIds.remove(String.valueOf(appWidgetId));
            page++;
        }
        loadItems();

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Fixed at five rows whether items holds fewer or more; extra rows are never shown.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item);

        if (WidgetHelper.isLargeResolution(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_hourly_item_s8);
        }

        // Update a textView to the loaded data
        if (position <= items.size() - 1) { // Safely accessing the item list
            ForecastItem item = items.get(position);
            if (item != null) {
                views.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherUtils.getWeatherIcon(item.summary,
                        item.icon, true));
                // Stored degrees are Fahrenheit and only the C setting converts; temperatureMax
                // equals the hour's single temperature.
                if (!WeatherUtils.isFahrenheit(context)) {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));

                } else {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMax)));
                }
                // The time is shifted by timeOffset from the cached data, not by the device's
                // zone.
                if (WeatherUtils.is12HourFormat(context)) {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateTimeUtils.formatWithOffset(item.timeMillis, timeOffset, "hh:mm a"));
                } else {
                    views.setTextViewText(R.id.tv_day_item_widget_hourly,
                            DateTimeUtils.formatWithOffset(item.timeMillis, timeOffset, "HH:mm"));
                }
            } else {
                // Empty placeholder
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }
        // Every row carries the address name and id for its tap, even past the end of items.
        Intent intent = new Intent();
        intent.putExtra("ADDRESS_NAME", addressName);
        intent.putExtra("ADDRESS_ID", addressId);
        views.setOnClickFillInIntent(R.id.ll_item_widget_hourly, intent);
        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // A row's id is its position.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private ForecastItem toForecastItem(DataHour data) {
        ForecastItem result = new ForecastItem();
        result.icon = data.getIcon();
        result.summary = data.getSummary();
        // Source time is in seconds, so it is scaled to milliseconds.
        result.timeMillis = data.getTime() * 1000L;
        // An hour has one temperature, copied into both min and max; getViewAt shows only max.
        result.temperatureMin = data.getTemperature();
        result.temperatureMax = data.getTemperature();
        return result;
    }

    /**
     * Milliseconds added to each time for display; starts at 0 and keeps its last parsed value
     * when parsing fails.
     */
    private volatile int timeOffset = 0;

    private void loadItems() {
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = locator.selectWidgetAddress(context, position, appWidgetId);

        this.items.clear();
        List<ForecastItem> forecastItems = new ArrayList<>();

        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            // A new address restarts at page 0.
            if (!addressId.equals(newAddressId)) {
                page = 0;
            }
            addressId = newAddressId;
            WeatherEntity data = ApplicationModules.getInstants()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));
            if (data != null) {
                try {
                    // The offset is hours, possibly fractional: "5.5" gives 5.5 × 3,600,000 =
                    // 19,800,000 ms.
                    timeOffset = (int) ((Float.parseFloat(data.getOffset()) * 60 * 60 * 1000));
                } catch (NumberFormatException ex) {
                    // keep the previous offset
                }
                addressName = address.getFormatted_address();
                // Wraps an overshooting page: with 48 hours, page 10 gives 50 >= 48, so it returns
                // to page 0; an empty list always resets.
                if ((page - 1) * 5 >= data.getHourly().getData().size() ||
                        (page * 5) >= data.getHourly().getData().size()) {
                    page = 0;
                }
                int startItem = page * 5;
                int endItem = (page + 1) * 5;
                // Shifts the last window back to keep it full. With 48 hours on page 9, end 50
                // gives diff 2 and start 43, so indices 43 to 47 are added.
                if (endItem >= data.getHourly().getData().size()) {
                    int diff = endItem - data.getHourly().getData().size();
                    // A list shorter than a page starts at its first item.
                    startItem = Math.max(0, startItem - diff);
                }
                // The bound is inclusive, so page 0 adds six items, of which five are shown.
                for (int i = startItem; i <= endItem; i++) {
                    // Skips indices past the end, so a short list adds only the hours it has.
                    if (i < data.getHourly().getData().size()) {
                        forecastItems.add(toForecastItem(data.getHourly().getData().get(i)));
                    }
                }
            } else {
                // No cached weather for this address, so placeholder rows are shown.
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }

        // On the placeholder path forecastItems is empty, leaving the six nulls in place.
        this.items.addAll(forecastItems);
    }


    private void fillPlaceholders() {
        // Resets paging so the next real data starts from its first hours, then adds six null
        // rows.
        page = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

}
