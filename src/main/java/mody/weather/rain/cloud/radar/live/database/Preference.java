/*
 * Keeps the saved address list as one JSON array string under a single key in a private
 * preferences file. Every change reads the whole list through getAddressList, edits that copy in
 * memory, then writes all of it back through saveDataBase. saveDataBase also calls
 * WeatherUtils.onAddressListChanged after each write.
 */
package mody.weather.rain.cloud.radar.live.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class Preference {
    private static final String PREFS_NAME = "mody.weather.rain.cloud.radar.live.WEATHER_APP";
    private static final String WEATHER_LIST = "WEATHER_LIST";

    public Preference() {
        super();
    }


    /**
     * apply() queues the disk write and returns at once, but the in-memory preferences hold the
     * new string immediately, so a getAddressList right after this call already sees the edit.
     */
    private static void saveDataBase(Context context, List<Address> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);

        editor.putString(WEATHER_LIST, jsonFavorites);
        editor.apply();
        WeatherUtils.onAddressListChanged(context);
    }

    /**
     * Duplicates are not checked, so saving the same address twice stores two entries.
     */
    public static void saveAddress(Context context, Address favorite) {
        List<Address> favorites = getAddressList(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        favorites.add(favorite);
        saveDataBase(context, favorites);
    }

    /**
     * The index must lie inside the stored list; for a list of 3, index 3 makes List.remove throw
     * IndexOutOfBoundsException before anything is written.
     */
    public static void removeAddressAt(Context context, int index) {
        List<Address> favorites = getAddressList(context);
        if (favorites != null) {
            favorites.remove(index);
            saveDataBase(context, favorites);
        }
    }
    /**
     * Only the first entry whose formatted address matches is removed; with no match the unchanged
     * list is still written back and the change notice still fires.
     */
    public static void removeAddressInDB(Context context,String formattedAddress ) {
        List<Address> favorites = getAddressList(context);
        if (favorites != null) {
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getFormatted_address().equals(formattedAddress)){
                    favorites.remove(i);
                    break;
                }

            }


            saveDataBase(context, favorites);
        }
    }

    /**
     * Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that callers can
     * add to and remove from; a missing key yields an empty list.
     */
    public static  ArrayList<Address> getAddressList(Context context) {
        SharedPreferences settings;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(WEATHER_LIST)) {
            String jsonFavorites = settings.getString(WEATHER_LIST, null);
            Gson gson = new Gson();
            Address[] favoriteItems = gson.fromJson(jsonFavorites,
                    Address[].class);

            List<Address> favorites = Arrays.asList(favoriteItems);
            return new ArrayList<>(favorites);
        } else
            return new ArrayList();
    }
}
