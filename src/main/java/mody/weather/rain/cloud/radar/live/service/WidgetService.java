/*
 * Refreshes the stored weather behind home-screen widgets for the one address whose id arrives in
 * the job intent. refreshWidget either ends early (offline, no address, widgets not updatable,
 * zero coordinates, or data under 30 minutes old) or posts a weather request or a location lookup
 * to the handler. Results return through onSuccess or onError. Weather is parsed and saved, and
 * location is parsed, on an RxJava io thread, and the outcome is delivered on the main thread. A
 * located address is fed back into refreshWidget. finishRefresh clears refreshing, updates
 * WidgetHelper, redraws widgets and stops the service, while the worker thread spins on refreshing
 * for up to two minutes.
 */
package mody.weather.rain.cloud.radar.live.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.LocationFinder;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.PermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.models.LocationNetwork;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

public class WidgetService extends JobIntentService implements WeatherCallback {
    private Context         context;
    private LocationFinder locationFinder;
    private WeatherRequest weatherRequest;
    private Address         address;
    /**
     * Overwritten from the intent's ADDRESS_ID extra; used as the WidgetHelper key for the
     * requested and error marks.
     */
    private String          addressId = "";
    private Handler handler = new Handler();
    private volatile boolean refreshing = false;
    /**
     * Start of the current job, used by the two-minute timeout in onHandleWork.
     */
    private long startTime = 0;

    public static void start(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 114, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        locationFinder = new LocationFinder(this);
        // This service is the callback, so weather request results arrive in onSuccess and
        // onError.
        weatherRequest = new WeatherRequest(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getExtras() != null) {
            try {
                startTime = System.currentTimeMillis();
                Bundle bundle = intent.getExtras();
                // Work runs only when the extras hold this exact key; otherwise refreshing stays
                // false and the job ends at once.
                if (bundle.containsKey("mody.weather.rain.cloud.radar.liveWIDGET_REFRESH")) {
                    addressId = bundle.getString("ADDRESS_ID");
                    address = ApplicationModules.getAddressByName(context, addressId);
                    // Only the id is checked here; a null address found for it is handled inside
                    // refreshWidget by a delayed finish.
                    if (addressId != null) {
                        refreshWidget(address);
                    }
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            // Wait for the refresh to finish, giving up after two minutes
            while (refreshing) {
                // For example, a job started at time t that is still refreshing at t+120000 ms
                // calls finishRefresh, which clears the flag and ends the loop.
                if (System.currentTimeMillis() - startTime >= 120000L) {
                    DebugLog.loge("TIME_OUT");
                    finishRefresh();
                }
            }
        }
    }

    private void finishRefresh() {
        try {
            DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
            refreshing = false;
            // The address is removed from WidgetHelper's refreshing list before refreshWidgets, so
            // the redraw already sees it gone.
            WidgetHelper.removeRefreshingAddress(ApplicationModules.getAddressId(address));
            WeatherUtils.refreshWidgets(context);
            stopSelf();
        } catch (Exception exception) {
             exception.printStackTrace();
        }
    }

    public void refreshWidget(Address address) {
        // Set first so that onHandleWork keeps waiting even when the refresh ends through a
        // delayed finish.
        refreshing = true;
        if (!UtilsLib.isNetworkConnect(context) || address == null) {
            handler.postDelayed(() -> finishRefresh(), 1500);
            return;
        }
        DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
        if (!WeatherUtils.canUpdateWidgets(context)) {
            finishRefresh();
            return;
        }
        // LocationService is started as a side task whenever permission and location services
        // allow; a failure to start it is only logged.
        if (PermissionChecker.getInstance().hasLocationPermission(context) && WeatherUtils.isLocationServiceAvailable(context)) {
            try {
                Intent iService = new Intent(context, LocationService.class);
                context.startService(iService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A current-location address with no coordinates is located first. onSuccess handles a
        // CURRENT_LOCATION_IP result by parsing it and calling refreshWidget again with the new
        // address.
        if (address.isCurrentAddress && address.getGeometry() == null) {
            handler.post(() -> detectLocation());
            return;
        }
        double lat = address.getGeometry().getLocation().getLat();
        double lon = address.getGeometry().getLocation().getLng();
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // A latitude or longitude of exactly 0.0 counts as no location and ends the refresh
        // without a request.
        if (lat == 0.0 || lon == 0.0) {
            finishRefresh();
            return;
        }
        // 1800000 ms is 30 minutes. Data saved 25 minutes ago ends the refresh after 3 seconds
        // with no request; data saved 40 minutes ago is fetched again.
        if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 1800000L) {
            handler.postDelayed(() -> finishRefresh(), 3000);
            return;
        }
        weatherRequest.setLocationKey(address.getFormatted_address());
        handler.post(() -> requestWeatherAt(lat, lon));
    }

    private void detectLocation() {
        locationFinder.detectLocation(context);
    }

    private void requestWeatherAt(double lat, double lon) {
        weatherRequest.getWeatherDataIfStale(lat, lon, 0);
    }

    @SuppressLint({"CheckResult"})
    private void fetchWeather(String data) {
        // Parsing and saving run on the io scheduler, and the outcome is handled on the main
        // thread, where the handler also posts.
        Observable.create(emitter -> loadWeatherInBackground(data, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> this.onWeatherFetched(o),
                        this::onWeatherFetchError);
    }

    private void loadWeatherInBackground(String data, ObservableEmitter emitter) throws Exception {
        try {
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherData(data);
            if (weatherEntity != null) {
                weatherEntity.setUpdatedTime(System.currentTimeMillis());
                ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weatherEntity);
                // True means the data was parsed and saved; false means parsing returned null.
                // After onError, the following onComplete is ignored by the emitter.
                emitter.onNext(true);
            } else emitter.onNext(false);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onWeatherFetched(Object value) throws Exception {
        // A successful save clears the address's requested mark, and a failed parse sets it. Both
        // cases finish one second later.
        if ((boolean)value) {
            WidgetHelper.clearRequested(addressId);
        } else {
            WidgetHelper.markRequested(addressId);
        }
        handler.postDelayed(this::finishRefresh, 1000);
    }

    private void onWeatherFetchError(Throwable error) throws Exception {
        WidgetHelper.markRequested(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @SuppressLint({"CheckResult"})
    private void fetchCurrentLocation(String data) {
        Observable.create(emitter -> loadLocationInBackground(data, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> this.onLocationFetched(o),
                        this::onLocationError);
    }

    private void loadLocationInBackground(String data, ObservableEmitter emitter) throws Exception {
        try {
            LocationNetwork locationNetwork = parseLocation(data);
            Address address = new Address();
            address.isCurrentAddress = true;
            try {
                // Produces "city,country". A null city gives a leading comma. If parsing returned
                // null, this throws, and the address keeps the current-location label with no
                // geometry.
                address.setFormatted_address(String.format("%s,%s", locationNetwork.getCity() == null ? "" : locationNetwork.getCity(), locationNetwork.getCountry()));
                address.setGeometry(new Geometry(new Location(locationNetwork.getLatitude(), locationNetwork.getLongitude())));
                // The located address is saved only when both fields were set without error.
                PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
            } catch (Exception e) {
                address.setFormatted_address(context.getString(R.string.txt_current_location));
            }
            emitter.onNext(address);
        } catch (Exception e) {
            DebugLog.loge(e);
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private void onLocationFetched(Object data) throws Exception {
        Address address = (Address)data;
        // Without coordinates the error path is taken, because refreshWidget would otherwise start
        // another location lookup for this current address.
        if (address.getGeometry() == null) {
            showWidgetError();
        } else {
            refreshWidget(address);
        }
    }

    private void onLocationError(Throwable error) throws Exception {
        showWidgetError();
    }

    private void showWidgetError() {
        // Marks the address as requested and ends the refresh after one second.
        WidgetHelper.markRequested(addressId);
        handler.postDelayed(this::finishRefresh, 1000);
    }

    @Override
    @SuppressLint({"CheckResult"})
    public void onSuccess(RequestType requestType, String data, String extra) {
        DebugLog.loge("\nGet weather data success\n" + extra);
        // Results that arrive after the refresh has ended, for example after the timeout, are
        // dropped.
        if (!refreshing) {
            return;
        }
        if (requestType.equals(RequestType.WEATHER_REQUEST)) {
            fetchWeather(data);
        } else if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            fetchCurrentLocation(data);
        }
    }

    private LocationNetwork parseLocation(String data) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            // Parses in two steps, string to JsonObject and then to LocationNetwork. Any exception
            // returns null, which loadLocationInBackground treats as a failed location.
            return gson.fromJson(jsonObject, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        DebugLog.loge("\nTAG: " + requestType + "\naddress_id: " + addressId);
        showWidgetError();
    }

    @Override
    public void onDestroy() {
        DebugLog.loge("");
        super.onDestroy();
    }
}
