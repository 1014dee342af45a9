/*
 * Builds and shows three popup dialogs of weather readings: current conditions, a fuller detail
 * sheet for the current reading, and one daily or hourly forecast entry. Each show method inflates
 * its layout only on its first call, caches the root and its child views in fields, and reuses
 * them afterward, detaching the root from any earlier parent before placing it in a fresh Dialog.
 * Values are formatted against preferences read on every call: temperature scale and clock style
 * through the two boolean helpers at the end, and wind, pressure and precipitation units through
 * stored strings. Temperatures are taken as Fahrenheit and converted only when Celsius is chosen.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.Pressure;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Keeps no static state; each instance owns its own three cached layouts, so a caller that keeps
 * one instance avoids inflating the layouts again on later calls.
 */
public class WeatherDialogs {
    /**
     * Root of the current-conditions layout; stays null until the first showCurrentlyDialog call,
     * which also looks up the fields declared through containerView.
     */
    private View currentlyView;
    /**
     * Root of the detail layout; its child views, declared from humidityText to detailCloseIcon,
     * are looked up once when it is first inflated.
     */
    private View weatherDetailView;
    /**
     * Root of the day/hour layout used by showDayHourDialog; its child views are the
     * package-private fields declared below.
     */
    private View itemView;
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView rainProbabilityText;
    private TextView windText;
    private TextView summaryText;
    private TextView temperatureTypeText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private ImageView summaryIcon;
    private ImageView closeIcon;
    private View containerView;

    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhaseText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    private ImageView detailCloseIcon;

    /**
     * Package-private views of the day/hour layout, filled once on first inflation;
     * temperatureLayout and minMaxTemperatureLayout swap visibility depending on whether a day or
     * an hour is shown.
     */
    TextView itemTemperatureTypeText;
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemChanceOfRainText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemApparentTemperatureText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindBearingText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    View itemCloseButton;

    /**
     * Shows the current temperature, the day's low and high from dataDay, rain chance and wind.
     * The date comes from timezoneId and the clock time from now plus offsetMillis. Any exception
     * after inflation, such as a null dataDay or a null summary, is caught and printed, so no
     * dialog appears if the failure comes before show.
     */
    public void showCurrentlyDialog(Context context, Currently currently, int offsetMillis, String timezoneId, DataDay dataDay) {

        // Inflated with a null parent, so the root has no layout parent until setContentView below
        // attaches it to a dialog window.
        if (currentlyView == null) {
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureTypeText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            closeIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            containerView = currentlyView.findViewById(R.id.rl_dialog_container);
        }

        try {
            // An Android view can have only one parent, and attaching a root still held by an
            // earlier dialog would throw; this clears every child of that old parent so the cached
            // root can be reused.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }

            // A summary containing "Humid" replaces the condition icon with a thermometer; the
            // match is case-sensitive, so "humid" in lower case keeps the normal icon.
            int resIcon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                resIcon = R.drawable.ic_thermometer_black;
            }
            summaryIcon.setImageResource(resIcon);
            dateText.setText(DateTimeUtils.formatDayAndDate(context, timezoneId));

            // The 12-hour preference picks "hh:mm a", a 12-hour clock with an AM/PM marker;
            // otherwise "HH:mm" gives a 24-hour clock.
            if (!use12HourFormat(context)) {
                hourText.setText(DateTimeUtils.formatNowWithOffset(offsetMillis, "HH:mm"));
            } else {
                hourText.setText(DateTimeUtils.formatNowWithOffset(offsetMillis, "hh:mm a"));
            }
            summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), context));
            // In Fahrenheit the raw values are only rounded; the Celsius branch converts every
            // value first.
            if (useFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureTypeText.setText("F");
            } else {
                // Only a rounded Celsius value from 1 to 9 gets a leading zero, so 5 shows as
                // "05", while 0, negatives and 10 or more show unpadded. Both sides of the single
                // & are evaluated, which gives the same result as && here.
                if ((Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10)
                        & (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureTypeText.setText("C");
            }
            // The text takes the form "(type) N%", where the type comes from getPrecipTypeText and
            // N is the probability times 100.
            StringBuilder fullRainProbabilityText = new StringBuilder();
            fullRainProbabilityText.append("(" + WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()) + ")");
            try {
                // A null probability is read as "0". The int cast truncates rather than rounds, so
                // a probability string of 0.455 gives 45.5 and shows 45.
                fullRainProbabilityText.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() != null ? currently.getPrecipProbability() : "0") * 100));
            } catch (NumberFormatException nf) {
                // An unparsable probability falls back to 0 so that the "%" suffix below still
                // follows a number.
                fullRainProbabilityText.append(" 0");
            }
            fullRainProbabilityText.append("%");
            rainProbabilityText.setText(fullRainProbabilityText.toString().trim());
            StringBuilder fullWindText = new StringBuilder();
            // The wind unit string is read from preferences again for each test, with km/h as the
            // default when nothing is stored; each matching unit converts the raw speed and then
            // rounds it.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                fullWindText.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                fullWindText.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                fullWindText.append(String.valueOf(Math.round(WeatherUtils.toKnots(currently.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                fullWindText.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(currently.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                // Any stored value that matches none of the four units shows the raw speed
                // unconverted, labelled with the distance_mi string.
                fullWindText.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }
            // The compass direction from the bearing is appended after a space, for example a
            // speed, its unit, and then the direction text.
            windText.setText(fullWindText.append(" ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), context)).toString());

            // A new Dialog is made on every call while the content view is the cached one, which
            // is why the root had to be detached above.
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, because Android
            // rejects window feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            // Copying the current window attributes keeps the dialog's other settings; only width,
            // height and gravity are overridden, giving a full-width dialog as tall as its content
            // and centred.
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            // The close view is shared across calls, so each call replaces its listener with one
            // bound to the dialog just created.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Failures here are only printed to the stack trace, whereas the other two dialogs
            // send theirs to DebugLog.
            e.printStackTrace();
        }
    }

    /**
     * Shows humidity, cloud cover, dew point, feels-like temperature, precipitation, pressure, UV,
     * rain chance, sunrise, sunset and moon phase. Sunrise, sunset and moon phase come from the
     * first daily entry of weatherEntity, and the rest from currently. Any exception is caught and
     * logged, and if it happens before show no dialog appears.
     */
    public void showWeatherDetailDialog(Context context, WeatherEntity weatherEntity, Currently currently, int offsetMillis) {
        if (weatherDetailView == null) {
            weatherDetailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) weatherDetailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) weatherDetailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) weatherDetailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) weatherDetailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) weatherDetailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) weatherDetailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) weatherDetailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) weatherDetailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) weatherDetailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) weatherDetailView.findViewById(R.id.tvSunset);
            moonPhaseText = (TextView) weatherDetailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) weatherDetailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView) weatherDetailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            if (weatherDetailView.getParent() != null) {
                ((ViewGroup) weatherDetailView.getParent()).removeAllViews();
            }

            int resIcon = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                resIcon = R.drawable.ic_thermometer_black;
            }
            // Cloud cover and humidity are fractions, shown as rounded percentages with no space
            // before the sign: 0.734 becomes 73.4, which rounds to "73%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100)) + "%");
            weatherIcon.setImageResource(resIcon);
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");
            if (useFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));
            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
            }
            // Prints at least one integer digit and up to six decimals with trailing zeros
            // dropped, so 0.25 prints "0.25" and 0 prints "0".
            DecimalFormat decimalFormat = new DecimalFormat("#0.######");
            // Millimetres are the default; any other stored value shows the raw intensity labelled
            // in inches, while the mm branch converts it with inchesToMillimeters.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(decimalFormat.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // Pressure defaults to mbar. The mmHg and inHg branches convert before rounding, so an
            // inHg result of 29.9 shows as 30. The hPa and mbar branches round the raw value and
            // differ only in their label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(currently.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The displayed number is truncated, so 6.8 shows as 6, while the rating text is
            // computed from the unrounded 6.8.
            int uvIndex = (int) currently.getUvIndex();
            String rate = WeatherUtils.getUvIndexRating(context, currently.getUvIndex());
            uvIndexText.setText(uvIndex + " (" + rate + ")");

            // Built in the same "(type) N%" form as the current-conditions dialog, with the same
            // null and parse fallbacks.
            StringBuilder fullChanceOfRainText = new StringBuilder();
            fullChanceOfRainText.append("(" + WeatherUtils.getPrecipTypeText(context, currently.getPrecipType()) + ")");
            try {
                fullChanceOfRainText.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() != null ? currently.getPrecipProbability() : "0") * 100));
            } catch (NumberFormatException nf) {
                fullChanceOfRainText.append(" 0");
            }
            fullChanceOfRainText.append("%");
            chanceOfRainText.setText(fullChanceOfRainText.toString().trim());
            if (!use12HourFormat(context)) {
                // Times are in seconds; the 1000L factor makes the product a long, so that large
                // values do not overflow int, since 3,000,000 s would already give 3,000,000,000
                // ms, above the int maximum. An empty daily list throws here, and the outer catch
                // then logs it and skips the dialog.
                sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
                sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
                sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
            }
            // The moon phase arrives as a string and is parsed as a double for both the name and
            // the icon; a value that is not numeric throws and ends the method through the outer
            // catch.
            moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(weatherDetailView);
            dialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);

            detailCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Catches every exception thrown after inflation, including empty lists and parse
            // failures, and logs it.
            DebugLog.loge(e);
        }
    }

    /**
     * Shows one forecast entry. A non-null data is shown as a day and takes priority over d, which
     * is shown as an hour; moonPhase is used only for the hour. Unlike the other two methods this
     * body has no try, so an exception, such as from parsing the moon phase, reaches the caller.
     */
    public void showDayHourDialog(Context context, DataDay data, DataHour d, int offsetMillis, String timezoneId, String moonPhase) {
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = (TextView) itemView.findViewById(R.id.tvTimeHour);
            itemDateText = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) itemView.findViewById(R.id.tvHumidity);
            itemChanceOfRainText = (TextView) itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            itemApparentTemperatureText = (TextView) itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            itemWindBearingText = (TextView) itemView.findViewById(R.id.tvWindDrect);
            itemDayText = (TextView) itemView.findViewById(R.id.tvDay);
            itemTemperatureTypeText = (TextView) itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) itemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = (TextView) itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView) itemView.findViewById(R.id.tv_moon_phases);
            itemCloseButton = itemView.findViewById(R.id.iv_close_dialog);
        }

        // Set by whichever branch runs and applied once after the branches.
        int resIcon = 0;
        // Up to five decimals here, one fewer than in the detail dialog.
        DecimalFormat decimalFormat = new DecimalFormat("#0.#####");
        // Day mode hides the single-temperature row and shows the low/high row, and the day label
        // is made visible.
        if (data != null) {
            itemDayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);

            if (useFahrenheit(context)) {
                // For a day the feels-like value is the day's maximum apparent temperature.
                itemApparentTemperatureText.setText(String.valueOf(Math.round(data.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(data.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(data.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(data.getTemperatureMin())));
            } else {
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(data.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(data.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(data.getTemperatureMin()))));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchesToMillimeters(data.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(data.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(data.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(data.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(data.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(data.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toKmh(data.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(data.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toKnots(data.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toFeetPerSecond(data.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(data.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndex = (int) data.getUvIndex();
            String rate = WeatherUtils.getUvIndexRating(context, data.getUvIndex());
            itemUvIndexText.setText(uvIndex + " (" + rate + ")");
            // Cloud cover and humidity in this dialog put a space before the percent sign, as "73
            // %".
            itemCloudCoverText.setText(Math.round(data.getCloudCover() * 100) + " %");

            String day = WeatherUtils.formatDay(data.getTime(), timezoneId, context);

            itemSummaryText.setText(WeatherUtils.getSummaryText(data.getSummary(), context));
            // The day label is cleared, and the date text receives the formatted day name computed
            // from the entry time and timezoneId.
            itemDayText.setText("");
            itemDateText.setText(day);
            // The time pattern comes from getTimePattern here, while the hour branch picks its
            // pattern from use12HourFormat.
            itemTimeText.setText(DateTimeUtils.formatWithOffset(data.getTime() * 1000L, offsetMillis, WeatherUtils.getTimePattern(context)));

            itemHumidityText.setText(String.valueOf(Math.round(data.getHumidity() * 100)) + " %");
            itemTemperatureText.setVisibility(View.GONE);
            itemWindBearingText.setText(WeatherUtils.getWindDirection(data.getWindBearing(), context));

            // The day's own moon phase string is parsed here; a non-numeric value throws to the
            // caller.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(data.getMoonPhase()), context));

            StringBuilder fullChanceOfRainText = new StringBuilder();
            fullChanceOfRainText.append("(" + WeatherUtils.getPrecipTypeText(context, data.getPrecipType()) + ")");
            try {
                fullChanceOfRainText.append(" ").append((int) (Float.parseFloat(data.getPrecipProbability() != null ? data.getPrecipProbability() : "0") * 100));
            } catch (NumberFormatException nf) {
                fullChanceOfRainText.append(" 0");
            }
            fullChanceOfRainText.append("%");
            itemChanceOfRainText.setText(fullChanceOfRainText.toString().trim());
            // Ozone is shown as given, labelled with the Dobson unit string, with no rounding or
            // conversion.
            itemOzoneText.setText(data.getOzone() + " " + context.getString(R.string.unit_dobson));
            resIcon = WeatherUtils.getWeatherIcon(data.getIcon());
            if (data.getSummary().contains("Humid")) {
                resIcon = R.drawable.ic_thermometer_black;
            }
        } else if (d != null) {
            itemDayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            itemTemperatureText.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            if (useFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(d.getDewPoint())));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(d.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(d.getTemperature())));
                itemTemperatureTypeText.setText("F");

            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(d.getDewPoint()))));
                itemApparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(d.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(d.getTemperature()))));
                itemTemperatureTypeText.setText("C");
            }

            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toMmHg(d.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.toInHg(d.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(d.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(d.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(decimalFormat.format(WeatherUtils.inchesToMillimeters(d.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(decimalFormat.format(d.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toKmh(d.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toMetersPerSecond(d.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toKnots(d.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.toFeetPerSecond(d.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(d.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndex = (int) d.getUvIndex();
            String rate = WeatherUtils.getUvIndexRating(context, d.getUvIndex());
            itemUvIndexText.setText(uvIndex + " (" + rate + ")");

            if (!use12HourFormat(context)) {
                itemTimeText.setText(DateTimeUtils.formatWithOffset(d.getTime() * 1000L, offsetMillis, "HH:mm"));
            } else {
                itemTimeText.setText(DateTimeUtils.formatWithOffset(d.getTime() * 1000L, offsetMillis, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.getSummaryText(d.getSummary(), context));
            // The date text comes from DateTimeUtils using the hour's time in milliseconds, the
            // offset and a stored date preference.
            itemDateText.setText(DateTimeUtils.formatDateWithPreference(context, d.getTime() * 1000L, offsetMillis));
            itemCloudCoverText.setText(Math.round(d.getCloudCover() * 100) + " %");
            itemHumidityText.setText(String.valueOf(Math.round(d.getHumidity() * 100)) + " %");
            itemWindBearingText.setText(WeatherUtils.getWindDirection(d.getWindBearing(), context));
            // Hourly entries take the moon phase from the moonPhase argument, which must be a
            // numeric string or parsing throws.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));

            StringBuilder fullChanceOfRainText = new StringBuilder();
            fullChanceOfRainText.append("(" + WeatherUtils.getPrecipTypeText(context, d.getPrecipType()) + ")");
            try {
                fullChanceOfRainText.append(" ").append((int) (Float.parseFloat(d.getPrecipProbability() != null ? d.getPrecipProbability() : "0") * 100));
            } catch (NumberFormatException nf) {
                fullChanceOfRainText.append(" 0");
            }
            fullChanceOfRainText.append("%");
            itemChanceOfRainText.setText(fullChanceOfRainText.toString().trim());
            itemOzoneText.setText(d.getOzone() + " " + context.getString(R.string.unit_dobson));
            resIcon = WeatherUtils.getWeatherIcon(d.getIcon());
            if (d.getSummary().contains("Humid")) {
                resIcon = R.drawable.ic_thermometer_black;
            }
        } else {
            // With neither entry given only the icon is set, to the rain drawable.
            resIcon = R.drawable.ic_rain;
        }
        itemWeatherIcon.setImageResource(resIcon);

        // Detached after the views are filled and before the new dialog takes the root, for the
        // same single-parent reason as in the other dialogs.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(itemView);
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        // The lambda captures this call's dialog, so the shared close view always dismisses the
        // dialog most recently shown.
        itemCloseButton.setOnClickListener(view -> dismissDialog(dialog, view));
    }

    /**
     * Dismisses the dialog and logs any exception thrown by dismiss instead of passing it to the
     * click handler.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True only when the stored string parses as true, ignoring case; a missing or other value
     * gives false, which every show method treats as Celsius.
     */
    public boolean useFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    /**
     * True only when the stored string parses as true; otherwise every time shown by the current
     * and detail dialogs, and the hourly entry, uses the 24-hour "HH:mm" pattern.
     */
    public boolean use12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }
}
