/*
 * Keeps the app's saved places, city lists, search history and cached weather in shared
 * preferences, each as one JSON string under its own key, and rebuilds objects from them with Gson
 * or JSONObject. Address helpers build the list shown to the user, with an optional
 * current-location entry first, and map between an address and its id. searchLocal runs an offline
 * search on an IO thread, reading stored search history first and then the famous and local city
 * lists. Weather is cached per location id, and hourly weather per time and location id, with a
 * cleaner that drops past hours under the same lock as the hourly save.
 */
package mody.weather.rain.cloud.radar.live.database;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.GsonHelper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.FamousCity;
import mody.weather.rain.cloud.radar.live.models.LocalCity;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddress;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddressEntity;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationModules {
    /**
     * Shared instance created lazily by getInstants; the constructor is public, so other instances
     * can also exist.
     */
    private static ApplicationModules applicationModules;

    private static final String LOCAL_CITIES = "LOCAL_CITIES_DATA";
    private static final String FAMOUS_CITIES = "FAMOUS_CITIES_DATA";

    /**
     * ADDRESS_SEARCHED maps a coordinate key to a saved search result, while ADDRESS_NAME_SEARCH
     * and ADDRESS_KEY_SEARCH map search keys, of the result's name and of the query, to that
     * coordinate key; saveAddressSearched writes all three together.
     */
    private static final String ADDRESS_SEARCHED = "ADDRESS_SEARCHED";
    private static final String ADDRESS_NAME_SEARCH = "ADDRESS_NAME_SEARCH";
    private static final String ADDRESS_KEY_SEARCH = "ADDRESS_KEY_SEARCH";

    /**
     * One JSON object keyed by location id, whose values are WeatherEntity JSON strings.
     */
    private static final String WEATHER_DATA = "mody.weather.rain.cloud.radar.liveWEATHER_DATA";
    /**
     * One JSON object keyed by time_locationId, whose values are nested WeatherEntity objects.
     */
    private static final String HOURLY_WEATHER_DATA_BY_TIME = "mody.weather.rain.cloud.radar.liveHOURLY_WEATHER_DATA_BY_TIME";


    public ApplicationModules() {

    }

    public static ApplicationModules getInstants() {
        if (applicationModules == null) {
            applicationModules = new ApplicationModules();
        }
        return applicationModules;
    }

    /**
     * Gives the id that getAddressByName resolves back: the fixed text CURRENT_ADDRESS for the
     * current location, otherwise the trimmed formatted address; any exception, such as a null
     * address, yields an empty string.
     */
    public static String getAddressId(Address address) {
        try {
            StringBuilder result = new StringBuilder();

            if (address.isCurrentAddress) {
                result.append("CURRENT_ADDRESS");
            } else {
                result.append(address.getFormatted_address());
            }
            return result.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * When the KEY_CURRENT_LOCATION setting is on, a current-location entry goes at index 0,
     * followed by the addresses stored by Preference. Any exception gives an empty list rather
     * than a partial one.
     */
    public static List<Address> getAddressList(Context context) {
        try {
            List<Address> mListAddress = new ArrayList<>();
            boolean isAllowGettingCurrentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
            if (isAllowGettingCurrentLocation) {
                Address currentAddress = getCurrentAddress(context);
                // With no stored current address, or one without geometry, a placeholder named by
                // the current-location string and flagged as current fills the slot.
                if (currentAddress == null || currentAddress.getGeometry() == null) {
                    currentAddress = new Address();
                    currentAddress.setFormatted_address(context.getString(R.string.txt_current_location));
                    currentAddress.isCurrentAddress = true;
                }
                mListAddress.add(currentAddress);
            }
            List<Address> addresses = Preference.getAddressList(context);
            mListAddress.addAll(addresses);

            DebugLog.logd("mListAddress: " + mListAddress.size());
            return mListAddress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Searches the full list from getAddressList, so the current-location entry is included; a
     * formatted-address match is returned, and the text CURRENT_ADDRESS matches the flagged entry,
     * mirroring getAddressId. A null context or id, an empty list or no match gives null.
     */
    public static Address getAddressByName(Context context, String id) {
        if (context != null && id != null) {
            List<Address> addressList = getAddressList(context);

            if (addressList == null || addressList.isEmpty()) {
                return null;
            }

            for (Address address : addressList) {
                // An exception on one entry is printed and the loop moves on to the next.
                try {
                    if (address != null && address.getFormatted_address().equals(id)) {
                        return address;
                    } else if (address.isCurrentAddress && id.equals("CURRENT_ADDRESS")) {
                        return address;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Replaces the whole stored list with this one; nothing is merged. A null context or list
     * leaves storage untouched.
     */
    public void insertLocalCities(Context context, List<LocalCity> localCities) {
        if (context != null && localCities != null) {
            Gson gson = new Gson();
            String json = gson.toJson(localCities);
            SharedPreference.setString(context, LOCAL_CITIES, json);
        }
    }

    /**
     * Same as insertLocalCities, for the famous-city list under its own key.
     */
    public void insertFamousCity(Context context, List<FamousCity> cities) {
        if (context != null && cities != null) {
            Gson gson = new Gson();
            String json = gson.toJson(cities);
            DebugLog.logd("cities: " + cities.size());
            SharedPreference.setString(context, FAMOUS_CITIES, json);
        }
    }

    //Get currentAddress location
    public static Address getCurrentAddress(Context context) {
        // Sets isCurrentAddress on the loaded address so getAddressId and getAddressByName treat
        // it as the current location; missing data or any exception gives null.
        try {
            Address address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS",
                    new TypeToken<Address>() {
                    }.getType(), context);

            if (address != null) {
                address.isCurrentAddress = true;
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list when nothing is stored, the context is null or the JSON is malformed.
     */
    public List<LocalCity> getLocalCities(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, LOCAL_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    List<LocalCity> cities = new ArrayList<>();

                    if (!json.isEmpty()) {
                        Type listType = new TypeToken<List<LocalCity>>() {
                        }.getType();
                        cities = gson.fromJson(json, listType);
                    }
                    return cities;
                }
            } catch (JsonSyntaxException e) {

            }

        }
        return new ArrayList<>();
    }

    /**
     * Like getLocalCities, but any exception, not only a JSON syntax error, falls back to an empty
     * list.
     */
    public List<FamousCity> getFamousCities(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, FAMOUS_CITIES, "");
                if (!json.isEmpty()) {
                    Gson gson = new Gson();
                    List<FamousCity> cities = new ArrayList<>();

                    if (!json.isEmpty()) {
                        Type listType = new TypeToken<List<FamousCity>>() {
                        }.getType();
                        cities = gson.fromJson(json, listType);
                    }
                    return cities;
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }

        return new ArrayList<>();
    }

    /**
     * Results come in a fixed order: earlier online results from search history, then famous
     * cities, then local cities, each matched with isMatch against the query's search key;
     * duplicates across sources are kept. On error the listener still gets onSuccess, with an
     * empty list, so callers never see a failure.
     */
    @SuppressLint("CheckResult")
    public void searchLocal(final Context context, final String query, final SearchLocalListener listener) {
        Observable.create(emitter -> {
            try {
                List<Address> addresses = new ArrayList<>();
                searchAddressHaveBeenSearchedInLocal(context, query, addresses);

                List<FamousCity> cities = getFamousCities(context);
                List<LocalCity> localCities = getLocalCities(context);
                for (int j = 0; j < cities.size(); j++) {
                    if (isMatch(cities.get(j).search_name, WeatherUtils.toSearchKey(query))) {
                        Address address = new Address();
                        Location location = new Location(cities.get(j).latitude, cities.get(j).longitude);
                        address.setFormatted_address(cities.get(j).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }

                for (int j = 0; j < localCities.size(); j++) {
                    if (isMatch(localCities.get(j).search_name, WeatherUtils.toSearchKey(query))) {
                        Address address = new Address();
                        Location location = new Location(localCities.get(j).latitude, localCities.get(j).longitude);
                        address.setFormatted_address(localCities.get(j).address_name);
                        address.setGeometry(new Geometry(location));
                        addresses.add(address);
                    }
                }
                emitter.onNext(addresses);
            } catch (Exception e) {
                DebugLog.loge(e);
                emitter.onError(e);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (listener != null) {
                        listener.onSuccess(query, (List<Address>) result);
                    }
                }, e -> {
                    if (listener != null) {
                        listener.onSuccess(query, new ArrayList<Address>());
                    }
                });
    }

    /**
     * Appends saved search results whose name key or query key matches the query. Both maps point
     * to coordinate keys in ADDRESS_SEARCHED, and collecting them in a HashSet adds a place
     * matched through both maps only once; order follows the set, not storage.
     */
    public void searchAddressHaveBeenSearchedInLocal(Context context, String query, List<Address> addresses) {
        try {
            JSONObject rootData = getAddressSearched(context);
            HashSet<String> hashSet = new HashSet<>();
            String nameSearchData = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
            String keySearchData = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");
            JSONObject mapAddressName = new JSONObject(nameSearchData);
            JSONObject mapKeySearch = new JSONObject(keySearchData);

            Iterator<String> keys = mapAddressName.keys();
            while (keys.hasNext()) {
                String nextKey = keys.next();
                if (isMatch(nextKey, WeatherUtils.toSearchKey(query))) {
                    hashSet.add(mapAddressName.getString(nextKey));
                }
            }

            keys = mapKeySearch.keys();
            while (keys.hasNext()) {
                String nextKey = keys.next();
                if (isMatch(nextKey, WeatherUtils.toSearchKey(query))) {
                    hashSet.add(mapKeySearch.getString(nextKey));
                }
            }
            DebugLog.loge("hashSet: " + hashSet);

            // A coordinate key missing from ADDRESS_SEARCHED throws JSONException here, which
            // skips only that key.
            for (String key : hashSet) {
                try {
                    Type type = new TypeToken<SearchAddressEntity>() {
                    }.getType();
                    SearchAddressEntity addressSearchEntity = new Gson().fromJson(String.valueOf(rootData.getJSONObject(key)), type);

                    Address address = new Address();
                    Location location = new Location(addressSearchEntity.latitude, addressSearchEntity.longitude);
                    address.setFormatted_address(addressSearchEntity.address_name);
                    address.setGeometry(new Geometry(location));
                    addresses.add(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches when the lowercased, trimmed pattern starts some word of the text: a space goes
     * before both, so text "new york" with pattern "york" gives " new york" containing " york"
     * (true), while pattern "ork" gives false. A blank pattern never matches.
     */
    private boolean isMatch(String text, String pattern) {
        pattern = pattern.toLowerCase().trim();
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        return (" " + text.toLowerCase()).contains(" " + pattern);
    }

    /**
     * Returns a cold Observable: nothing is read or written until it is subscribed, and a null
     * context or searchAddress gives null instead. Null results still emit true without touching
     * storage.
     */
    public Observable saveAddressSearched(Context context, SearchAddress searchAddress) {
        if (context != null && searchAddress != null) {
            return Observable.create(emitter -> {
                try {
                    if (searchAddress.results != null) {
                        String rootDataT = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                        String mapAddressNameT = SharedPreference.getString(context, ADDRESS_NAME_SEARCH, "{}");
                        String mapKeySearchT = SharedPreference.getString(context, ADDRESS_KEY_SEARCH, "{}");

                        JSONObject rootData = new JSONObject(rootDataT);
                        JSONObject mapAddressName = new JSONObject(mapAddressNameT);
                        JSONObject mapKeySearch = new JSONObject(mapKeySearchT);

                        for (int i = 0; i < searchAddress.results.size(); i++) {
                            Gson gson = new Gson();
                            String s = gson.toJson(searchAddress.results.get(i));

                            // The coordinate key joins latitude and longitude with "ll", so 21.0
                            // and 105.8 give "21.0ll105.8"; searching the same place again
                            // overwrites its entry instead of adding one.
                            StringBuilder strKey = new StringBuilder();
                            strKey.append(searchAddress.results.get(i).latitude);
                            strKey.append("ll");
                            strKey.append(searchAddress.results.get(i).longitude);
                            rootData.put(strKey.toString().trim(), new JSONObject(s));

                            mapAddressName.put(WeatherUtils.toSearchKey(searchAddress.results.get(i).address_name), strKey.toString().trim());
                            // Every result of one search writes the same query key, so after the
                            // loop it points to the last result's coordinate key.
                            mapKeySearch.put(WeatherUtils.toSearchKey(searchAddress.key), strKey.toString().trim());
                        }
                        DebugLog.logd("rootData: " + rootData);
                        DebugLog.logd("mapAddressName: " + mapAddressName);
                        DebugLog.logd("mapKeySearch: " + mapKeySearch);
                        // The maps are stored only after all results are added, as three separate
                        // writes.
                        SharedPreference.setString(context, ADDRESS_SEARCHED, rootData.toString());
                        SharedPreference.setString(context, ADDRESS_NAME_SEARCH, mapAddressName.toString());
                        SharedPreference.setString(context, ADDRESS_KEY_SEARCH, mapKeySearch.toString());

                    }
                    emitter.onNext(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
                emitter.onComplete();
            });
        }
        return null;
    }

    /**
     * A null context or unparsable data gives an empty JSONObject, so callers can index it without
     * a null check.
     */
    public JSONObject getAddressSearched(Context context) {
        if (context != null) {
            try {
                String json = SharedPreference.getString(context, ADDRESS_SEARCHED, "{}");
                return new JSONObject(json);
            } catch (Exception e) {

            }
        }
        return new JSONObject();
    }

    /**
     * All locations share one preference string, so each save reads the whole map, adds or
     * replaces the entry for locationId and writes it all back. The update time is stamped on
     * weatherData itself before serialising, and the entry is stored as a JSON string. Failures,
     * including out-of-memory, are only logged.
     */
    public void saveWeatherData(Context context, String locationId, WeatherEntity weatherData) {
        if (context != null && weatherData != null) {
            try {
                String weatherDataString = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(weatherDataString);
                DebugLog.loge("saveWeatherData: " + locationId);
                weatherData.setUpdatedTime(System.currentTimeMillis());
                rootData.put(locationId, new Gson().toJson(weatherData));
                SharedPreference.setString(context, WEATHER_DATA, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Parses the entry through GsonHelper; no entry, a null context or a parse failure gives null.
     */
    public WeatherEntity getWeatherData(Context context, String locationId) {
        if (context != null) {
            try {
                String weatherDataString = SharedPreference.getString(context, WEATHER_DATA, "{}");
                JSONObject rootData = new JSONObject(weatherDataString);
                if (rootData.has(locationId)) {
                    DebugLog.logd("Exist data for: " + locationId);

                    return GsonHelper.fromJson(String.valueOf(rootData.get(locationId)), WeatherEntity.class);
                }
            } catch (Exception e) {
                DebugLog.loge(e);
            } catch (OutOfMemoryError e) {
                DebugLog.loge(e);
            }
        }
        return null;
    }

    /**
     * Stores weatherData under time_locationId, so time 3600 and id "home" give "3600_home";
     * clearOldDataOfHourlyWeather reads the part before the underscore. Synchronized on this
     * instance because the cleaner rewrites the same string.
     */
    public synchronized void saveHourlyWeatherData(Context context, Object time, String locationId, WeatherEntity weatherData) {
        if (context != null && weatherData != null) {
            try {
                String weatherDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(weatherDataString);
                String key = time + "_" + locationId;
                DebugLog.logd("saveWeatherData: " + key);
                Gson gson = new Gson();
                String s = gson.toJson(weatherData);
                rootData.put(key, new JSONObject(s));
                SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, rootData.toString());
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * Rebuilds the same key as saveHourlyWeatherData; a missing key, null context or any exception
     * gives null.
     */
    public WeatherEntity getHourlyWeatherData(Context context, Object time, String locationId) {
        if (context != null) {
            try {
                String weatherDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                JSONObject rootData = new JSONObject(weatherDataString);
                String key = time + "_" + locationId;
                if (rootData.has(key)) {
                    DebugLog.logd("Exist data for: " + key);

                    Type type = new TypeToken<WeatherEntity>() {
                    }.getType();
                    Gson gson = new Gson();

                    return gson.fromJson(String.valueOf(rootData.get(key)), type);
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Filters on an IO thread and logs the outcome on the main thread. Only entries whose time is
     * not in the past are copied into a new object, so an entry whose key cannot be parsed, or
     * whose value is not a JSON object, is dropped.
     */
    public void clearOldDataOfHourlyWeather(Context context) {
        Observable.create(emitter -> {
            // Under the same lock as saveHourlyWeatherData, so an entry saved meanwhile is not
            // written over.
            synchronized (ApplicationModules.this) {
                try {
                    String weatherDataString = SharedPreference.getString(context, HOURLY_WEATHER_DATA_BY_TIME, "{}");
                    JSONObject rootData = new JSONObject(weatherDataString);
                    JSONObject newRootData = new JSONObject();
                    Iterator<?> keys = rootData.keys();
                    long currentTimeStamp = WeatherUtils.getCurrentTimeStamp();
                    while (keys.hasNext()) {
                        try {
                            String key = keys.next().toString();
                            // keys start with the time in seconds
                            long time = Long.parseLong(key.split("\\_")[0]) * 1000;
                            // For key "3600_home" time is 3,600,000 ms; an entry stamped exactly
                            // at the current timestamp is kept.
                            if (time >= currentTimeStamp) {
                                newRootData.put(key, rootData.getJSONObject(key));
                            } else {
                                DebugLog.loge("Remove old data: " + key);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Written back even when every entry was dropped, leaving an empty object.
                    SharedPreference.setString(context, HOURLY_WEATHER_DATA_BY_TIME, newRootData.toString());

                    emitter.onNext(true);
                } catch (Exception e) {
                    DebugLog.loge(e);
                    emitter.onError(e);
                }
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    DebugLog.loge("success: " + success);
                }, e -> {
                    DebugLog.loge(e.getMessage());
                });
    }

    /**
     * Callback for searchLocal, also called with an empty list on failure.
     */
    public interface SearchLocalListener {
        public void onSuccess(String query, List<Address> addresses);
    }
}
