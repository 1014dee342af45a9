/*
 * Shows the hourly forecast for one place and one time, taking it from a local store or from the
 * network. newInstance puts the address, timezone, coordinates and time into the arguments;
 * onCreate reads them back and creates the WeatherRequest, and onCreateView builds the views and
 * calls loadHourlyData. A stored entry is shown at once; otherwise a request is sent, and
 * onSuccess shows the parsed result through showWeather and saves it. The loading flag and the
 * hourly list together decide whether the empty-state banner is attached. setUseCurrentAddress
 * must be called before the view is created, and setDataDay before data is shown, to take effect.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.WeatherDetailAdapter;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

public class HourlyFragment extends WeatherFragment {
    private View rootView, progressBar;
    private LinearLayout bottomBanner, emptyBanner;
    private Toolbar toolbar;

    private ListView listView;
    private ArrayList<Object> hourlyList = new ArrayList<>();
    private WeatherDetailAdapter adapter;

    private TextView tvHourlyTime, tvAddressName;
    private WeatherRequest weatherLoader;
    private ImageView darkBackground;
    private String addressName, timeZone;
    private double latitude, longitude;
    private long time;
    /**
     * Timezone offset in milliseconds; it stays 0 until showWeather parses one, so the first
     * header in initViews is formatted with no offset.
     */
    private int offset = 0;
    private DataDay dataDay;
    private boolean useCurrentAddress = false;
    /**
     * Cleared when a result is shown or any request succeeds; onError leaves it true, so the empty
     * banner is not attached after a failed request.
     */
    private boolean loading = true;

    /**
     * Decides the cache key: when true, lookup and save use "CURRENT_ADDRESS" instead of the
     * address name.
     */
    public void setUseCurrentAddress(boolean useCurrentAddress) {
        this.useCurrentAddress = useCurrentAddress;
    }

    /**
     * Used only for the moon phase in showWeather; if unset, the adapter gets none.
     */
    public void setDataDay(DataDay dataDay) {
        this.dataDay = dataDay;
    }

    /**
     * time is stored as given; the views multiply it by 1000 before formatting, treating it as
     * seconds.
     */
    public static HourlyFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyFragment fragment = new HourlyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the location and time passed to newInstance.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("address_name")) {
            addressName = args.getString("address_name");
            timeZone = args.getString("timeZone");
            latitude = args.getDouble("latitude");
            longitude = args.getDouble("longitude");
            time = args.getLong("time");
            // The loader exists only when the arguments carry address_name; loadHourlyData uses it
            // on a cache miss.
            weatherLoader = new WeatherRequest(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    // Builds the hourly view only when a location was given.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addressName is set only in onCreate when the arguments hold address_name; otherwise the
        // parent's view is returned and no load starts, as weatherLoader would be null.
        if(addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            initViews();
            loadHourlyData();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = (TextView) rootView.findViewById(R.id.tv_address_name);
        tvHourlyTime = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        emptyBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        // Called while loading is still true, so only the bottom banner is attached here.
        updateBottomBanner();

        // The progress bar stays visible until a cached result, a missing network, a success or an
        // error hides it.
        progressBar.setVisibility(View.VISIBLE);
        tvAddressName.setText(addressName);
        // Until data arrives, the header uses the WeatherUtils pattern with offset 0; showWeather
        // later replaces it with the preference-based date and the parsed offset.
        tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateTimeUtils.formatWithOffset(time * 1000, offset, WeatherUtils.getTimePattern(getContext())));

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateDarkBackground();
    }

    public void updateDarkBackground(){
        if(!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)){
            darkBackground.setVisibility(View.GONE);
        }else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void loadHourlyData() {
        String query = (useCurrentAddress) ? "CURRENT_ADDRESS" :addressName;

        // Lookup is keyed by the requested time and the query string.
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time, query);
        if (weatherEntity != null) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no stored entry and no network, a toast is shown and loading stays true, so the
            // empty banner is not attached.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The progress bar is left visible; onSuccess or onError hides it.
            weatherLoader.requestHourlyWeather(latitude, longitude, time);
        }
    }

    public void updateBottomBanner() {
        AdHelper.attachAdView(bottomBanner, AppConfig.bannerAd);
        // The empty-state banner is added only after loading has finished with no hours.
        if(!loading && hourlyList.isEmpty()){
            AdHelper.attachAdView(emptyBanner, AppConfig.bannerAd);
        }
    }

    private void updateHourlyList(List<DataHour> data) {
        // A null list leaves the previous hours in place.
        if (data != null) {
            hourlyList.clear();
            hourlyList.addAll(data);
        }
    }

    public void showWeather(WeatherEntity entity) {
        // Set before the null check, so even a null entity marks loading as finished.
        loading = false;
        if (entity != null) {
            try {
                // The offset string is in hours and becomes milliseconds: "5.5" gives 5.5 × 60 ×
                // 60 × 1000 = 19,800,000, and "-4" gives -14,400,000.
                offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            } catch (NumberFormatException e) {
                // keep the previous offset
            }
            tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateTimeUtils.formatDateWithPreference(getActivity(), time * 1000, offset));
            updateHourlyList(entity.getHourly().getData());
            timeZone = entity.getTimezone();
            // The daily list is null here, and the timezone comes from the entity, not from the
            // arguments.
            adapter = new WeatherDetailAdapter(getActivity(), hourlyList, null, entity.getTimezone(), offset, AppConfig.hourFragmentTag, isFahrenheit(), is12HourFormat());
            // A moon phase is set only when setDataDay was called beforehand.
            if(dataDay != null){
                adapter.setMoonPhase(dataDay.getMoonPhase());
            }
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Empty results hide the list, switch the host background to the search-location image
            // and call updateBottomBanner, which now attaches the empty banner because loading is
            // false.
            if (hourlyList.size() == 0) {
                listView.setVisibility(View.GONE);
                mainActivity.setHomeBackground(R.drawable.bg_search_location);
                updateBottomBanner();
            } else {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, String content, String requestTime) {
        super.onSuccess(requestType, content, requestTime);
        // Progress is hidden and loading cleared for every request type, including ones not
        // handled below.
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // The pending flag is cleared before parsing, so it is cleared even when parsing
            // yields nothing.
            weatherLoader.setWeatherPending(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherData(content);
            if (weatherEntity != null) {
                try {
                    // Results without a currently block are neither shown nor saved.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        String query = (useCurrentAddress) ? "CURRENT_ADDRESS" : addressName;
                        // Saved after showing, keyed by the requestTime string passed to this
                        // callback rather than by the time field used for the lookup in
                        // loadHourlyData.
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), requestTime, query, weatherEntity);
                    }
                } catch (Exception e) {
                    // Any exception from showing or saving is logged and dropped; if showWeather
                    // throws, the save is skipped.
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onError(RequestType requestType, int responseCode, String responseMessage) {
        super.onError(requestType, responseCode, responseMessage);
        // Only hides the progress bar; loading stays true and no message is shown here.
        progressBar.setVisibility(View.GONE);
    }
}
