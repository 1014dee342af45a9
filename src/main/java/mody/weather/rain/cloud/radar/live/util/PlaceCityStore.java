/*
 * Stores and loads place and city data. Geo places are cached in one JSON object under the
 * "GEO_PLACES" preference, keyed by "latitude,longitude". Saves run on an io thread, while
 * getGeoPlace reads synchronously on the caller's thread. City lists arrive as one text blob, are
 * parsed off the main thread into FamousCity or LocalCity objects, and are passed to
 * ApplicationModules in a single insert. The subscriber callbacks are empty, so results and errors
 * show only in the logs written inside each emitter.
 */
package mody.weather.rain.cloud.radar.live.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.FamousCity;
import mody.weather.rain.cloud.radar.live.models.GeoPlace;
import mody.weather.rain.cloud.radar.live.models.LocalCity;

import org.json.JSONObject;

public class PlaceCityStore {
    @SuppressLint("CheckResult")
    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        // The work runs on the io scheduler, and the returned Disposable is dropped, so the save
        // cannot be cancelled.
        Observable.create(emitter -> storeGeoPlace(context, geoPlace, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceCityStore::onPlaceSaved, PlaceCityStore::onPlaceSaveError);
    }

    /**
     * Synchronized so that two saves cannot both read the same JSON and each write back a version
     * missing the other's place.
     */
    private static synchronized void storeGeoPlace(
            Context context, GeoPlace geoPlace, ObservableEmitter<Object> emitter) throws Exception {
        try {
            String existingPlaces = SharedPreference.getString(context, "GEO_PLACES", "{}");
            JSONObject jsonObject = new JSONObject(existingPlaces);

            StringBuilder locationKey = new StringBuilder();
            // The key is the two values as they print with a comma between, e.g. 21.03 and 105.85
            // give "21.03,105.85"; getGeoPlace must be given text that prints the same, so
            // "21.030" would miss.
            locationKey.append(geoPlace.latitude).append(",").append(geoPlace.longitude);

            // The first save for a key wins; a later save with the same coordinates leaves the
            // stored place unchanged.
            if (!jsonObject.has(locationKey.toString().trim())) {
                String sPlaceJson = new Gson().toJson(geoPlace);
                JSONObject gsonObject = new JSONObject(sPlaceJson);

                DebugLog.loge("Save Place:\n" + gsonObject.toString());

                jsonObject.put(locationKey.toString().trim(), gsonObject);
                SharedPreference.setString(context, "GEO_PLACES", jsonObject.toString());
            }
            emitter.onNext(true);
        } catch (Exception e) {
            DebugLog.loge(e);
            // onError ends the stream, so the onComplete that follows has no effect on a failed
            // save.
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    /**
     * Returns null when the key is absent or the stored JSON cannot be read.
     */
    public static GeoPlace getGeoPlace(Context context, String latitude, String longitude) {
        GeoPlace geoPlace = null;
        try {
            StringBuilder locationKey = new StringBuilder();

            String existingPlaces = SharedPreference.getString(context, "GEO_PLACES", "{}");
            locationKey.append(latitude).append(",").append(longitude);

            JSONObject jsonObject = new JSONObject(existingPlaces);
            if (jsonObject.has(locationKey.toString().trim())) {
                JSONObject gsonObject = jsonObject.getJSONObject(locationKey.toString().trim());

                Type mType = new TypeToken<GeoPlace>() {
                }.getType();
                // Gson reads back the same JSON text that storeGeoPlace wrote from the GeoPlace.
                geoPlace = new Gson().fromJson(String.valueOf(gsonObject), mType);

                DebugLog.loge("Get Place:\n" + gsonObject);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return geoPlace;
    }

    /**
     * Seeds local cities only for codes in CountryCodes.secondaryCountryCodes, compared
     * case-insensitively. It skips when the local city table already has rows.
     */
    public static void loadLocalCitiesIfNeeded(Context context, String countryCode) {
        try {
            // A null context or a null or empty code does nothing.
            if (context != null && countryCode != null && !countryCode.isEmpty()) {
                for (int i = 0; i < CountryCodes.secondaryCountryCodes.length; i++) {
                    // The match ignores case, so "gb" matches "GB"; a code not in the list, such
                    // as "FR", seeds nothing.
                    if (CountryCodes.secondaryCountryCodes[i].equalsIgnoreCase(countryCode)) {
                        List<LocalCity> localCities =
                                ApplicationModules.getInstants().getLocalCities(context);
                        // A table that already has rows is left alone, so seeding happens once; a
                        // null list from getLocalCities leads to an insert.
                        if (localCities != null && !localCities.isEmpty()) return;
                        // The insert runs in the background, so this method returns before the
                        // cities are stored.
                        insertLocalCities(context, WeatherUtils.loadLocalCitiesData(context, countryCode));
                        return;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Field 0 of each entry is never read.
     */
    @SuppressLint("CheckResult")
    public static void insertFamousCities(Context context, String citiesData) {
        // Runs on the io scheduler; null or empty data inserts nothing but still emits true.
        Observable.create(
                emitter -> {
                    try {
                        DebugLog.logd("insertFamousCities: \n" + citiesData);
                        if (context != null && citiesData != null && !citiesData.isEmpty()) {
                            // Entries are separated by "[dev]", fields by ';': 1 country, 2 city, 3 latitude, 4 longitude
                            String[] list = citiesData.split("\\[dev\\]");

                            List<FamousCity> cityList = new ArrayList<>();

                            for (int i = 0; i < list.length; i++) {
                                try {
                                    // Each entry needs at least five fields; a shorter one throws
                                    // an exception that the inner catch does not take, so the
                                    // outer catch ends the whole batch before any insert.
                                    String[] contents = list[i].split("\\;");
                                    // Quotes are stripped anywhere in a field, so "\"Hanoi\""
                                    // becomes Hanoi.
                                    String country = contents[1].replaceAll("\"", "");
                                    String city = contents[2].replaceAll("\"", "");
                                    String addressName = city + ", " + country;
                                    double latitude =
                                            Double.parseDouble(contents[3].replaceAll("\"", ""));
                                    double longitude =
                                            Double.parseDouble(contents[4].replaceAll("\"", ""));
                                    // When city and country are equal, e.g. both "Singapore", the
                                    // address is "Singapore" and not "Singapore, Singapore".
                                    if (city.equals(country)) addressName = country;

                                    FamousCity famousCity = new FamousCity();
                                    famousCity.address_name = addressName;
                                    famousCity.search_name = WeatherUtils.toSearchName(addressName);
                                    famousCity.city_name = city;
                                    famousCity.country_name = country;
                                    famousCity.latitude = latitude;
                                    famousCity.longitude = longitude;

                                    cityList.add(famousCity);
                                } catch (NumberFormatException e) {
                                    DebugLog.loge(e);
                                }
                            }

                            // One insert for the whole list after the loop; if every entry was
                            // skipped, the list passed is empty.
                            ApplicationModules.getInstants().insertFamousCity(context, cityList);
                        }

                        emitter.onNext(true);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                        emitter.onError(e);
                    }

                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceCityStore::onFamousCitiesInserted, PlaceCityStore::onFamousCitiesError);
    }

    @SuppressLint("CheckResult")
    public static void insertLocalCities(Context context, String citiesData) {
        // Same format and parsing as insertFamousCities, but with no debug log, and city and
        // country are always joined, so "Singapore, Singapore" stays as it is.
        Observable.create(
                emitter -> {
                    try {
                        if (context != null && citiesData != null && !citiesData.isEmpty()) {
                            String[] list = citiesData.split("\\[dev\\]");

                            List<LocalCity> cityList = new ArrayList<>();

                            for (int i = 0; i < list.length; i++) {
                                try {
                                    String[] contents = list[i].split("\\;");
                                    String country = contents[1].replaceAll("\"", "");
                                    String city = contents[2].replaceAll("\"", "");
                                    String addressName = city + ", " + country;
                                    double latitude =
                                            Double.parseDouble(contents[3].replaceAll("\"", ""));
                                    double longitude =
                                            Double.parseDouble(contents[4].replaceAll("\"", ""));

                                    LocalCity localCity = new LocalCity();
                                    localCity.address_name = addressName;
                                    localCity.search_name = WeatherUtils.toSearchName(addressName);
                                    localCity.city_name = city;
                                    localCity.country_name = country;
                                    localCity.latitude = latitude;
                                    localCity.longitude = longitude;

                                    cityList.add(localCity);
                                } catch (NumberFormatException e) {
                                    DebugLog.loge(e);
                                }
                            }

                            // As with famous cities, one insert runs after all entries are parsed.
                            ApplicationModules.getInstants().insertLocalCities(context, cityList);
                        }

                        emitter.onNext(true);
                    } catch (Exception e) {
                        DebugLog.loge(e);
                        emitter.onError(e);
                    }

                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PlaceCityStore::onLocalCitiesInserted, PlaceCityStore::onLocalCitiesError);
    }

    /**
     * The error handlers do nothing because each emitter logs before calling onError; passing a
     * handler keeps RxJava from sending the error to its global handler.
     */
    private static void onLocalCitiesError(Throwable throwable) throws Exception {
    }

    private static void onLocalCitiesInserted(Object object) throws Exception {
    }

    private static void onFamousCitiesError(Throwable throwable) throws Exception {
    }

    private static void onFamousCitiesInserted(Object object) throws Exception {
    }

    private static void onPlaceSaveError(Throwable throwable) throws Exception {
    }

    private static void onPlaceSaved(Object object) throws Exception {
    }
}
