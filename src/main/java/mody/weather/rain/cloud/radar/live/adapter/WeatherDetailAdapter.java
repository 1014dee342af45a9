/*
 * Binds hourly or daily weather records to list rows for an Android list, choosing which list to
 * use from a mode string fixed at construction. getView inflates or reuses a row, fills one shared
 * detail layout from either a DataHour or a DataDay, and converts units based on the adapter's
 * Fahrenheit and 12-hour flags and a stored precipitation preference. Tapping a row's detail text
 * opens a WeatherDialogs instance for that record, and after each bind a posted check decides
 * whether that detail link is shown. setMoonPhase supplies the phase value used by hourly rows and
 * passed to the dialog.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.SharedPreference;

import java.text.DecimalFormat;
import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.fragments.WeatherDialogs;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;

public class WeatherDetailAdapter extends BaseAdapter {
    private Context context;
    /**
     * Caller's hourly records, kept by reference; each element is cast to DataHour when the mode
     * is the hour tag.
     */
    private ArrayList<Object> hours;
    /**
     * Caller's daily records, kept by reference; each element is cast to DataDay when the mode is
     * the day tag.
     */
    private ArrayList<Object> days;
    /**
     * Compared with AppConfig's day and hour tags to pick the backing list and the fields a row
     * shows.
     */
    private String mode;
    private boolean useFahrenheit;
    private boolean is12HourClock;
    /**
     * Offset handed to DateTimeUtils when formatting record times, so rows show the location's
     * clock rather than the device's.
     */
    private int timeOffset = 0;
    /**
     * Parsed with Double.parseDouble for every hourly row, so whatever setMoonPhase stores must be
     * numeric or binding throws NumberFormatException.
     */
    private String moonPhase = "0";
    private String timeZone = "";
    /**
     * Created on the first click and then reused for every later click.
     */
    private WeatherDialogs detailDialog;

    public WeatherDetailAdapter(
            Context context, ArrayList<Object> hours, ArrayList<Object> days, String timeZone, int timeOffset, String mode,
            boolean useFahrenheit, boolean is12HourClock) {
        this.context = context;
        this.hours = hours;
        this.days = days;
        this.timeOffset = timeOffset;
        this.timeZone = timeZone;
        this.mode = mode;
        this.useFahrenheit = useFahrenheit;
        this.is12HourClock = is12HourClock;
    }

    /**
     * Only hourly rows and the detail dialog read this value; daily rows take the phase from their
     * own DataDay.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // Any mode other than the day tag counts the hourly list.
        return mode.equals(AppConfig.dayFragmentTag) ? days.size() : hours.size();
    }

    @Override
    public Object getItem(int position) {
        return mode.equals(AppConfig.dayFragmentTag) ? days.get(position) : hours.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Determine the view type for this position
        View rowView = convertView;
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            if (convertView == null) {
                holder = new ViewHolder();
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contentLayout.setBackgroundDrawable(null);
        } else {
            // Reuse the holder or create a new one if necessary
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row inflates the detail layout and looks up each child view once, caching
                // them in the holder stored as the row's tag so that recycled rows skip
                // findViewById.
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.item_list_details_wethear, parent, false);
                holder.timeHour = (TextView) rowView.findViewById(R.id.tvTimeHour);
                holder.dateHourly = (TextView) rowView.findViewById(R.id.tvDateHourly);
                holder.humidity = (TextView) rowView.findViewById(R.id.tvHumidity);
                holder.chanceOfRain = (TextView) rowView.findViewById(R.id.tv_chance_of_rain);
                holder.precipitation = (TextView) rowView.findViewById(R.id.tvPrecipitation);
                holder.windSpeed = (TextView) rowView.findViewById(R.id.tvWidSpeed);
                holder.windChill = (TextView) rowView.findViewById(R.id.tvWillChill);
                holder.dewPoint = (TextView) rowView.findViewById(R.id.tvDewPoint);
                holder.cloudCover = (TextView) rowView.findViewById(R.id.tvCloudCover);
                holder.ozone = (TextView) rowView.findViewById(R.id.tv_ozone);
                holder.pressure = (TextView) rowView.findViewById(R.id.tvPressure);
                holder.weatherIcon = (ImageView) rowView.findViewById(R.id.ivWeather);
                holder.temperature = (TextView) rowView.findViewById(R.id.tvTemperature);
                holder.minTemperature = (TextView) rowView.findViewById(R.id.tvMinTemperature);
                holder.maxTemperature = (TextView) rowView.findViewById(R.id.tvMaxTemperature);
                holder.windDirection = (TextView) rowView.findViewById(R.id.tvWindDrect);
                holder.day = (TextView) rowView.findViewById(R.id.tvDay);
                holder.summary = (TextView) rowView.findViewById(R.id.tv_summary_item);
                holder.typeTemperature = (TextView) rowView.findViewById(R.id.tvTypeTemperature);
                holder.temperatureLayout = (LinearLayout) rowView.findViewById(R.id.llTemperature);
                holder.minMaxTemperatureLayout = (LinearLayout) rowView.findViewById(R.id.llMinMaxTemperature);
                holder.uvIndex = (TextView) rowView.findViewById(R.id.tv_uv_index);
                holder.moonPhases = (TextView) rowView.findViewById(R.id.tv_moon_phases);
                holder.background = (ImageView) rowView.findViewById(R.id.img_background);
                holder.blur = rowView.findViewById(R.id.img_blur);
                holder.detailLayout = rowView.findViewById(R.id.ll_detail_weather_item);
                holder.detailText = rowView.findViewById(R.id.tv_detail_weather_item);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A recycled row may carry state from an earlier bind, so blur and detail link are
            // hidden and the date made visible before the data is filled in.
            holder.blur.setVisibility(View.GONE);
            holder.detailLayout.setVisibility(View.GONE);
            holder.dateHourly.setVisibility(View.VISIBLE);
            // Keeps up to three decimals and at least one integer digit, e.g. 1.23456 becomes
            // "1.235" and 0.0 becomes "0".
            DecimalFormat df = new DecimalFormat("#0.###");
            // The listener is replaced on every bind because recycled rows move between positions;
            // the lambda captures this bind's position.
            holder.detailText.setOnClickListener(v -> showDetails(position, v));

            // The three labelled texts are built as label plus space, then the value is appended
            // per mode and the result trimmed before display.
            StringBuilder winDirection = new StringBuilder();
            winDirection.append(context.getString(R.string.details_weather_wind_direct)).append(" ");

            StringBuilder chanceOfRainContent = new StringBuilder();
            chanceOfRainContent.append(context.getString(R.string.lbl_rain_probability)).append(" ");

            StringBuilder moonPhases = new StringBuilder();
            moonPhases.append(context.getString(R.string.lbl_moon_phases)).append(" ");

            int id = R.drawable.wea_big_0;

            // The summary line is shown only when the resource locale's language starts with "en"
            // or "vi".
            if (ContextUtils.getLocale(context.getResources()).getLanguage().startsWith("en") || ContextUtils.getLocale(context.getResources()).getLanguage().startsWith("vi"))
                holder.summary.setVisibility(View.VISIBLE);
            else
                holder.summary.setVisibility(View.GONE);

            if (mode.equals(AppConfig.hourFragmentTag)) {
                // Hour mode: show a single temperature and hide the daily min/max block and day
                // label.
                DataHour dataHour = (DataHour) hours.get(position);
                holder.day.setVisibility(View.GONE);
                holder.temperatureLayout.setVisibility(View.VISIBLE);
                holder.minMaxTemperatureLayout.setVisibility(View.GONE);
                chanceOfRainContent.append("(").append(WeatherUtils.getPrecipTypeText(context, dataHour.getPrecipType())).append(")").append(" ");
                try {
                    // A null probability counts as "0"; a parsable fraction is scaled to a whole
                    // percent by truncation, e.g. "0.5" gives 50, while an unparsable string falls
                    // back to the catch branch.
                    String currPrecipProbability = dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability();
                    chanceOfRainContent.append((int) (Float.parseFloat(currPrecipProbability) * 100.0f));
                } catch (NumberFormatException ex) {
                    chanceOfRainContent.append(" 0");
                }
                chanceOfRainContent.append("%");

                String summary = WeatherUtils.getSummaryText(dataHour.getSummary(), context);
                holder.summary.setText(summary);

                // Record temperatures are treated as Fahrenheit; they are shown rounded as they
                // are, or converted to Celsius and rounded, with the unit letter set to match.
                if (useFahrenheit) {
                    holder.dewPoint.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                    holder.temperature.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                    holder.typeTemperature.setText("F");
                    holder.windChill.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                } else {
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                    holder.temperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                    holder.typeTemperature.setText("C");
                    holder.windChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                }

                // The precipitation unit preference defaults to millimetres; in that case the
                // intensity is converted from inches, otherwise it is shown in inches unchanged.
                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    String temp = df.format(WeatherUtils.inchesToMillimeters(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm);
                    holder.precipitation.setText(temp);
                } else {
                    String temp = df.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in);
                    holder.precipitation.setText(temp);
                }
                String prefix = context.getString(R.string.details_weather_wind_speed);
                String windSpeed = WeatherUtils.formatWindSpeed(context, dataHour.getWindSpeed());
                holder.windSpeed.setText(prefix + " " + windSpeed);
                holder.pressure.setText(WeatherUtils.formatPressure(context, dataHour.getPressure()));
                // The shown number is truncated to an int, e.g. 5.7 displays as 5, while the
                // rating is computed from the unconverted value.
                int uvIndexValue = (int) dataHour.getUvIndex();
                String uvIndexDescription = WeatherUtils.getUvIndexRating(context, dataHour.getUvIndex());
                holder.uvIndex.setText(uvIndexValue + " (" + uvIndexDescription + ")");
                // Times are epoch seconds, multiplied by 1000 for milliseconds; 24-hour rows use
                // "HH:mm" and 12-hour rows "hh:mm a", so 14:05 shows as 14:05 or 02:05 PM.
                if (!is12HourClock)
                    holder.timeHour.setText(DateTimeUtils.formatWithOffset(dataHour.getTime() * 1000L, timeOffset, "HH:mm"));
                else {
                    holder.timeHour.setText(DateTimeUtils.formatWithOffset((dataHour.getTime() * 1000L), timeOffset, "hh:mm a"));
                }

                holder.dateHourly.setText(DateTimeUtils.formatDateWithPreference(context, dataHour.getTime() * 1000L, timeOffset));
                // Cloud cover and humidity are fractions scaled and rounded to percent, e.g. 0.426
                // becomes "43 %".
                holder.cloudCover.setText(Math.round(dataHour.getCloudCover() * 100.0) + " %");
                holder.humidity.setText(Math.round(dataHour.getHumidity() * 100.0) + " %");
                holder.ozone.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));

                // The icon defaults to wea_big_0 and is replaced by the mode's lookup from summary
                // and icon code.
                id = WeatherUtils.getWeatherIcon(dataHour.getSummary(), dataHour.getIcon(), true);

                winDirection.append(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
                // Hourly rows all share the adapter-wide moon phase rather than a per-hour value.
                moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            }
            // Day mode: hide the single temperature, show min/max and the day label, and swap the
            // date and time fields.
            if (mode.equals(AppConfig.dayFragmentTag)) {
                DataDay dataDay = (DataDay) days.get(position);
                holder.day.setVisibility(View.VISIBLE);
                holder.temperatureLayout.setVisibility(View.GONE);
                holder.minMaxTemperatureLayout.setVisibility(View.VISIBLE);
                // Same probability handling as hourly rows: null becomes "0", fractions truncate
                // to percent.
                chanceOfRainContent.append("(").append(WeatherUtils.getPrecipTypeText(context, dataDay.getPrecipType())).append(")").append(" ");

                try {
                    String currPrecipProbability = dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability();
                    chanceOfRainContent.append((int) (Float.parseFloat(currPrecipProbability) * 100.0f));
                } catch (NumberFormatException ex) {
                    chanceOfRainContent.append(" 0");
                }
                chanceOfRainContent.append("%");

                String summary = WeatherUtils.getSummaryText(dataDay.getSummary(), context);
                holder.summary.setText(summary);

                // The wind-chill field shows the day's maximum apparent temperature, converted
                // like the other temperatures when Celsius is selected.
                if (useFahrenheit) {
                    holder.windChill.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                    holder.dewPoint.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                    holder.maxTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                    holder.minTemperature.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
                } else {
                    holder.windChill.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                    holder.dewPoint.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                    holder.maxTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                    holder.minTemperature.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
                }

                if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                    String temp = df.format(WeatherUtils.inchesToMillimeters(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm);
                    holder.precipitation.setText(temp);
                } else {
                    String temp = df.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in);
                    holder.precipitation.setText(temp);
                }
                String prefix = context.getString(R.string.details_weather_wind_speed);
                String windSpeed = WeatherUtils.formatWindSpeed(context, dataDay.getWindSpeed());
                holder.windSpeed.setText(prefix + " " + windSpeed);
                holder.pressure.setText(WeatherUtils.formatPressure(context, dataDay.getPressure()));
                int uvIndexValue = (int) dataDay.getUvIndex();
                String uvIndexDescription = WeatherUtils.getUvIndexRating(context, dataDay.getUvIndex());
                holder.uvIndex.setText(uvIndexValue + " (" + uvIndexDescription + ")");
                holder.cloudCover.setText(Math.round(dataDay.getCloudCover() * 100.0) + " %");
                // The day label is cleared; the date line shows the day formatted in the
                // location's time zone, and the time field shows the preference-formatted date
                // with the offset.
                String formattedDate = WeatherUtils.formatDay(dataDay.getTime(), timeZone, context);
                holder.day.setText("");
                holder.dateHourly.setText(formattedDate);
                holder.timeHour.setText(DateTimeUtils.formatDateWithPreference(context, dataDay.getTime() * 1000L, timeOffset));
                holder.humidity.setText(Math.round(dataDay.getHumidity() * 100.0) + " %");
                // Hidden here as well as hiding its parent layout, so the single temperature text
                // stays invisible in daily rows.
                holder.temperature.setVisibility(View.GONE);
                holder.ozone.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
                id = WeatherUtils.getWeatherIcon(dataDay.getSummary(), dataDay.getIcon(), true);
                winDirection.append(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
                // Daily rows parse their own moon phase string, so a non-numeric value in the
                // record throws here.
                moonPhases.append(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));

            }
            // Shared output for both modes: icon, and the three trimmed label texts, so a label
            // with an empty value shows without a trailing space.
            holder.weatherIcon.setImageResource(id);
            holder.windDirection.setText(winDirection.toString().trim());
            holder.chanceOfRain.setText(chanceOfRainContent.toString().trim());
            holder.moonPhases.setText(moonPhases.toString().trim());
        }
        // Runs for every bound row so the detail link's visibility is recomputed after the new
        // texts are set.
        updateDetailVisibility(holder);
        return rowView;
    }

    /**
     * Passes exactly one record to the dialog, the other stays null, together with the offset,
     * time zone and adapter-wide moon phase.
     */
    private void showDetails(int position, View view) {
        // Get corresponding DataDay and DataHour objects for the clicked position
        DataDay day = null;
        DataHour hour = null;

        if (detailDialog == null) {
            detailDialog = new WeatherDialogs();
        }

        // A mode matching neither tag leaves both records null when the dialog is shown.
        if (mode.equals(AppConfig.hourFragmentTag)) {
            hour = (DataHour) hours.get(position);

        } else if (mode.equals(AppConfig.dayFragmentTag)) {
            day = (DataDay) days.get(position);
        }
        detailDialog.showDayHourDialog(context, day, hour, timeOffset, timeZone, moonPhase);

    }

    /**
     * Caches a row's child views; a single holder type serves both modes, and each mode hides the
     * views it does not use.
     */
    public class ViewHolder {
        ViewGroup contentLayout;
        TextView typeTemperature, timeHour,
                dateHourly, humidity, chanceOfRain, precipitation, windSpeed, windChill, dewPoint, cloudCover,
                ozone, pressure, temperature, minTemperature, maxTemperature, windDirection, day, summary, moonPhases, uvIndex;
        LinearLayout temperatureLayout, minMaxTemperatureLayout;
        ImageView weatherIcon, background;
        View blur, detailLayout, detailText;
    }

    @Override
    public int getItemViewType(final int position) {
        // Every position reports type 0, so each row is bound through the inflated detail layout.
        return 0;
    }

    // Hides the details row, then shows it after layout if any of the detail texts qualifies
    public void updateDetailVisibility(final ViewHolder holder) {
        // A null holder leaves nothing to update.
        if (holder == null)
            return;

        // Hidden first so a recycled row does not keep the link from an earlier bind.
        holder.detailLayout.setVisibility(View.GONE);
        // Ellipsis is only known once the new texts are laid out, so the check is posted to run
        // after the current binding pass on the calling thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Shows the link when any detail text, summary, UV, moon phase or wind direction
                // is truncated, so the full values can be read in the dialog.
                if (WeatherUtils.isTextEllipsized(holder.humidity) || WeatherUtils.isTextEllipsized(holder.chanceOfRain) || WeatherUtils.isTextEllipsized(holder.precipitation) || WeatherUtils.isTextEllipsized(holder.windSpeed)
                        || WeatherUtils.isTextEllipsized(holder.windChill) || WeatherUtils.isTextEllipsized(holder.dewPoint) || WeatherUtils.isTextEllipsized(holder.cloudCover) || WeatherUtils.isTextEllipsized(holder.pressure) ||
                        WeatherUtils.isTextEllipsized(holder.ozone) || WeatherUtils.isTextEllipsized(holder.summary) || WeatherUtils.isTextEllipsized(holder.uvIndex) || WeatherUtils.isTextEllipsized(holder.moonPhases)
                        || WeatherUtils.isTextEllipsized(holder.windDirection))
                    holder.detailLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
