/*
 * Shows one RecyclerView row per forecast hour. For each row, onBindViewHolder sets a weather icon
 * from summary and icon text and writes the temperature, either rounded raw or converted with
 * fahrenheitToCelsius. It formats the hour with timeOffset in a 24-hour or 12-hour pattern and
 * shows the precipitation chance as a whole percent. Unlike DayAdapter, rows have no click
 * handling and no leading-zero padding.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.listener.OnViewToggleListener;
import mody.weather.rain.cloud.radar.live.weather.listener.Selectable;

public class HourAdapter extends RecyclerView.Adapter {
    protected Context context;
    private ArrayList<DataHour> hours;
    private boolean use12HourFormat;
    private boolean useRawTemperature;
    private OnViewToggleListener hourListener;
    /**
     * Passed with each timestamp to DateTimeUtils.formatWithOffset, so hours are shown for the
     * forecast location, not for the device.
     */
    private int timeOffset = 0;
    private Selectable clickListener;

    public HourAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean useRawTemperature,
                       boolean use12HourFormat, OnViewToggleListener hourListener, Selectable clickListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.useRawTemperature = useRawTemperature;
        this.hourListener = hourListener;
        this.clickListener = clickListener;
        // Logs the chosen clock format each time an adapter is built.
        DebugLog.loge("is12hFormat: " + use12HourFormat);
    }

    @Override
    public HourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);
        HourViewHolder hhv = new HourViewHolder(view);
        return hhv;
    }

    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public TextView temperatureText;
        public ImageView summaryIcon;
        public TextView precipProbText;
        public ImageView precipIcon;
        private LinearLayout hourLayout;

        public HourViewHolder(View v) {
            super(v);
            hourText = (TextView) v.findViewById(R.id.tvHourItem);
            temperatureText = (TextView) v.findViewById(R.id.tvTemperature);
            summaryIcon = (ImageView) v.findViewById(R.id.iv_hourly_summary);

            precipProbText = (TextView) v.findViewById(R.id.tv_hourly_rain_probability);
            precipIcon = (ImageView) v.findViewById(R.id.iv_hourly_rain_probability);

            hourLayout = (LinearLayout) v.findViewById(R.id.ll_hour);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get data from the model
        // - set the view's attributes based on the data
        HourViewHolder hourViewHolder = (HourViewHolder) holder;

        // Read by position, so the list must match what the RecyclerView was last told about.
        final DataHour hourly = hours.get(position);

        String icon = hourly.getIcon();
        String summary = hourly.getSummary();

        int summaryIcon = WeatherUtils.getWeatherIcon(summary, icon, true);
        hourViewHolder.summaryIcon.setImageResource(summaryIcon);

        if (useRawTemperature) {
            hourViewHolder.temperatureText.setText(String.valueOf(Math.round(hourly.getTemperature())));
        } else {
            hourViewHolder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(hourly.getTemperature()))));
        }
        if (!use12HourFormat) {
            // The time is multiplied by 1000L to turn seconds into milliseconds in long
            // arithmetic. "HH:mm" gives a 24-hour clock, and "hh:mm a" gives a 12-hour clock with
            // an AM/PM marker.
            hourViewHolder.hourText.setText(DateTimeUtils.formatWithOffset(hourly.getTime() * 1000L, timeOffset, "HH:mm"));
        } else
            hourViewHolder.hourText.setText(DateTimeUtils.formatWithOffset(hourly.getTime() * 1000L, timeOffset, "hh:mm a"));

        String precipProb = "";
        try {
            // Same conversion as the daily rows: "0.5" becomes "50%", and a null or unparseable
            // value becomes "0%".
            precipProb = (int) (Float.parseFloat(hourly.getPrecipProbability() == null ? "0" : hourly.getPrecipProbability()) * 100) + "";
        } catch (NumberFormatException e) {
            precipProb = "0";
        }
        precipProb = precipProb + "%";
        // The precipitation icon depends only on the precipitation type, not on the probability.
        int precipId = WeatherUtils.getPrecipIcon(hourly.getPrecipType());
        hourViewHolder.precipIcon.setImageResource(precipId);
        hourViewHolder.precipProbText.setText(precipProb);

    }

    @Override
    public int getItemCount() {
        return hours.size();
    }
}
