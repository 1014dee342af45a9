/*
 * Shows one saved location's weather page inside MainActivity: current conditions, today's range,
 * an hourly strip and a daily list, or only ad containers when the address is marked as an ad
 * page. newInstance packs the address into arguments, onCreateView inflates and binds the views,
 * and setAddress then chooses between the ad layout, cached weather from ApplicationModules, or a
 * network request through WeatherRequest. The request reports back through onSuccess or onError,
 * and onSuccess parses, stamps and caches the result before handing it to updateUi. updateUi
 * stores the entity and computes offsetMillis, then fills every view and rebuilds both adapters.
 * The unit and format callbacks later re-render from the fields updateUi left behind: currently,
 * todayData, hourlyData, dailyData, offsetMillis and timezone.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.DayAdapter;
import mody.weather.rain.cloud.radar.live.adapter.HourAdapter;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.AppIntents;
import mody.weather.rain.cloud.radar.live.util.DateTimeUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherIconMapper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;
import mody.weather.rain.cloud.radar.live.weather.listener.OnViewToggleListener;
import mody.weather.rain.cloud.radar.live.weather.listener.Selectable;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.DataHour;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

public class HomeFragment extends WeatherFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, OnItemActionListener, OnViewToggleListener, Selectable {

    /**
     * adsTwoLayout and nativeHomeLayout receive ads only on ad pages, and adViewBottomLayout
     * receives the bottom banner on weather pages. detailCurrentlyLayout and detailWeatherLayout
     * hold the "details" links, which are shown only when some summary or detail text is cut off.
     */
    private LinearLayout adViewBottomLayout,nativeAdBottomLayout,nativeHomeLayout,adsTwoLayout,locationLayout,detailCurrentlyLayout,detailWeatherLayout;
    private RecyclerView hourRecycler, dayRecycler;
    private TextView dateText, hourText, temperatureText,temperatureTypeText,maxTemperatureText,minTemperatureText,rainProbabilityText, windText, summaryText,
            humidityText, precipitationText, feelsLikeText, sunriseText,dewPointText,cloudCoverText,pressureText,
            sunsetText,uvIndexText,moonPhasesText,chanceOfRainText,detailCurrentlyText,detailWeatherDetailText,hourTypeText;
    private ImageView precipTypeImage, weatherHomeImage,moonPhaseImage,shareImage;
    private LinearLayout homeWeatherLayout;
    private RelativeLayout adsLayout;

    /**
     * Replaced by the "Address" argument in onCreateView and again by setAddress. Its
     * isCurrentAddress flag makes updateUi take the clock offset from the device time zone instead
     * of the weather's time zone.
     */
    private Address address = new Address();
    /**
     * Holds the device zone ID until updateUi replaces it with the weather's zone ID. From then on
     * it feeds the date text, DayAdapter and the bundles for the detail screens.
     */
    private String timezone = TimeZone.getDefault().getID();
    /**
     * The last entity rendered, null until updateUi first runs. loadWeather renders cached data
     * only while this is null, onTimeFormatChanged returns early on null, and onItemAction does
     * nothing while it is null.
     */
    private WeatherEntity weatherEntity;
    /**
     * These start as empty objects so the click and unit-change handlers hold non-null references
     * before updateUi swaps in the entity's data. An empty dailyData or hourlyData also stops the
     * "more" buttons from opening a detail screen.
     */
    private Currently currently = new Currently();
    private DataDay todayData = new DataDay();
    private ArrayList<DataHour> hourlyData = new ArrayList<>();
    private ArrayList<DataDay> dailyData = new ArrayList<>();

    private HourAdapter hourAdapter;
    private DayAdapter dayAdapter;

    private ImageView rateHomeImageView;
    private SwipeRefreshLayout refreshLayout;
    private ScrollView weatherScroll,adsScroll;
    private WeatherRequest weatherPresenter;
    /**
     * shouldLoad is set only by setAddress, and when true updateUi saves every entity it receives
     * under KEY_ADD_DATABASE_WEATHER. rateHidden is read from MainActivity.networkFailed in
     * onCreateView and applied when bindViews calls setRateHidden.
     */
    private boolean shouldLoad, rateHidden = false;
    /**
     * The location's offset from UTC in milliseconds, used for every formatted time on the page
     * and passed to the adapters and detail screens. For example, an offset of 5.5 hours gives
     * 19,800,000.
     */
    private int offsetMillis = 0;
    /**
     * Created on the first click of either details link and reused for later clicks.
     */
    private WeatherDialogs detailDialog;
    private View rootView;
    /** Added again on each updateUi, so it is removed first and runs once a scroll. */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = () -> updateRefreshOnScroll();
    /**
     * The Address goes into the Bundle as a Serializable under "Address", which is the key
     * onCreateView reads back.
     */
    public static HomeFragment newInstance(Address item, boolean shouldLoad) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("Load", shouldLoad);
        args.putSerializable("Address", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because bindViews looks up every view through rootView.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {
            // Any failure here, including a context that is not MainActivity, leaves rateHidden
            // false.
            rateHidden = ((MainActivity)getContext()).networkFailed;
        } catch (Exception ex){}
        // bindViews must run before anything touches the view fields. That includes setRateHidden,
        // which bindViews calls at its end.
        bindViews();
        // The lock text is hidden once more than three addresses are saved, and shown for zero to
        // three or when no list exists. setAddress repeats this check.
        if(Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
            mainActivity.getLockTextView().setVisibility(View.GONE);
        }else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }

        assert getArguments() != null;
        address = (Address) getArguments().getSerializable("Address");
        // The request object is given this fragment, so its results come back through onSuccess
        // and onError here.
        weatherPresenter = new WeatherRequest(this);
        return rootView;
    }




    /**
     * A null item is ignored and leaves the current page as it is. Otherwise the title and lock
     * text are updated, and the page becomes either an ad page or a weather page fed from cache
     * and, if needed, from the network.
     */
    public void setAddress(Address item, boolean shouldLoad) {
        if(item == null){
            return;
        }
        address = item;
        this.shouldLoad = shouldLoad;
        final boolean isAdView = address.isAdView();
        assert mainActivity != null;
        if(Preference.getAddressList(getContext()) != null && Preference.getAddressList(getContext()).size() > 3){
            mainActivity.getLockTextView().setVisibility(View.GONE);
        }else {
            mainActivity.getLockTextView().setVisibility(View.VISIBLE);
        }

        // A current-location entry with no name gets the localized "current location" label. The
        // label also becomes the title and is copied into the entity that onSuccess saves.
        if((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress){
            address.setFormatted_address(getString(R.string.txt_current_location));
        }

        mainActivity.setTitleText(address.getFormatted_address());
        // Ad pages hide the weather layout, fill both ad containers and scroll to the top, and no
        // weather is loaded for them.
        if (isAdView) {
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.attachAdView(adsTwoLayout, AppConfig.bannerAd);
            AdHelper.attachAdView(nativeHomeLayout, AppConfig.mediumBannerPageAd);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }else {
            homeWeatherLayout.setVisibility(View.VISIBLE);
            adsLayout.setVisibility(View.GONE);
            weatherScroll.fullScroll(ScrollView.FOCUS_UP);
            if(address != null && address.getGeometry() != null){
                // Looks up the cached entity by the address ID, the same key that onSuccess saves
                // under.
                WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(getContext(),
                        ApplicationModules.getAddressId(address));
                if(weather != null){
                    mainActivity.setHomeImage(WeatherIconMapper.getWeatherIconBackground(weather.getCurrently().getIcon()));
                    // cached data older than 30 minutes
                    if (System.currentTimeMillis() - weather.getUpdatedTime() > 1800000L) {
                        // loadWeather reuses the cache only when it is under 15 minutes old, so
                        // from this branch it always takes the network path. Example: data saved
                        // 40 minutes ago gives 2,400,000 ms, which is over 1,800,000, so a request
                        // starts. Data 20 minutes old is only rendered, with no request.
                        loadWeather();
                    }
                    // The stale cached data is shown at once. onSuccess renders again when the
                    // fresh response arrives.
                    updateUi(weather);
                }else {
                    loadWeather();
                }
            }
        }
    }

    /**
     * Reattaches ads for the current address. Ad pages get the same treatment as in setAddress,
     * and weather pages only get the bottom banner.
     */
    public void updateAdLayout() {
        if(address.isAdView()){
            homeWeatherLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            AdHelper.attachAdView(nativeHomeLayout, AppConfig.mediumBannerPageAd);
            AdHelper.attachAdView(adsTwoLayout, AppConfig.bannerAd);
            adsScroll.fullScroll(ScrollView.FOCUS_UP);
        }else {
            AdHelper.attachAdView(adViewBottomLayout, AppConfig.bannerAd);
        }
    }


    /**
     * Before bindViews has run, the image is null, so the call changes nothing and rateHidden is not
     * stored either.
     */
    public void setRateHidden(boolean rateHidden) {
        if(rateHomeImageView != null){
            this.rateHidden = rateHidden;
            if (rateHidden) {
                rateHomeImageView.setVisibility(View.GONE);
            }else {
                rateHomeImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadWeather() {
        // A detached fragment has no context, so nothing is loaded.
        if(getContext() == null){return;}
        // A request needs a full location. An address without geometry or coordinates loads
        // nothing.
        if(address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
            double longitude = address.getGeometry().getLocation().getLng();
            double latitude = address.getGeometry().getLocation().getLat();
            DebugLog.loge("\nlatitude, longitude: " + latitude + "," + longitude);
            try {
                WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(getContext(),
                        ApplicationModules.getAddressId(address));
                // cached data younger than 15 minutes is reused
                if(weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 900000L){
                    DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
                    // Cached data is drawn only when the page shows nothing yet, so a page that
                    // already shows weather is not redrawn.
                    if(this.weatherEntity == null) {
                        updateUi(weatherEntity);
                    }
                    // No request is made on this path, so the refresh spinner and the location
                    // button are released here rather than in onSuccess.
                    refreshLayout.setRefreshing(false);
                    mainActivity.setLocationClickable(true);
                }else {
                    if (UtilsLib.isNetworkConnect(getContext())) {
                        // The loading dialog shown here is dismissed in onSuccess or onError.
                        WeatherUtils.showLoadingDialog(getContext(), getContext().getString(R.string.alert_loading_data));
                        weatherPresenter.getWeatherData(latitude, longitude, 0L);
                    } else {
                        // Offline, the background falls back to bg1, the spinner stops and a toast
                        // reports the missing network.
                        mainActivity.setHomeImage(R.drawable.bg1);
                        refreshLayout.setRefreshing(false);
                        UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                    }
                }
            }catch (Exception ex){}

        }
    }



    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        loadWeather();
        mainActivity.setLocationClickable(true);
    }

    /**
     * Looks up every view in rootView and wires the listeners, so it must run after inflation and
     * before any view field is used.
     */
    public void bindViews() {
        locationLayout = rootView.findViewById(R.id.ll_click_location);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.openMyLocation();
            }
        });
        nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
        adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
        adViewBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
        nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
        homeWeatherLayout = rootView.findViewById(R.id.ll_home_weather);
        adsLayout = rootView.findViewById(R.id.ll_adsview);
        detailCurrentlyLayout = rootView.findViewById(R.id.ll_detail_currently);
        detailWeatherLayout = rootView.findViewById(R.id.ll_detail_weather_detail);

        // Starting state: the current-conditions details link is hidden and the weather details
        // link is visible. updateUi later re-evaluates both from whether text is ellipsized.
        homeWeatherLayout.setVisibility(View.VISIBLE);
        detailCurrentlyLayout.setVisibility(View.GONE);
        detailWeatherLayout.setVisibility(View.VISIBLE);

        detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
        detailWeatherDetailText = rootView.findViewById(R.id.tv_detail_weather_detail);
        chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.red_strip);

        weatherScroll = rootView.findViewById(R.id.scrollWeather);
        adsScroll = rootView.findViewById(R.id.scroll_page_ads);
        assert mainActivity != null;

        hourTypeText = rootView.findViewById(R.id.tvHourType);
        dateText = rootView.findViewById(R.id.tvDate);
        hourText = rootView.findViewById(R.id.tvHour);
        temperatureText = rootView.findViewById(R.id.tvTemperature);
        temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
        maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
        minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
        rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
        windText = rootView.findViewById(R.id.tvWind);
        summaryText = rootView.findViewById(R.id.tvSummary);
        precipTypeImage = rootView.findViewById(R.id.ivPrecipType);
        rateHomeImageView = rootView.findViewById(R.id.iv_rate_home);
        shareImage =  rootView.findViewById(R.id.iv_share_home);
        humidityText = rootView.findViewById(R.id.tvHumidity);
        precipitationText = rootView.findViewById(R.id.tvPrecipitation);
        feelsLikeText = rootView.findViewById(R.id.tvWillHome);
        sunriseText = rootView.findViewById(R.id.tvSunrise);
        dewPointText = rootView.findViewById(R.id.tvDewPoint);
        cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
        uvIndexText = rootView.findViewById(R.id.tv_uv_index);
        pressureText = rootView.findViewById(R.id.tvPressure);
        sunsetText = rootView.findViewById(R.id.tvSunset);
        weatherHomeImage = rootView.findViewById(R.id.ivWeatherHome);
        moonPhasesText = rootView.findViewById(R.id.tv_moon_phases);
        moonPhaseImage = rootView.findViewById(R.id.iv_moon_phases);

        dayRecycler = rootView.findViewById(R.id.rvDay);
        hourRecycler = rootView.findViewById(R.id.rvHour);
        final TextView moreHourButton = rootView.findViewById(R.id.llMoreHour);
        final TextView moreDayButton = rootView.findViewById(R.id.llMoreDay);
        // Both bottom ad containers start hidden.
        nativeAdBottomLayout.setVisibility(View.GONE);
        adViewBottomLayout.setVisibility(View.GONE);

        moreHourButton.setOnClickListener(this);
        moreDayButton.setOnClickListener(this);
        // The two RecyclerViews are routed to onClick, but its switch has no case for their IDs,
        // so a click on them does nothing there.
        hourRecycler.setOnClickListener(this);
        dayRecycler.setOnClickListener(this);
        detailCurrentlyText.setOnClickListener(this);
        detailWeatherDetailText.setOnClickListener(this);

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);
        // This lambda is separate from the scrollListener field, so the remove call in updateUi
        // does not take it off.
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(
                ()-> updateRefreshOnScroll());

        shareImage.setOnClickListener( view -> onShareClick(view));

        rateHomeImageView.setOnClickListener(v -> onRateClick(v));
        // Reapplies the flag read in onCreateView now that the rate icon exists, since
        // setRateHidden does nothing before this point.
        setRateHidden(rateHidden);

    }
    /**
     * Pull-to-refresh is enabled only while the weather scroll sits at the top. A downward swipe
     * anywhere else scrolls the content instead of refreshing.
     */
    private void updateRefreshOnScroll(){
        if (weatherScroll.getScrollY() == 0){
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }
    /*
    On Share Clicked
     */
    private void onShareClick(View v) {
        AppIntents.shareApp(getActivity());
    }
    /*
    On Rate Clicked
     */
    private void onRateClick(View view) {
        WeatherUtils.openRatingPage(getContext());
    }

    @Override
    public void onSuccess(RequestType requestType, String body, String locationKey) {
        Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
        WeatherUtils.dismissLoadingDialog();
        refreshLayout.setRefreshing(false);
        if(requestType.equals(RequestType.WEATHER_REQUEST)){
            weatherPresenter.setWeatherPending(false);
            // If parsing yields null, nothing is rendered or saved, but the spinner still stops
            // and the location button is re-enabled.
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherData(body);
            boolean needUpdateWidget = false;
            if(weatherEntity != null) {
                weatherEntity.setAddressFormatted(address.getFormatted_address());
                // The stamp set here is what the 15-minute and 30-minute age checks in loadWeather
                // and setAddress compare against.
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                updateUi(weatherEntity);
                if (address != null) {
                    // Widgets are refreshed only when this address had no cached entry before the
                    // save, that is, on its first successful load.
                    if (ApplicationModules.getInstants().getWeatherData(getContext(), ApplicationModules.getAddressId(address)) == null) {
                        needUpdateWidget = true;
                    }
                    ApplicationModules.getInstants().saveWeatherData(getContext(), ApplicationModules.getAddressId(address), weatherEntity);

                    if (needUpdateWidget) {
                        WeatherUtils.refreshWidgets(getContext());
                    }
                }
            }
            refreshLayout.setRefreshing(false);
            mainActivity.setLocationClickable(true);
        }
        super.onSuccess(requestType, body, locationKey);
    }

    /**
     * Renders one entity into the whole page. It stores the entity, works out offsetMillis, fills
     * the text and image views, rebuilds both adapters and schedules the layout-dependent checks
     * for the details links.
     */
    private void updateUi(WeatherEntity weatherEntity) {
        if(getContext() == null){
            return;
        }
        // The save happens before the null check, so with shouldLoad true a null entity is passed
        // to the save as well.
        if(shouldLoad){
            PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getContext());
        }
        if(weatherEntity == null){
            return;
        }
        DebugLog.loge("updateUI");
        this.weatherEntity = weatherEntity;
        try {
            // The offset arrives as hours in a string. "5.5" becomes 5.5 × 3,600,000 = 19,800,000
            // ms. A string that cannot be parsed keeps the previous offsetMillis.
            offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60 * 60 * 1000);
        } catch (NumberFormatException ex){}
        // For the current location, the device zone replaces the parsed offset only while the
        // device is in daylight time. Example: a raw offset of 3,600,000 plus 3,600,000 of DST
        // savings gives 7,200,000. Outside daylight time the parsed value stays.
        if(address.isCurrentAddress) {
            int timeZoneOffset = TimeZone.getDefault().getRawOffset();
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timeZoneOffset += TimeZone.getDefault().getDSTSavings();
                if(offsetMillis != timeZoneOffset){
                    offsetMillis = timeZoneOffset;
                }
            }
        }else {
            // TimeZone.getTimeZone returns GMT for an unknown ID. GMT is never in daylight time,
            // so in that case the parsed offset stays.
            TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
            int timeZoneOffset = tz.getRawOffset();
            if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
                DebugLog.logd("--------\ninDaylightTime - TimeZone: " + weatherEntity.getTimezone() + "\n--------");
                timeZoneOffset += tz.getDSTSavings();
                if (offsetMillis != timeZoneOffset) {
                    offsetMillis = timeZoneOffset;
                }
            }
        }

        weatherScroll.fullScroll(ScrollView.FOCUS_UP);
        adsScroll.fullScroll(ScrollView.FOCUS_UP);

        //set weather and today data
        currently = weatherEntity.getCurrently();
        int iconId = WeatherUtils.getWeatherIcon(currently.getIcon());
        // Any summary containing "Humid" overrides the mapped icon with the humidity icon. The
        // icon is used for both the main and the precipitation image.
        if(currently.getSummary().contains("Humid")) {
            iconId = R.drawable.ic_humidity_new;
        }
        timezone = weatherEntity.getTimezone();
        dateText.setText(DateTimeUtils.formatDayAndDate(getContext(), timezone));
        // This text is replaced by updateClock a few lines below, which shows the current time at
        // the location rather than the reading's time.
        hourText.setText(DateTimeUtils.formatWithOffset(currently.getTime() * 1000L, offsetMillis, "HH:mm"));
        summaryText.setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));


        hourlyData = weatherEntity.getHourly().getData();
        dailyData = weatherEntity.getDaily().getData();
        // The first daily entry is treated as today. It supplies the min and max temperatures,
        // sunrise, sunset and moon phase.
        todayData = dailyData.get(0);

        if(!is12HourFormat()){
            sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
            sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
        }
        else {
            sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
            sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
        }
        updateClock();

        // Temperatures are stored in Fahrenheit and converted only for Celsius display.
        if (isFahrenheit())
        {
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(todayData.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(todayData.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
        }
        else {
            // Celsius readings from 1 to 9 get a leading zero: 5 shows as "05". Zero, negatives
            // and values of 10 or more are shown unpadded.
            if(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0)
            {
                temperatureText.setText("0"+Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
            else
                {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
        }

        weatherHomeImage.setImageResource(iconId);
        // Cloud cover and humidity are fractions from 0 to 1, so 0.47 is shown as "47%".
        cloudCoverText.setText(Math.round(currently.getCloudCover()*100.0) +"%");
        humidityText.setText(Math.round(currently.getHumidity()*100.0) +"%");
        moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()),getContext()));
        moonPhaseImage.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));
        // The number is truncated while the rating uses the unrounded value, so a UV index of 6.8
        // shows "6" followed by the rating for 6.8.
        final int index = (int) currently.getUvIndex();
        final String uvText = WeatherUtils.getUvIndexRating(getContext(), currently.getUvIndex());
        uvIndexText.setText(index +" " + "(" + uvText + ")");
        // Builds text such as "(type) 50%" from a probability string like "0.5". A null
        // probability counts as "0", and an unparsable one appends " 0". The same text goes into
        // both rain views.
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(WeatherUtils.getPrecipTypeText(getContext(), currently.getPrecipType())).append(")");
        try {
            builder.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
        } catch (NumberFormatException ex){
            builder.append(" 0");
        }
        builder.append("%");
        chanceOfRainText.setText(builder.toString().trim());
        rainProbabilityText.setText(builder.toString().trim());

        // Prints up to six decimals with no trailing zeros, so 0.25 gives "0.25" and 0 gives "0".
        DecimalFormat format = new DecimalFormat("#0.######");




        if (isFahrenheit())
        {
            dewPointText.setText(Math.round(currently.getDewPoint()) +"");
            feelsLikeText.setText(Math.round(currently.getApparentTemperature()) +"");
        }
        else{
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())) +"");
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) +"");
        }

        // This writes the wind speed and direction into windText.
        updateWindText();
        // Precipitation intensity is stored in inches. It is converted when the stored unit is mm,
        // which is also the default when nothing is stored.
        if(SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())){
            precipitationText.setText(String.valueOf(format.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(format.format(currently.getPrecipIntensity()) + " " + getContext().getString(R.string.unit_in));
        }
        pressureText.setText(WeatherUtils.formatPressure(getContext(), currently.getPressure()));

        // Both adapters are rebuilt on every render so they pick up the current units, time format
        // and offset. Each recycler also gets a new layout manager.
        hourAdapter = new HourAdapter(getContext(), hourlyData, offsetMillis,isFahrenheit(), is12HourFormat(), this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        hourRecycler.setLayoutManager(layoutManager);
        hourRecycler.setItemAnimator(new DefaultItemAnimator());
        hourRecycler.setAdapter(hourAdapter);
        hourAdapter.notifyDataSetChanged();


        dayAdapter = new DayAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);
        LinearLayoutManager dLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        dayRecycler.setLayoutManager(dLayoutManager);
        dayRecycler.setItemAnimator(new DefaultItemAnimator());
        dayRecycler.setNestedScrollingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The day list gets a minimum height of 600 only on API 23 and above.
            dayRecycler.setMinimumHeight(600);
        }
        dayRecycler.setAdapter(dayAdapter);
        dayAdapter.notifyDataSetChanged();


        precipTypeImage.setImageResource(iconId);
        mainActivity.setHomeImage(WeatherIconMapper.getWeatherIconBackground(currently.getIcon()));
        weatherScroll.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        weatherScroll.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Ellipsis can only be measured after layout, so the check is posted to run after
        // summaryText has been laid out.
        summaryText.post(() ->updateDetailVisibility());
        scheduleDetailCheck();
        scheduleScrollToLast();
    }
    /**
     * The current-conditions details link appears when the summary, wind or rain text is cut off,
     * and is hidden when all three fit.
     */
    private void updateDetailVisibility(){
        if(!(WeatherUtils.isTextEllipsized(summaryText)) && !(WeatherUtils.isTextEllipsized(windText))
                && !(WeatherUtils.isTextEllipsized(rainProbabilityText))){
            detailCurrentlyLayout.setVisibility(View.GONE);
        }else {
            detailCurrentlyLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The link is hidden first and shown again by the posted check only if some detail text is cut
     * off. This way it reflects the newly set text, not the previous render.
     */
    private void scheduleDetailCheck() {
        detailWeatherLayout.setVisibility(View.GONE);
        new Handler().post(() -> showDetailIfNeeded());
    }
    private void showDetailIfNeeded() {
        if(WeatherUtils.isTextEllipsized(humidityText) || WeatherUtils.isTextEllipsized(chanceOfRainText)
                || WeatherUtils.isTextEllipsized(moonPhasesText) || WeatherUtils.isTextEllipsized(precipitationText)
                || WeatherUtils.isTextEllipsized(feelsLikeText) || WeatherUtils.isTextEllipsized(sunriseText)
                || WeatherUtils.isTextEllipsized(dewPointText) || WeatherUtils.isTextEllipsized(cloudCoverText)
                || WeatherUtils.isTextEllipsized(uvIndexText) || WeatherUtils.isTextEllipsized(pressureText)
                || WeatherUtils.isTextEllipsized(sunsetText)){
            detailWeatherLayout.setVisibility(View.VISIBLE);
        }
    }

    private void scheduleScrollToLast() {
        new Handler().post(() -> scrollHourToEnd());
    }

    /**
     * Scrolls the hourly strip to its last item when WeatherUtils.shouldScrollToEnd allows it. Any
     * failure, such as a missing adapter, is only logged.
     */
    private void scrollHourToEnd() {
        if (WeatherUtils.shouldScrollToEnd(getContext())) {
            try {
                hourRecycler.smoothScrollToPosition(hourRecycler.getAdapter().getItemCount() - 1);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }


    /**
     * Reads the stored wind unit, with km/h as the default, and converts the speed to that unit.
     * Any stored value other than the four checked shows the raw speed with the distance_mi label.
     * The compass direction is then appended after a space.
     */
    private void updateWindText() {
        if (currently == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toKmh(currently.getWindSpeed()))))
                    .append(" ").append(getContext().getString(R.string.distance_km));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toMetersPerSecond(currently.getWindSpeed()))))
                    .append(" ").append(getContext().getString(R.string.distance_ms));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toKnots(currently.getWindSpeed()))))
                    .append(" ").append(getContext().getString(R.string.distance_knot));
        } else if (SharedPreference.getString(getContext(), "WIND_SPEED_UNIT",
                WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(WeatherUtils.toFeetPerSecond(currently.getWindSpeed()))))
                    .append(" ").append(getContext().getString(R.string.distance_fts));
        } else {
            builder.append(String.valueOf(Math.round(currently.getWindSpeed())))
                    .append(" ").append(getContext().getString(R.string.distance_mi));
        }
        windText.setText(builder.append(" ").append(WeatherUtils.getWindDirection(currently.getWindBearing(), getContext())).toString());
    }

    @Override
    public void onTemperatureUnitChanged() {
        super.onTemperatureUnitChanged();
        if (isFahrenheit())
        {
            feelsLikeText.setText(Math.round(currently.getApparentTemperature())+"");
            temperatureText.setText(Math.round(currently.getTemperature()) + "");
            minTemperatureText.setText(Math.round(todayData.getTemperatureMin()) + "");
            maxTemperatureText.setText(Math.round(todayData.getTemperatureMax()) + "");
            temperatureTypeText.setText("F");
            dewPointText.setText(Math.round(currently.getDewPoint())+"");
        }
        else {
            dewPointText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))+"");
            feelsLikeText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())) +"");
            minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin())) + "");
            maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax())) + "");
            temperatureTypeText.setText("C");
            if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 &
                    Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0){
                temperatureText.setText("0"+ Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
            }
            else {
                temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
            }
        }

        hourAdapter = new HourAdapter(getContext(), hourlyData, offsetMillis,
                isFahrenheit(), is12HourFormat(), this, this);
        dayAdapter = new DayAdapter(getContext(), dailyData, timezone, isFahrenheit(), this, this);

        hourRecycler.setAdapter(hourAdapter);
        dayRecycler.setAdapter(dayAdapter);

        hourAdapter.notifyDataSetChanged();
        dayAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPrecipitationUnitChanged() {
        super.onPrecipitationUnitChanged();
        DecimalFormat format = new DecimalFormat("#0.######");
        if(SharedPreference.getString(getContext(), "PRECIPITATION_UNIT", Precipitation.mm.toString())
                .equals(Precipitation.mm.toString())){
            precipitationText.setText(String.valueOf(format.format(WeatherUtils.inchesToMillimeters(currently.getPrecipIntensity()))
                    + " " + getContext().getString(R.string.unit_mm)));
        } else {
            precipitationText.setText(format.format(currently.getPrecipIntensity())
                    + " " + getContext().getString(R.string.unit_in));
        }
    }

    @Override
    public void onPressureUnitChanged() {
        // Reformats the stored pressure with whatever unit formatPressure now selects.
        super.onPressureUnitChanged();
        pressureText.setText(WeatherUtils.formatPressure(getContext(), currently.getPressure()));
    }

    @Override
    public void onWindSpeedUnitChanged() {
        super.onWindSpeedUnitChanged();
        updateWindText();
    }

    @Override
    public void onTimeFormatChanged() {
        super.onTimeFormatChanged();
        // An ad page or a page not loaded yet has nothing to show; updateUi applies the format
        // when its weather comes.
        if (weatherEntity == null) {
            return;
        }
        DebugLog.loge("is12hTimeFormat: " + is12HourFormat());
        if(!is12HourFormat()){
            sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "HH:mm"));
            sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "HH:mm"));
        }
        else {
            sunriseText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, offsetMillis, "hh:mm a"));
            sunsetText.setText(DateTimeUtils.formatWithOffset(weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, offsetMillis, "hh:mm a"));
        }
        updateClock();
        hourAdapter = new HourAdapter(getContext(), hourlyData, offsetMillis,
                isFahrenheit(), is12HourFormat(), this, this);

        hourRecycler.setAdapter(hourAdapter);

        hourAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDateFormatChanged() {
        // Redraws the date line for the stored time zone using the new date format.
        super.onDateFormatChanged();
        dateText.setText(DateTimeUtils.formatDayAndDate(getContext(), timezone));
    }

    @Override
    public void onError(RequestType requestType, int statusCode, String statusMessage) {
        WeatherUtils.dismissLoadingDialog();
        refreshLayout.setRefreshing(false);
        Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
        if(requestType.equals(RequestType.WEATHER_REQUEST)) {
            weatherPresenter.setWeatherPending(false);
            mainActivity.setLocationClickable(true);
            if(statusCode != -101){
                mainActivity.setHomeImage(R.drawable.bg1);
            }
            refreshLayout.setRefreshing(false);
            if(!statusMessage.isEmpty()) {
                showToast(statusMessage);
            }
        }
        super.onError(requestType, statusCode, statusMessage);
    }

    /**
     * A failed request resets the background to bg1 and stops the refresh spinner.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        mainActivity.setHomeImage(R.drawable.bg1);
        refreshLayout.setRefreshing(false);
    }

    /**
     * The "more" buttons open the daily or hourly detail screen only when their list is non-empty.
     * Each gets the lists, time zone, offset and address name, with the drawer locked closed. The
     * two details links open dialogs on one lazily created WeatherDialogs.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llMoreDay:
                if (dailyData.size() != 0) {
                    mainActivity.dailyFragment = new DailyFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", offsetMillis);

                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.dailyFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.dailyFragment,true);
                }
                break;

            case R.id.llMoreHour:
                if (hourlyData.size() != 0) {
                    mainActivity.hourlyDetailFragment = new HourlyDetailFragment();
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_HOURLY", hourlyData);
                    bundle.putSerializable("KEY_DAY", dailyData);
                    bundle.putString("KEY_TIMEZONE", timezone);
                    bundle.putInt("KEY_OFFSET", offsetMillis);
                    bundle.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
                    mainActivity.hourlyDetailFragment.setArguments(bundle);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyDetailFragment, true);
                }
                break;
            case R.id.tv_detail_currently:
                if(detailDialog == null){
                    detailDialog = new WeatherDialogs();
                }
                detailDialog.showCurrentlyDialog(getContext(), currently, offsetMillis, timezone, todayData);
                break;
            case R.id.tv_detail_weather_detail:
                if(detailDialog == null){
                    detailDialog = new WeatherDialogs();
                }
                detailDialog.showWeatherDetailDialog(getContext(), weatherEntity, currently, offsetMillis);
                break;
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onItemAction(View view, int pos, boolean longClick) {
        if (view.getId() == R.id.tvDayItem) {
            try {
                if(weatherEntity != null) {
                    final String address = this.address.getFormatted_address();
                    final double latitude = this.address.getGeometry().getLocation().getLat();
                    final double longitude = this.address.getGeometry().getLocation().getLng();
                    final long time = weatherEntity.getDaily().getData().get(pos).getTime();
                    mainActivity.hourlyFragment = HourlyFragment.newInstance(address, timezone, latitude, longitude, time);
                    if(this.address.isCurrentAddress){
                        mainActivity.hourlyFragment.setUseCurrentAddress(true);
                    }
                    mainActivity.hourlyFragment.setDataDay(weatherEntity.getDaily().getData().get(pos));
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mainActivity.showFragment(mainActivity.hourlyFragment, true);
                }

            } catch (Exception ex){
                DebugLog.loge(ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void updateClock() {
        try {
            if(!is12HourFormat())
            {
                hourText.setText(DateTimeUtils.formatNowWithOffset(offsetMillis, "HH:mm"));
                hourTypeText.setText("");
            }else {
                hourText.setText(DateTimeUtils.formatNowWithOffset(offsetMillis, "hh:mm"));
                hourTypeText.setText(DateTimeUtils.formatNowWithOffset(offsetMillis, "a"));
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    @Override
    public void onViewToggled(View v, boolean opened) {

    }
}
