/*
 * Shows a list of daily forecasts passed in through the fragment arguments, under a toolbar with
 * an up arrow, a banner ad and an optional dark overlay. onCreateView inflates the layout and
 * calls initViews, which reads the arguments, copies the DataDay list into the Object list the
 * adapter displays and builds the adapter. The two unit-change callbacks rebuild the adapter from
 * the same list, timezone and offset so the current settings are applied.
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

public class DailyFragment extends WeatherFragment {
    private View rootView;
    private LinearLayout bottomBanner;
    private Toolbar toolbar;

    private ListView listView;
    /**
     * Object list handed to WeatherDetailAdapter as its daily data; after fillDayList it holds the
     * same DataDay entries as dayData.
     */
    private ArrayList<Object> dayList = new ArrayList<>();
    private ArrayList<DataDay> dayData = new ArrayList<>();
    private WeatherDetailAdapter adapter;

    private TextView tvAddressName;
    private ImageView darkBackground;
    private String addressName, timeZone;
    private int offset = 0;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_day, container, false);
        // Shared AppConfig counter, raised by one on every creation of this view.
        AppConfig.detailScreenOpenCount++;
        initViews();
        return rootView;
    }

    private void fillDayList() {
        // Clearing first means a second call replaces the entries instead of appending duplicates.
        dayList.clear();
        dayList.addAll(dayData);
    }

    private void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_daily);
        tvAddressName = (TextView) rootView.findViewById(R.id.tv_address_name);
        listView = (ListView) rootView.findViewById(R.id.lvDay);
        bottomBanner = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        darkBackground = (ImageView) rootView.findViewById(R.id.iv_dark_background);

        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        updateBottomBanner();
        Bundle args = getArguments();
        // The arguments must carry KEY_DAY, since a null list makes addAll in fillDayList throw;
        // KEY_OFFSET reads as 0 when absent.
        dayData = (ArrayList<DataDay>) args.getSerializable("KEY_DAY");
        offset = args.getInt("KEY_OFFSET");
        timeZone = args.getString("KEY_TIMEZONE");
        addressName = args.getString("KEY_ADDRESS_NAME");
        tvAddressName.setText(addressName);

        fillDayList();
        // The hourly list is null because this screen shows only days; the unit and clock flags
        // are read once here, so a later settings change needs a new adapter.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayList, timeZone, offset, AppConfig.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        // With no days the list is hidden and the host activity's background is switched to the
        // search-location image.
        if(dayList.size() == 0){
            listView.setVisibility(View.GONE);
            mainActivity.setHomeBackground(R.drawable.bg_search_location);
        } else {
            listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

        updateDarkBackground();
    }

    public void updateDarkBackground(){
        // The overlay stays hidden unless the stored flag is true; a missing preference counts as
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
        // isFahrenheit() and is12HourFormat() are fixed when the adapter is built, so a new
        // adapter is how the changed unit reaches the rows.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayList, timeZone, offset, AppConfig.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        // Same rebuild as onTemperatureUnitChanged.
        adapter = new WeatherDetailAdapter(getActivity(), null, dayList, timeZone, offset, AppConfig.dayFragmentTag, isFahrenheit(), is12HourFormat());
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
