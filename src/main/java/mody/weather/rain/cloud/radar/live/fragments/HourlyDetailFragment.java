/*
 * Shows a ready-made hourly forecast under a toolbar with an up arrow, a banner ad and an optional
 * dark overlay, without loading anything itself. initViews takes the hourly and daily lists,
 * timezone, offset and address name from the fragment arguments, copies the hours into the list
 * the adapter shows and passes the first day's moon phase to the adapter. The unit-change
 * callbacks and onStop each build a fresh adapter over the same lists, so the unit and clock flags
 * are read again.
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

import com.utility.SharedPreference;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.WeatherDetailAdapter;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;

public class HourlyDetailFragment extends WeatherFragment {
    private View rootView;
    private LinearLayout bottomBanner;
    private Toolbar toolbar;

    private ListView listView;
    /**
     * Object list the adapter reads; filled from hourlyData and left empty when KEY_HOURLY is
     * absent.
     */
    private ArrayList<Object> hourlyList = new ArrayList<>();
    private ArrayList<Object> dayList = new ArrayList<>();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private WeatherDetailAdapter adapter;

    private TextView tvHourlyTime, tvAddressName;
    private ImageView darkBackground;
    private String addressName, timeZone;
    private int offset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        AppConfig.detailScreenOpenCount++;

        initViews();
        return rootView;
    }

    private void fillHourlyList() {
        // Without KEY_HOURLY the list stays empty, which makes initViews hide the list view.
        if(hourlyData == null) return;
        hourlyList.clear();
        hourlyList.addAll(hourlyData);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        tvAddressName = (TextView) rootView.findViewById(R.id.tv_address_name);
        tvHourlyTime = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        listView = (ListView) rootView.findViewById(R.id.lvHour);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        updateBottomBanner();
        Bundle args = getArguments();
        hourlyData = (ArrayList<DataHour>) args.getSerializable("KEY_HOURLY");
        // The daily list from the arguments replaces the empty default and is passed to the
        // adapter as is.
        dayList = (ArrayList<Object>) args.getSerializable("KEY_DAY");
        fillHourlyList();
        timeZone = args.getString("KEY_TIMEZONE");
        offset = args.getInt("KEY_OFFSET");
        addressName = args.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);
        // The title is the plain hourly heading, with no date appended.
        tvHourlyTime.setText(getContext().getString(R.string.title_hourly_weather));
        adapter = new WeatherDetailAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppConfig.hourFragmentTag, isFahrenheit(), is12HourFormat());
        // The moon phase comes from the first daily entry, so KEY_DAY must hold a DataDay at index
        // 0; a missing or empty list throws here and a different first element fails the cast.
        adapter.setMoonPhase(((DataDay)dayList.get(0)).getMoonPhase());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An empty hourly list hides the list view and switches the host activity's background to
        // the search-location image.
        if(hourlyList.size() == 0){
            listView.setVisibility(View.GONE);
            mainActivity.setHomeBackground(R.drawable.bg_search_location);
        }else{
            listView.setVisibility(View.VISIBLE);
        }

        updateDarkBackground();
    }

    public void updateDarkBackground(){
        // The overlay is shown only when the stored flag is true; a missing preference counts as
        // false.
        if(!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)){
            darkBackground.setVisibility(View.GONE);
        }else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void updateBottomBanner() {
        AdHelper.attachAdView(bottomBanner, AppConfig.bannerAd);
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        // Rebuilt because the unit and clock flags are taken only at construction; unlike
        // initViews, this does not set the moon phase on the new adapter.
        adapter = new WeatherDetailAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppConfig.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        adapter = new WeatherDetailAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppConfig.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The same rebuild runs when the fragment stops, reading the unit and clock flags at that
        // moment; the moon phase is again not set.
        adapter = new WeatherDetailAdapter(getActivity(), hourlyList, dayList, timeZone, offset, AppConfig.hourFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
