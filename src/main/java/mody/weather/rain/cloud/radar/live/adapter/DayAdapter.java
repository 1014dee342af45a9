/*
 * Shows one list row per forecast day in a RecyclerView. For each row, onBindViewHolder formats
 * the date with the time zone and picks an icon from summary and icon text. It writes the min and
 * max temperatures, either raw or converted with fahrenheitToCelsius, adding a leading zero below
 * ten. It then shows precipitation as a whole percent. When a click listener is given, the date is
 * underlined and tapping it reports the row position through onItemClicked.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;
import mody.weather.rain.cloud.radar.live.weather.listener.OnViewToggleListener;

public class DayAdapter extends RecyclerView.Adapter {
    protected Context context;

    private ArrayList<DataDay> days;
    private String timeZone;
    private boolean useRawTemperature;
    private OnViewToggleListener dayListener;
    private OnItemActionListener clickListener;

    /**
     * clickListener may be null, and then rows are neither underlined nor clickable. dayListener
     * is stored but never used by this class.
     */
    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean useRawTemperature,
                      OnViewToggleListener dayListener, OnItemActionListener clickListener){
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.useRawTemperature = useRawTemperature;
        this.dayListener = dayListener;
        this.clickListener = clickListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        DayViewHolder dhv = new DayViewHolder(view);
        return dhv;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTempText;
        public TextView maxTempText;
        public TextView precipProbText;
        public ImageView precipIcon;
        public ImageView summaryIcon;
        public RelativeLayout itemLayout;

        public DayViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.tvDayItem);
            minTempText = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTempText = (TextView) v.findViewById(R.id.tvMaxTemperature);
            precipProbText = (TextView) v.findViewById(R.id.tv_rain_probability);
            precipIcon = (ImageView) v.findViewById(R.id.iv_rain_probability);
            summaryIcon = (ImageView) v.findViewById(R.id.ivIconDay);
            itemLayout = (RelativeLayout) v.findViewById(R.id.rl_day);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // - get data from the model
        // - set the view's attributes based on the data
        DayViewHolder dayViewHolder = (DayViewHolder) holder;

        // Bound directly by adapter position, so the list must not shrink while the RecyclerView
        // still shows old positions.
        final DataDay dailyOld = days.get(position);
        String formattedDate = WeatherUtils.formatDay(dailyOld.getTime(),
                timeZone, context);
        // The underline marks the date as tappable and appears only when a click listener exists.
        if (clickListener != null) {
            // The flag-taking fromHtml overload exists from API 24, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dayViewHolder.dayText.setText(Html.fromHtml("<u>" + formattedDate + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dayViewHolder.dayText.setText(Html.fromHtml("<u>" + formattedDate + "</u>"));
            }
        } else {
            dayViewHolder.dayText.setText(formattedDate);
        }
        String icon = dailyOld.getIcon();
        String summary = dailyOld.getSummary();
        int summaryIcon = WeatherUtils.getWeatherIcon(summary, icon, true);
        dayViewHolder.summaryIcon.setImageResource(summaryIcon);

        // The values are rounded once here to choose zero padding, and the displayed text rounds
        // the same source value again, so the check and the text agree.
        long maxF = Math.round(dailyOld.getTemperatureMax());
        long minF = Math.round(dailyOld.getTemperatureMin());
        long maxC = Math.round(WeatherUtils.fahrenheitToCelsius(dailyOld.getTemperatureMax()));
        long minC = Math.round(WeatherUtils.fahrenheitToCelsius(dailyOld.getTemperatureMin()));

        if (useRawTemperature) {
            // Only values from 0 to 9 are padded. For example, 5 shows as "05", 12 as "12" and -3
            // as "-3", so a minus sign is never preceded by a zero.
            if (minF < 10 && minF >= 0) {
                dayViewHolder.minTempText.setText("0"
                        + Math.round(dailyOld.getTemperatureMin()));
            } else {
                dayViewHolder.minTempText.setText(""
                        + Math.round(dailyOld.getTemperatureMin()));
            }

            if (maxF < 10 && maxF >= 0) {
                dayViewHolder.maxTempText.setText("0"
                        + Math.round(dailyOld.getTemperatureMax()));
            } else {
                dayViewHolder.maxTempText.setText(""
                        + Math.round(dailyOld.getTemperatureMax()));
            }

        } else {
            // Same padding rule applied to the converted values. Here max is set before min, which
            // does not affect the result.
            if (maxC < 10 && maxC >= 0) {
                dayViewHolder.maxTempText.setText("0"
                        + Math.round(WeatherUtils
                        .fahrenheitToCelsius(dailyOld.getTemperatureMax())));
            } else {
                dayViewHolder.maxTempText
                        .setText(""
                                + Math.round(WeatherUtils
                                .fahrenheitToCelsius(dailyOld
                                        .getTemperatureMax())));
            }

            if (minC < 10 && minC >= 0) {
                dayViewHolder.minTempText.setText("0"
                        + Math.round(WeatherUtils
                        .fahrenheitToCelsius(dailyOld.getTemperatureMin())));
            } else {
                dayViewHolder.minTempText
                        .setText(""
                                + Math.round(WeatherUtils
                                .fahrenheitToCelsius(dailyOld
                                        .getTemperatureMin())));
            }
        }

        int precipId = WeatherUtils.getPrecipIcon(dailyOld.getPrecipType());
        dayViewHolder.precipIcon.setImageResource(precipId);
        String precipProb = "";
        try {
            // A probability fraction is scaled to a truncated whole percent. For example, "0.5"
            // gives 50 and "50%", a null value counts as "0" and gives "0%", and text that is not
            // a number also ends as "0%".
            precipProb = (int) (Float.parseFloat(dailyOld.getPrecipProbability() == null ? "0" : dailyOld.getPrecipProbability()) * 100) + "";
        } catch (NumberFormatException e) {
            precipProb = "0";
        }

        precipProb = precipProb + "%";
        dayViewHolder.precipProbText.setText(precipProb);

        if (clickListener != null) {
            // The lambda captures the position at bind time, and onItemClicked passes it with
            // false as the third argument.
            dayViewHolder.dayText.setOnClickListener(view -> onItemClicked(position, view));
        }
    }

    private void onItemClicked(int position, View view) {
        if (clickListener != null) {
            clickListener.onItemAction(view, position, false);
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }
}
