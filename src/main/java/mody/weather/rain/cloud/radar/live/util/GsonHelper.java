package mody.weather.rain.cloud.radar.live.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.utility.DebugLog;

/**
 * One shared Gson for reading stored JSON.
 */
public class GsonHelper {

    private static final Gson GSON = new Gson();

    /**
     * Returns null for null or empty input and for JSON that does not fit the class.
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null || json.isEmpty()) return null;
        try {
            return GSON.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
