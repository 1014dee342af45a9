package mody.weather.rain.cloud.radar.live.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The addresses of the outside services. Each service has its own default host; a base URL, set
 * with setBaseUrl or the system property weather.baseUrl (e.g.
 * -Dweather.baseUrl=http://127.0.0.1:8080), sends every service to that one address instead,
 * with the same paths.
 */
public class UrlBuilder {
    public static final String BASE_URL_PROPERTY = "weather.baseUrl";

    private static final String FORECAST_HOST = "https://api.darksky.net";
    private static final String GEOCODE_HOST = "https://maps.googleapis.com";
    private static final String IP_LOCATION_HOST = "https://api.ipgeolocation.io";
    private static final String COUNTRY_CODE_HOST = "http://gsp1.apple.com";
    private static final String RADAR_HOST = "https://radar.radarapp.example";
    private static final String MORE_APPS_HOST = "http://moreapps.example";

    private static volatile String baseUrl = System.getProperty(BASE_URL_PROPERTY);

    /**
     * null or "" goes back to each service's default host.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    private static String base(String defaultHost) {
        String url = baseUrl;
        if (url == null || url.isEmpty()) return defaultHost;
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * The forecast for now: currently, 48 hours and 8 days.
     */
    public static String forecastUrl(double lat, double lon) {
        return base(FORECAST_HOST) + "/forecast/" + lat + "," + lon;
    }

    /**
     * The forecast for the day that holds time (seconds since the epoch).
     */
    public static String forecastTimeUrl(double lat, double lon, long time) {
        return base(FORECAST_HOST) + "/forecast/" + lat + "," + lon + "," + time;
    }

    public static String geocodeAddressUrl(String query) {
        return base(GEOCODE_HOST) + "/maps/api/geocode/json?address=" + encode(query);
    }

    public static String reverseGeocodeUrl(double lat, double lng) {
        return base(GEOCODE_HOST) + "/maps/api/geocode/json?latlng=" + lat + "," + lng;
    }

    /**
     * Answers the API key that ipLookupUrl needs, as plain text.
     */
    public static String ipLocationUrl() {
        return base(IP_LOCATION_HOST) + "/ipgeo/key";
    }

    /**
     * The caller's place from its IP address.
     */
    public static String ipLookupUrl(String apiKey) {
        return base(IP_LOCATION_HOST) + "/ipgeo?apiKey=" + encode(apiKey);
    }

    /**
     * The caller's country code from its IP address, as plain text (e.g. "US").
     */
    public static String countryCodeUrl() {
        return base(COUNTRY_CODE_HOST) + "/pep/gcc";
    }

    /**
     * The radar map page that the radar screen shows; its query takes lat, lng and overlay.
     */
    public static String radarPageUrl() {
        return base(RADAR_HOST) + "/en/radar-mobile";
    }

    /**
     * The developer's other apps, for the app with this id; the answer's "moreapp" names them.
     */
    public static String moreAppsUrl(String appId) {
        return base(MORE_APPS_HOST) + "/moreapp.php?app_id=" + encode(appId);
    }
}
