/*
 * Builds the rows of a daily-forecast collection widget from cached weather data for the address
 * chosen for that widget. loadItems resolves the address, reads its WeatherEntity and copies a
 * window of days into items as ForecastItem rows. getViewAt then renders each of the five rows
 * from that list. A widget id placed in WidgetHelper.dailyNextWidgetIds moves the window one page
 * on the next onDataSetChanged. The page goes back to zero when the address changes, when the page
 * runs past the data, or when placeholders are shown.
 */
package mody.weather.rain.cloud.radar.live.widgets.hourly;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.widgets.WidgetAddressNavigator;

/**
 * Supplies five day rows for one daily widget. It moves to the next page of the daily forecast
 * each time the widget is flagged in dailyNextWidgetIds.
 */
public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private volatile int appWidgetId;
    /**
     * Rows for getViewAt, where null entries are placeholder rows; loadItems clears and refills
     * this same list rather than replacing it.
     */
    private volatile List<ForecastItem> items = new ArrayList<>();
    /**
     * timeZone starts as the default zone's display name and addressName starts empty; both are
     * replaced only when cached data loads for the address.
     */
    private volatile String addressName = "", addressId, timeZone = TimeZone.getDefault().getDisplayName(),
            unit;

    /**
     * Index of the five-day window; onDataSetChanged advances it, and loadItems and
     * fillPlaceholders reset it to 0.
     */
    private int page = 0;

    private WidgetAddressNavigator locator;

    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the launching intent lacks the extra.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Seeds the address id so the first loadItems can tell whether the widget's address
        // changed and reset the page.
        addressId = WidgetHelper.getWidgetAddressId(this.context, this.appWidgetId);
        // A stored "true" under KEY_TEMPERATURE selects Fahrenheit; any other value gives Celsius.
        this.unit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE",
                context)) ? "F" : "C";
        locator = new WidgetAddressNavigator();
    }

    @Override
    public void onCreate() {
        DebugLog.loge("mAppWidgetId: " + appWidgetId);
        loadItems();
    }

    @Override
    public void onDataSetChanged() {

        // Re-read on each refresh so a changed unit setting shows without a new factory.
        unit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE",
                context)) ? "F" : "C";
        // The flag is consumed here, so one request moves exactly one page; an overshooting page
        // is wrapped back in loadItems.
        if (WidgetHelper.dailyNextWidgetIds.contains(String.valueOf(appWidgetId))) {
            WidgetHelper.dailyNextWidgetIds.remove(String.valueOf(appWidgetId));
            page++;
        }
        loadItems();

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        // Always five rows; positions past the end of items keep the layout's default content but
        // still get the click intent.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_daily_item);

        if (WidgetHelper.isLargeResolution(context)) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_item_s8);
        }

        // Update a textView to the loaded data
        if (position <= items.size() - 1) { // Safely accessing the item list
            ForecastItem item = items.get(position);
            if (item != null) {
                views.setTextViewText(R.id.tv_day_item_widget_hourly,
                        DateTimeUtils.formatTimeInZoneId(item.timeMillis, timeZone, "EEE"));
                views.setImageViewResource(R.id.iv_summary_item_widget_hourly,
                        WeatherUtils.getWeatherIcon(item.summary, item.icon, true));
                // Stored temperatures are Fahrenheit, so only the C setting converts; both
                // branches round to whole degrees.
                if (unit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMax))));
                    views.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(item.temperatureMin))));
                } else {
                    views.setTextViewText(R.id.tv_temp_max_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMax)));
                    views.setTextViewText(R.id.tv_temp_min_item_widget_hourly,
                            String.valueOf(Math.round(item.temperatureMin)));
                }
            } else {
                // Empty placeholder
                views.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                views.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                views.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                views.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }
        // Attached to every row, placeholder or not, so a tap on any row carries the widget's
        // address name and id.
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
        // A row's id is its position, which hasStableIds reports as stable.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private ForecastItem toForecastItem(DataDay dataDay) {
        ForecastItem result = new ForecastItem();
        result.icon = dataDay.getIcon();
        result.summary = dataDay.getSummary();
        // Source time is in seconds; for example 1,700,000,000 becomes 1,700,000,000,000 ms.
        result.timeMillis = dataDay.getTime() * 1000L;
        result.temperatureMin = dataDay.getTemperatureMin();
        result.temperatureMax = dataDay.getTemperatureMax();
        return result;
    }

    private void loadItems() {

        // The widget's stored position and id pick its address through WidgetAddressNavigator; a
        // null address leads to placeholders.
        int position = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
        Address address = locator.selectWidgetAddress(context, position, appWidgetId);

        // Cleared before rebuilding; a row read in between sees an empty list and falls outside
        // the bounds check in getViewAt.
        items.clear();
        List<ForecastItem> forecastItems = new ArrayList<>();

        if (address != null) {
            String newAddressId = ApplicationModules.getAddressId(address);
            // A different address starts again from its first page.
            if (!addressId.equals(newAddressId)) {
                page = 0;
            }
            addressId = newAddressId;
            WeatherEntity data = ApplicationModules.getInstants()
                    .getWeatherData(context, ApplicationModules.getAddressId(address));
            if (data != null) {
                timeZone = data.getTimezone();
                addressName = address.getFormatted_address();
                // Wraps an overshooting page: with 8 days, page 2 gives 10 >= 8, so the view
                // returns to page 0; an empty list always resets, since 0 >= 0.
                if ((page - 1) * 5 >= data.getDaily().getData().size() ||
                        (page * 5) >= data.getDaily().getData().size()) {
                    page = 0;
                }
                int startItem = page * 5;
                int endItem = (page + 1) * 5;
                // Shifts the last window back to keep it full. With 8 days on page 1, end 10 gives
                // diff 2 and start 3, so indices 3 to 7 are added.
                if (endItem >= data.getDaily().getData().size()) {
                    int diff = endItem - data.getDaily().getData().size();
                    // A list shorter than a page starts at its first item.
                    startItem = Math.max(0, startItem - diff);
                }
                // The bound is inclusive, so page 0 of 8 days adds indices 0 to 5: six items, of
                // which five are shown.
                for (int i = startItem; i <= endItem; i++) {
                    // Drops indices past the end, so with 3 days page 0 adds only indices 0 to 2.
                    if (i < data.getDaily().getData().size()) {
                        forecastItems.add(toForecastItem(data.getDaily().getData().get(i)));
                    }
                }
            } else {
                // No cached weather for this address, so placeholder rows are shown.
                fillPlaceholders();
            }
        } else {
            fillPlaceholders();
        }

        // On the placeholder path forecastItems is empty, so items keeps the six nulls.
        items.addAll(forecastItems);
    }

    private void fillPlaceholders() {
        // Adds six nulls, one more than getCount; each shown row is drawn as "--".
        page = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

}
