/*
 * Runs as a sticky background service that gets a device location fix and turns it into a stored
 * current address. A fix comes from the fused provider through a Google API client when Play
 * Services is available, or else from the last known location of an enabled device provider; each
 * attempt arms a 180-second handler timeout that starts another. Every fix goes into lastLocation
 * and is handed to an address-lookup intent service, whose result comes back through the inner
 * result receiver; if that lookup fails or returns nothing, a reverse-geocode network request is
 * sent and its JSON is parsed off the main thread. A resolved address is saved to preferences,
 * broadcast, and pushed to widgets, the ongoing notification and the event bus, while address
 * failures broadcast the same action with DETECT_LOCATION set to false. Location provider changes
 * either restart the fix or retry the address lookup.
 */
package mody.weather.rain.cloud.radar.live.service;

import static com.utility.DebugLog.logd;
import static com.utility.DebugLog.loge;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.RequestSender;
import mody.weather.rain.cloud.radar.live.util.PlaceCityStore;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetSettings;
import mody.weather.rain.cloud.radar.live.models.CurrentLocation.AddressLocation;
import mody.weather.rain.cloud.radar.live.models.CurrentLocation.Components;
import mody.weather.rain.cloud.radar.live.models.CurrentLocation.CurrentLocation;
import mody.weather.rain.cloud.radar.live.models.Event;
import mody.weather.rain.cloud.radar.live.models.GeoPlace;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the Volley, WeatherCallback and Play Services listener interfaces itself, so every
 * location, connection and network result arrives on this one instance.
 */
public class LocationService extends Service
    implements Response.ErrorListener, WeatherCallback, GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

  /**
   * Set to the service itself in onCreate; onConnected does nothing while this is still null.
   */
  private Context context;
  private AddressResultReceiver addressReceiver;
  private GoogleApiClient apiClient;
  private Handler handler = new Handler();
  /**
   * Most recent fix; both address paths read its coordinates for the stored geometry and the
   * fallback request.
   */
  protected Location lastLocation;
  protected boolean fetchingAddress = false;      //true while an address lookup is pending.
  private ContentObserver powerSaveObserver;

  @Override public void onCreate() {
    super.onCreate();
    context = this;
    // Created in onCreate, which runs on the main thread, so onReceiveResult is delivered there.
    addressReceiver = new AddressResultReceiver(new Handler());
    buildApiClient();
    // Both this receiver and the power-save observer are unregistered in onDestroy, so the two
    // registrations must stay paired with those calls.
    registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    registerPowerSaveObserver();
  }

  protected synchronized void buildApiClient() {
    try {
      // Any result other than SUCCESS leaves apiClient null, which sends connectApiClient down the
      // device-location path.
      if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
          == ConnectionResult.SUCCESS) {
        apiClient = new GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
      }
    } catch (Exception e) {
      // Sent without the DETECT_LOCATION extra, unlike broadcastLocationFailure.
      sendBroadcast(new Intent("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION"));
    }
  }

  private void connectApiClient() {
    try {
      // Dropping an existing connection first makes the connect below fire onConnected again,
      // which is where a new update request is made.
      disconnectApiClient();
      // apiClient stays null when Play Services is unavailable; then the device's location
      // manager gives the fix.
      if (apiClient == null) buildApiClient();
      if (apiClient != null) apiClient.connect();
      else requestDeviceLocation();
    } catch (Exception e) {
      e.printStackTrace();
    } catch (VerifyError e) {
    }
  }

  private void disconnectApiClient() {
    if (apiClient != null && apiClient.isConnected()) apiClient.disconnect();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    loge("LocationService - onStartCommand");
    connectApiClient();
    // START_STICKY lets the system recreate the service after it is killed; the intent passed in
    // is never read, so a null one does no harm.
    return START_STICKY;
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onDestroy() {
    loge("LocationService - onDestroy");
    unregisterReceiver(providerReceiver);
    getContentResolver().unregisterContentObserver(powerSaveObserver);
    disconnectApiClient();
    // Removes a pending timeout so no reconnect runs after the service is gone.
    if (handler != null) handler.removeCallbacks(timeoutRunnable);
    super.onDestroy();
  }

  @Override public void onConnected( Bundle connectionHint) {
    if (context == null) return;
    try {
      if (hasLocationPermission(context)) {
        // Armed before the request, so if no update arrives within 180 s, onTimeout starts a new
        // attempt.
        startTimeout();
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(180000L);
        mLocationRequest.setFastestInterval(30000L);
        // Only one update is delivered per request, so repeated fixes come from the timeout
        // reconnecting, not from the interval values.
        mLocationRequest.setNumUpdates(1);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, mLocationRequest, this);
      } else {
        loge("Location permission not granted");
      }
      // An address fetch still pending from before the connection is started again here.
      if (fetchingAddress) startAddressFetch();
    } catch (Exception e) {
    }
  }

  /**
   * Without Play Services: the last fix an enabled provider knows, asked again, as in onConnected,
   * every 180 s.
   */
  @SuppressLint("MissingPermission")
  private void requestDeviceLocation() {
    // Without permission no timeout is armed, so this path does not retry on its own; a provider
    // change or a new start command is needed.
    if (!hasLocationPermission(context)) return;
    startTimeout();
    LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    // Only enabled providers are listed; the first one with a non-null last fix wins, and if none
    // has one, nothing happens until the timeout fires.
    for (String provider : locationManager.getProviders(true)) {
      Location location = locationManager.getLastKnownLocation(provider);
      if (location != null) {
        // Calling the listener directly sends this fix down the same path as a fused update.
        onLocationChanged(location);
        return;
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.M)
  public boolean hasLocationPermission(Context context) {
    int fineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    int coarseLocation =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    // Both permissions are required, so a coarse-only grant counts as no permission.
    return fineLocation == PackageManager.PERMISSION_GRANTED
        && coarseLocation == PackageManager.PERMISSION_GRANTED;
  }

  @Override public void onConnectionSuspended(int result) {
    apiClient.connect();
  }

  @Override public void onConnectionFailed(ConnectionResult result) {
    disconnectApiClient();
    sendBroadcast(new Intent("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION"));
  }

  @Override public void onLocationChanged(Location location) {
    if (location != null) {
      logd("\n----\n" +
          "latitude: " + location.getLatitude() +
          "\nlongitude: " + location.getLongitude() +
          "\n----");

      lastLocation = location;
      // Every non-null fix starts a new address lookup, even if the coordinates have not changed.
      startAddressFetch();
    }
  }

  /**
   * Schedules a location check to run again after 180 seconds.
   */

  private void startTimeout() {
    if (handler == null) handler = new Handler();
    // Removing before posting keeps at most one timeout pending; a second call restarts the 180 s
    // window rather than adding another.
    handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, 180000);
  }

  private Runnable timeoutRunnable = () -> onTimeout();

  private void onTimeout() {
    // While location is unavailable this re-arms itself, polling every 180 s until it becomes
    // available.
    if (WeatherUtils.isLocationServiceAvailable(this)) {
      connectApiClient();
    } else {
      startTimeout();
    }
  }

  private void retryAddressFetch() {
    // Guarded because the fetch service and its network fallback both read lastLocation.
    if (lastLocation != null) startAddressFetch();
  }

  //check if the GPS provider is enabled.
  public boolean isGpsEnabled() {
    try {
      LocationManager locationManager =
          (LocationManager) context.getSystemService(LOCATION_SERVICE);
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception e) {
    }
    // Also reached when the lookup throws.
    return false;
  }

  private void requestAddressFromCoordinates(double latitude, double longitude) {
    try {
      // When offline no request is sent and no failure is broadcast.
      if (UtilsLib.isNetworkConnect(this)) {
        loge("");
        // The reply comes back through onSuccess or onError tagged ADDRESS_DETAILS.
        new RequestSender().sendTypedRequest(UrlBuilder.reverseGeocodeUrl(latitude, longitude),
            "GET_ADDRESS_FROM_LAT_LNG", true, this,
            RequestType.ADDRESS_DETAILS);
      }
    } catch (Exception e) {
    }
  }

  @Override public void onErrorResponse(VolleyError error) {
    broadcastLocationFailure();
  }

  @Override
  @SuppressLint("CheckResult")
  public void onSuccess(RequestType requestType, String response, String requestId) {
    if (requestType == RequestType.ADDRESS_DETAILS) {
      // An empty or null reply is dropped without broadcasting a failure.
      if (response != null && !response.isEmpty()) {
        // Parsing, saving and broadcasting run on the io scheduler; only the result callbacks
        // return to the main thread, where any error becomes a failure broadcast.
        Observable.create(emitter -> saveAddressFromJson(response, emitter))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> ignoreResult(o), e -> onAddressError(e));
      }
    }
  }

  /**
   * The emitted value carries nothing the caller uses.
   */
  private static void ignoreResult(Object o) throws Exception {

  }

  private void saveAddressFromJson(String response, ObservableEmitter emitter) throws Exception {
    CurrentLocation currentLocation = parseCurrentLocation(response);
    // A null from parseCurrentLocation (unparseable JSON) and an empty result list are both
    // reported as errors.
    if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
      try {
        String placeAddress = currentLocation.getResults().get(0).getFormatted_address();
        String shortAddress = formatAddress(currentLocation.getResults().get(0));
        // Unless the full address is preferred, the short form is stored; for example, with full
        // "1 Main St, Springfield, IL, USA", the stored text becomes something like "Illinois,
        // United States".
        if (!WeatherUtils.isShowFullAddress(context)) {
          placeAddress = shortAddress;
        }

        Address address = new Address();
        mody.weather.rain.cloud.radar.live.models.Location.Location mLocation =
            new mody.weather.rain.cloud.radar.live.models.Location.Location(lastLocation.getLatitude(),
                lastLocation.getLongitude());
        Geometry geometry = new Geometry(mLocation);
        address.setFormatted_address(placeAddress);
        address.setGeometry(geometry);
        address.isCurrentAddress = true;

        // Same key as the result-receiver path, so whichever source finishes last sets the stored
        // address.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        notifyAddressChanged();
        sendBroadcast(new Intent("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION"));

        // Rounds to at most four decimals and drops trailing zeros: 51.507351 becomes "51.5074",
        // and 2.5 stays "2.5".
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace geoPlace = new GeoPlace();
        geoPlace.latitude = df.format(lastLocation.getLatitude());
        geoPlace.longitude = df.format(lastLocation.getLongitude());
        geoPlace.full_address_name = placeAddress;
        geoPlace.short_address_name = shortAddress;
        PlaceCityStore.saveGeoPlace(this, geoPlace);

        emitter.onNext(true);
      } catch (Exception e) {
        loge(e);
        // The onComplete below is then ignored, since the emitter has already terminated.
        emitter.onError(e);
      }
    } else {
      emitter.onError(new NullPointerException(""));
    }
    emitter.onComplete();
  }

  private void onAddressError(Throwable e) throws Exception {
    broadcastLocationFailure();
  }

  /**
   * Builds a short "region, country" label from the first-level administrative area and country
   * components, in list order; for example, "California" then "United States" gives "California,
   * United States", a country alone gives just that name, and neither gives an empty string.
   */
  private String formatAddress(AddressLocation address) {
    if (address == null) return "";
    try {
      StringBuilder addressBuilder = new StringBuilder();
      ArrayList<Components> address_components = address.address_components;
      for (int i = 0; i < address_components.size(); i++) {
        if (address_components.get(i).types.contains("administrative_area_level_1")) {
          addressBuilder.append(address_components.get(i).long_name);
        }
        if (address_components.get(i).types.contains("country")) {
          addressBuilder.append(addressBuilder.length() > 0 ? ", " : "").append(address_components.get(i).long_name);
        }
      }
      return addressBuilder.toString().trim();
    } catch (Exception e) {
      loge(e);
    }
    // Reached only when reading the components throws.
    return address.getFormatted_address();
  }

  @Override public void onError(RequestType requestType, int responseCode, String responseMsg) {
    if (requestType == RequestType.ADDRESS_DETAILS)
      broadcastLocationFailure();
  }

  private void broadcastLocationFailure() {
    Intent intent = new Intent("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION");
    // The false flag lets listeners tell a failed lookup from the success broadcasts, which carry
    // no extra.
    intent.putExtra("DETECT_LOCATION", false);
    sendBroadcast(intent);
  }

  private CurrentLocation parseCurrentLocation(String response) {
    try {
      Gson gson = new Gson();
      JsonObject jsonResponse = gson.fromJson(response, JsonObject.class);
      Type type = new TypeToken<CurrentLocation>() {
      }.getType();
      // Any parse failure yields null rather than an exception.
      return gson.fromJson(jsonResponse, type);
    } catch (Exception e) {
    }
    return null;
  }

  BroadcastReceiver providerReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // With GPS on, the whole fix is restarted; otherwise the address for the last known fix, if
      // there is one, is looked up again.
      if (isGpsEnabled()) {
        connectApiClient();
      } else {
        retryAddressFetch();
      }
    }
  };

  // Resolves the address through FetchAddressIntentService, falling back to a network request.
  protected void startFetchService() {
    try {
      Intent intent = new Intent(this, FetchAddressIntentService.class);
      // Pass the result receiver as an extra to the service.
      intent.putExtra("mody.weather.rain.cloud.radar.live.RECEIVER", addressReceiver);
      // Pass the location data as an extra to the service.
      intent.putExtra("mody.weather.rain.cloud.radar.live.LOCATION_DATA_EXTRA", lastLocation);
      //start intent service
      FetchAddressIntentService.start(context, intent);
    } catch (Exception e) {
      // The network fallback is used only when starting the fetch service throws.
      requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
    }
  }

  public void startAddressFetch() {
    // The flag stays set until the result receiver clears it, so a reconnect in the meantime
    // restarts the fetch.
    fetchingAddress = true;
    startFetchService();
  }

  class AddressResultReceiver extends ResultReceiver {
    AddressResultReceiver(Handler handler) {
      super(handler);
    }

    /**
     * Receives the address sent from FetchAddressIntentService and stores it.
     */
    @Override protected void onReceiveResult(int resultCode, Bundle resultData) {
      // Cleared whatever the result, so a failed lookup is not repeated on reconnect.
      fetchingAddress = false;
      String mAddressOutput = resultData.getString("mody.weather.rain.cloud.radar.live.RESULT_DATA_KEY");
      if (lastLocation != null) {
        // Only result code 0 takes the storing branch; any other code is logged and falls back to
        // the network request.
        if (resultCode == 0) {
          // An empty success result also falls back to the network request.
          if (mAddressOutput != null && !mAddressOutput.isEmpty()) {
            Address address = new Address();
            address.setFormatted_address(mAddressOutput);
            address.isCurrentAddress = true;
            address.setGeometry(new Geometry(new mody.weather.rain.cloud.radar.live.models.Location.Location(
                lastLocation.getLatitude(), lastLocation.getLongitude())));
            PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);

            Intent intent = new Intent("mody.weather.rain.cloud.radar.liveBROADCAST_LOCATION_SERVICE_ACTION");
            sendBroadcast(intent);
            notifyAddressChanged();
          } else {
            requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
          }
        } else {
          loge("ERROR: " + mAddressOutput);
          requestAddressFromCoordinates(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
      }
    }
  }

  public void registerPowerSaveObserver() {
    ContentResolver contentResolver = getContentResolver();
    // Watches every System setting, including descendants, and keeps the observer for
    // unregistering in onDestroy.
    contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true,
        powerSaveObserver = new ContentObserver(handler) {
          @Override public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            try {
              String path = uri.getPath();
              // The last path segment is taken as the setting name; only two names are read, and
              // their state is only logged.
              String name = path.substring(path.lastIndexOf("/") + 1, path.length());
              if (name.equals("user_powersaver_enable") || name.equals("psm_switch")) {
                // A missing setting makes getString return null, and the resulting exception is
                // caught below.
                boolean state = Settings.System.getString(getContentResolver(), name).equals("1");
                loge("isPowerSaveMode: " + state);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
  }

  public void notifyAddressChanged() {
    logd("");
    //refresh widgets that show the current location name
    if (WidgetSettings.isShowCurrentLocationName(context)) {
      // Widgets refresh only when they show the current location name.
      WeatherUtils.refreshWidgets(context);
    }
    if (WeatherUtils.isOngoingNotificationEnabled(this)
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      OngoingNotificationService.start(context, new Intent());
    }
    //post the address change event to the bus
    EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
  }
}
