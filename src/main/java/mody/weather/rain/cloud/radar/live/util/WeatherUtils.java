package mody.weather.rain.cloud.radar.live.util;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserManager;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.Pressure;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.service.LockScreenService;
import mody.weather.rain.cloud.radar.live.service.WidgetService;
import mody.weather.rain.cloud.radar.live.widgets.WidgetAddressNavigator;
import mody.weather.rain.cloud.radar.live.widgets.WidgetHelper;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x1;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x2;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x3;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_4x4;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_5x1;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_5x2;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_5x3;
import mody.weather.rain.cloud.radar.live.widgets.WidgetProvider_5x4;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_4x1;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_4x2;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_4x3;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_4x4;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_5x1;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_5x2;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_5x3;
import mody.weather.rain.cloud.radar.live.widgets.transparent.WidgetTransparentProvider_5x4;

/**
 * Weather values as the app shows them, and helpers around settings, widgets and screens.
 * Forecast values arrive in Dark Sky "us" units: °F, mph, inches per hour and hPa. Units are
 * stored as KEY_TEMPERATURE and KEY_FORMAT_TIME_12H ("true"/"false" text in the default
 * preferences) and as WIND_SPEED_UNIT, PRESSURE_UNIT and PRECIPITATION_UNIT (constant names of
 * WindSpeed, Pressure and Precipitation; km/h, mbar and mm when unset).
 */
public class WeatherUtils {

    /**
     * The app's home-screen widget providers, classic then transparent.
     */
    private static final Class<?>[] WIDGET_PROVIDERS = {
            WidgetProvider_4x1.class, WidgetProvider_4x2.class, WidgetProvider_4x3.class,
            WidgetProvider_4x4.class, WidgetProvider_5x1.class, WidgetProvider_5x2.class,
            WidgetProvider_5x3.class, WidgetProvider_5x4.class,
            WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_4x2.class,
            WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
            WidgetTransparentProvider_5x1.class, WidgetTransparentProvider_5x2.class,
            WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class
    };

    /**
     * Stored weather older than this is fetched again, as the widgets do.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 30 * 60 * 1000L;
    private static final String KEY_LAST_WEATHER_REFRESH = "LAST_WEATHER_REFRESH";
    private static final String KEY_SHOW_FULL_ADDRESS = "SHOW_FULL_ADDRESS";
    private static final String WIDGET_REFRESH_EXTRA = "mody.weather.rain.cloud.radar.liveWIDGET_REFRESH";

    private static final String[] WIND_DIRECTIONS = {
            "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"
    };

    private static final String[] MOON_PHASE_NAMES = {
            "New moon", "Waxing crescent", "First quarter", "Waxing gibbous",
            "Full moon", "Waning gibbous", "Last quarter", "Waning crescent"
    };

    private static final int[] MOON_PHASE_ICONS = {
            R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous,
            R.drawable.ic_moon_full, R.drawable.ic_moon_waning_gibbous,
            R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent
    };

    /**
     * Countries whose main language is one of the key_language_support keys.
     */
    private static final String[][] COUNTRY_LANGUAGES = {
            {"en", "US GB AU CA NZ IE ZA SG PH JM TT"},
            {"ar", "SA AE EG DZ MA IQ JO KW LB LY OM QA SY TN YE BH SD PS MR"},
            {"de", "DE AT CH LI LU"},
            {"es", "ES MX AR CO PE VE CL EC GT CU BO DO HN PY SV NI CR PA UY PR GQ"},
            {"fr", "FR BE MC SN CI CM ML BF NE TG BJ GA CG CD MG HT"},
            {"hi", "IN"},
            {"it", "IT SM VA"},
            {"ja", "JP"},
            {"ko", "KR"},
            {"nl", "NL SR"},
            {"pl", "PL"},
            {"pt", "PT AO MZ CV GW ST TL"},
            {"pt-BR", "BR"},
            {"ru", "RU BY KZ KG"},
            {"tr", "TR"},
            {"vi", "VN"},
            {"zh-CN", "CN"},
            {"zh-TW", "TW HK MO"}
    };

    private static MaterialDialog loadingDialog;

    public static boolean isFahrenheit(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", context));
    }

    public static boolean is12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    /**
     * "hh:mm a" for the 12-hour setting, "HH:mm" otherwise.
     */
    public static String getTimePattern(Context context) {
        return is12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    /**
     * The ongoing notification shows the first place of the address list, which is the current
     * location whenever that is turned on.
     */
    public static boolean isNotificationForCurrentLocation(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /**
     * The daily notifications (AlarmScheduler.scheduleNotifications) are on.
     */
    public static boolean isScheduleEnabled(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION", context));
    }

    /**
     * Whether a place found from coordinates is named by its full address rather than by its last
     * two address lines; off unless SHOW_FULL_ADDRESS is set.
     */
    public static boolean isShowFullAddress(Context context) {
        return SharedPreference.getBoolean(context, KEY_SHOW_FULL_ADDRESS, false);
    }

    /**
     * Widgets may be drawn and refreshed once the user's storage is unlocked; before the first
     * unlock after boot the preferences and the stored weather cannot be read.
     */
    public static boolean canUpdateWidgets(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return userManager == null || userManager.isUserUnlocked();
        }
        return true;
    }

    /**
     * The system battery saver, or a vendor one ("user_powersaver_enable", "psm_switch").
     */
    public static boolean isPowerSaveMode(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && powerManager.isPowerSaveMode()) return true;
        }
        return "1".equals(getSystemSetting(context, "user_powersaver_enable"))
                || "1".equals(getSystemSetting(context, "psm_switch"));
    }

    private static String getSystemSetting(Context context, String name) {
        try {
            return Settings.System.getString(context.getContentResolver(), name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The GPS or the network location provider is on.
     */
    public static boolean isLocationServiceAvailable(Context context) {
        if (context == null) return false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) return false;
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            DebugLog.loge(e);
            return false;
        }
    }

    /**
     * refreshWeatherData has asked for no weather for 30 minutes or more.
     */
    public static boolean isTimeToRefresh(Context context) {
        long last = SharedPreference.getLong(context, KEY_LAST_WEATHER_REFRESH, 0L);
        return Math.abs(System.currentTimeMillis() - last) >= REFRESH_INTERVAL_MILLIS;
    }

    /**
     * The hourly strip starts from its end when the app's language is written right to left.
     */
    public static boolean shouldScrollToEnd(Context context) {
        if (context == null) return false;
        Locale locale = ContextUtils.getLocale(context.getResources());
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The key of the key_language_support array for the main language of a country (ISO code,
     * any case), e.g. "fr" for "FR", "pt-BR" for "BR"; "auto" when the country's language is not
     * offered.
     */
    public static String resolveLanguage(Context context, String countryCode) {
        if (context == null || TextUtils.isEmpty(countryCode)) return ContextUtils.LANGUAGE_AUTO;
        String code = countryCode.trim().toUpperCase(Locale.US);
        String language = null;
        for (String[] entry : COUNTRY_LANGUAGES) {
            for (String country : entry[1].split(" ")) {
                if (country.equals(code)) {
                    language = entry[0];
                    break;
                }
            }
            if (language != null) break;
        }
        if (language == null) return ContextUtils.LANGUAGE_AUTO;
        for (String key : context.getResources().getStringArray(R.array.key_language_support)) {
            if (key.equalsIgnoreCase(language)) return key;
        }
        return ContextUtils.LANGUAGE_AUTO;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) * 5.0 / 9.0;
    }

    public static double inchesToMillimeters(double inches) {
        return inches * 25.4;
    }

    public static double toKmh(double mph) {
        return mph * 1.609344;
    }

    public static double toMetersPerSecond(double mph) {
        return mph * 0.44704;
    }

    public static double toKnots(double mph) {
        return mph * 0.868976;
    }

    public static double toFeetPerSecond(double mph) {
        return mph * 5280.0 / 3600.0;
    }

    public static double toMmHg(double hPa) {
        return hPa * 0.750062;
    }

    public static double toInHg(double hPa) {
        return hPa * 0.0295300;
    }

    /**
     * The forecast's summary as shown to the user; "" for none.
     */
    public static String getSummaryText(String summary, Context context) {
        return summary == null ? "" : summary.trim();
    }

    /**
     * "Rain", "Snow" or "Sleet" for the forecast's precipType; no type counts as rain.
     */
    public static String getPrecipTypeText(Context context, String precipType) {
        if (precipType == null || precipType.trim().isEmpty()) return "Rain";
        switch (precipType.trim().toLowerCase(Locale.US)) {
            case "rain":
                return "Rain";
            case "snow":
                return "Snow";
            case "sleet":
                return "Sleet";
            case "hail":
                return "Hail";
            default:
                return capitalize(precipType.trim());
        }
    }

    /**
     * The 16-point compass direction the wind blows from, e.g. 200° gives "SSW".
     */
    public static String getWindDirection(double bearing, Context context) {
        double degrees = ((bearing % 360.0) + 360.0) % 360.0;
        return WIND_DIRECTIONS[(int) Math.round(degrees / 22.5) % 16];
    }

    /**
     * The WHO level of a UV index: below 3 low, below 6 moderate, below 8 high, below 11 very
     * high, else extreme.
     */
    public static String getUvIndexRating(Context context, double uvIndex) {
        if (uvIndex < 3) return "Low";
        if (uvIndex < 6) return "Moderate";
        if (uvIndex < 8) return "High";
        if (uvIndex < 11) return "Very high";
        return "Extreme";
    }

    /**
     * The whole index and its level, e.g. "6 (High)" for 6.8.
     */
    public static String getUvIndexText(Context context, double uvIndex) {
        return (int) uvIndex + " (" + getUvIndexRating(context, uvIndex) + ")";
    }

    /**
     * The forecast's moonPhase is the lunation fraction: 0 new, 0.25 first quarter, 0.5 full,
     * 0.75 last quarter.
     */
    public static String getMoonPhaseName(double moonPhase, Context context) {
        return MOON_PHASE_NAMES[getMoonPhaseIndex(moonPhase)];
    }

    public static int getMoonPhaseIcon(double moonPhase) {
        return MOON_PHASE_ICONS[getMoonPhaseIndex(moonPhase)];
    }

    private static int getMoonPhaseIndex(double moonPhase) {
        double fraction = ((moonPhase % 1.0) + 1.0) % 1.0;
        return (int) Math.round(fraction * 8) % 8;
    }

    /**
     * A pressure in hPa, in the PRESSURE_UNIT setting with its label, e.g. "1013 mbar" or
     * "29.92 inHg".
     */
    public static String formatPressure(Context context, double hPa) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        if (Pressure.mmHg.toString().equals(unit)) {
            return Math.round(toMmHg(hPa)) + " " + context.getString(R.string.unit_mmHg);
        } else if (Pressure.inHg.toString().equals(unit)) {
            return new DecimalFormat("0.##").format(toInHg(hPa)) + " " + context.getString(R.string.unit_inHg);
        } else if (Pressure.hPa.toString().equals(unit)) {
            return Math.round(hPa) + " " + context.getString(R.string.unit_hPa);
        }
        return Math.round(hPa) + " " + context.getString(R.string.unit_mbar);
    }

    /**
     * A speed in mph, in the WIND_SPEED_UNIT setting with its label, e.g. "12 km/h".
     */
    public static String formatWindSpeed(Context context, double mph) {
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        if (WindSpeed.Kmh.toString().equals(unit)) {
            return Math.round(toKmh(mph)) + " " + context.getString(R.string.distance_km);
        } else if (WindSpeed.Ms.toString().equals(unit)) {
            return Math.round(toMetersPerSecond(mph)) + " " + context.getString(R.string.distance_ms);
        } else if (WindSpeed.Knot.toString().equals(unit)) {
            return Math.round(toKnots(mph)) + " " + context.getString(R.string.distance_knot);
        } else if (WindSpeed.Fts.toString().equals(unit)) {
            return Math.round(toFeetPerSecond(mph)) + " " + context.getString(R.string.distance_fts);
        }
        return Math.round(mph) + " " + context.getString(R.string.distance_mi);
    }

    public static String getWindSpeedLabel(Context context, WindSpeed windSpeed) {
        if (windSpeed == null) return "";
        List<CharSequence> labels = WindSpeed.getList(context);
        return labels.get(windSpeed.ordinal()).toString();
    }

    public static String getPressureLabel(Context context, Pressure pressure) {
        if (pressure == null) return "";
        List<CharSequence> labels = Pressure.getList(context);
        return labels.get(pressure.ordinal()).toString();
    }

    public static String getPrecipitationLabel(Context context, Precipitation precipitation) {
        if (precipitation == null) return "";
        List<CharSequence> labels = Precipitation.getList(context);
        return labels.get(precipitation.ordinal()).toString();
    }

    /**
     * The weekday of a forecast time (seconds) in the place's zone, in the app's language, e.g.
     * "Monday". An unknown or null zone id uses the device's zone.
     */
    public static String formatDay(long timeSeconds, String zoneId, Context context) {
        Locale locale = context != null ? ContextUtils.getLocale(context.getResources()) : Locale.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("EEEE", locale);
        format.setTimeZone(zoneId != null ? TimeZone.getTimeZone(zoneId) : TimeZone.getDefault());
        return capitalize(format.format(new Date(timeSeconds * 1000L)));
    }

    /**
     * The weekday and the date (in the DATE_FORMAT setting) of a time in the device's zone, e.g.
     * "Monday, Mar 9, 2026".
     */
    public static String getDayText(Context context, long timeMillis) {
        Locale locale = ContextUtils.getLocale(context.getResources());
        String day = capitalize(new SimpleDateFormat("EEEE", locale).format(new Date(timeMillis)));
        String date = DateTimeUtils.formatDateInTimeZone(context, timeMillis, TimeZone.getDefault().getID());
        if (date.isEmpty()) return day;
        if (date.toLowerCase(locale).startsWith(day.toLowerCase(locale))) return date;
        return day + ", " + date;
    }

    /**
     * The text with its first letter in upper case; null and "" are returned as given.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        int first = text.codePointAt(0);
        return new StringBuilder()
                .appendCodePoint(Character.toTitleCase(first))
                .append(text.substring(Character.charCount(first)))
                .toString();
    }

    /**
     * Lower case, accents dropped, and every run of other characters turned into one space, so
     * that names and queries compare word by word: "Hà Nội, Việt Nam" gives "ha noi viet nam".
     */
    public static String toSearchKey(String text) {
        if (text == null) return "";
        String key = Normalizer.normalize(text.toLowerCase(Locale.US), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .replace('đ', 'd')
                .replaceAll("[^\\p{L}\\p{N}]+", " ");
        return key.trim();
    }

    /**
     * The search_name stored for a city: its name as toSearchKey writes it.
     */
    public static String toSearchName(String name) {
        return toSearchKey(name);
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * The time in the device's zone.
     */
    public static String formatTime(long millis, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
    }

    /**
     * The icon of a forecast icon name such as "clear-day"; null, "" or an unknown name gives the
     * no-data icon.
     */
    public static int getWeatherIcon(String icon) {
        if (icon == null) return R.drawable.ic_twf_na;
        switch (icon.trim()) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
            case "thunderstorm":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
            case "hail":
                return R.drawable.ic_sleet;
            case "wind":
            case "tornado":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
            default:
                return R.drawable.ic_twf_na;
        }
    }

    /**
     * As getWeatherIcon(icon); with humidAsThermometer, a summary containing "Humid" gives the
     * thermometer, as the screens that show the humid summary do.
     */
    public static int getWeatherIcon(String summary, String icon, boolean humidAsThermometer) {
        if (humidAsThermometer && summary != null && summary.contains("Humid")) {
            return R.drawable.ic_thermometer_black;
        }
        return getWeatherIcon(icon);
    }

    /**
     * The icon beside a precipitation chance: snow, sleet, otherwise rain.
     */
    public static int getPrecipIcon(String precipType) {
        if (precipType != null) {
            String type = precipType.trim().toLowerCase(Locale.US);
            if (type.equals("snow")) return R.drawable.ic_snow;
            if (type.equals("sleet") || type.equals("hail")) return R.drawable.ic_sleet;
        }
        return R.drawable.ic_rain;
    }

    /**
     * The picture behind the widget previews: the home screen's background.
     */
    public static int getPreviewBackground() {
        return R.drawable.bg1;
    }

    /**
     * A forecast from its JSON; null for null, empty or unreadable text.
     */
    public static WeatherEntity parseWeatherData(String json) {
        return GsonHelper.fromJson(json, WeatherEntity.class);
    }

    /**
     * An asset's text with its line breaks dropped, as the "[dev]"-separated city lists are read;
     * "" when it cannot be read.
     */
    public static String readAssetFile(Context context, String fileName) {
        if (context == null || fileName == null) return "";
        StringBuilder text = new StringBuilder();
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
            return "";
        }
        return text.toString();
    }

    /**
     * The cities of one country as raw "[dev]"/";" text (the format PlaceCityStore reads), from
     * the asset "<CODE>_Cities", e.g. "US_Cities"; "" when there is none.
     */
    public static String loadLocalCitiesData(Context context, String countryCode) {
        if (context == null || countryCode == null) return "";
        return readAssetFile(context, countryCode.toUpperCase(Locale.US) + "_Cities");
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Asks every home-screen widget of this app to redraw (ACTION_APPWIDGET_UPDATE to each
     * provider that has widgets, with their ids).
     */
    public static void refreshWidgets(Context context) {
        if (context == null) return;
        WidgetAddressNavigator navigator = new WidgetAddressNavigator();
        for (Class<?> provider : WIDGET_PROVIDERS) {
            try {
                navigator.updateWidgets(context, provider);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        }
    }

    /**
     * The widgets show saved places, so they redraw when the list changes, including when the
     * current location is turned on or off.
     */
    public static void onAddressListChanged(Context context) {
        refreshWidgets(context);
    }

    /**
     * Redraws the widgets and restarts the ongoing notification, so both show the new units.
     */
    public static void onUnitsChanged(Context context) {
        if (context == null) return;
        refreshWidgets(context);
        if (isOngoingNotificationEnabled(context)) {
            AlarmScheduler.startOngoingNotification(context);
        }
    }

    /**
     * Reloads the hourly and daily lists of one widget; their factories then move to the page
     * flagged in WidgetHelper.
     */
    public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) return;
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Fetches the weather of each place shown on a widget whose stored forecast is 30 minutes
     * old or more (through WidgetService, at most once per 2 minutes per place, and only
     * online), then redraws the widgets. Safe to call off the main thread.
     */
    public static void refreshWeatherData(Context context) {
        if (context == null) return;
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!canUpdateWidgets(appContext)) return;
        try {
            if (UtilsLib.isNetworkConnect(appContext)) {
                boolean requested = false;
                for (String addressId : getWidgetAddressIds(appContext)) {
                    WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(appContext, addressId);
                    if (weather != null
                            && Math.abs(System.currentTimeMillis() - weather.getUpdatedTime()) < REFRESH_INTERVAL_MILLIS) {
                        continue;
                    }
                    if (!WidgetHelper.isRequestAllowed(addressId)) continue;
                    WidgetHelper.markRequested(addressId);
                    Intent intent = new Intent(appContext, WidgetService.class);
                    intent.putExtra(WIDGET_REFRESH_EXTRA, WIDGET_REFRESH_EXTRA);
                    intent.putExtra("ADDRESS_ID", addressId);
                    WidgetService.start(appContext, intent);
                    requested = true;
                }
                if (requested) {
                    SharedPreference.setLong(appContext, KEY_LAST_WEATHER_REFRESH, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        refreshWidgets(appContext);
    }

    private static Set<String> getWidgetAddressIds(Context context) {
        Set<String> addressIds = new LinkedHashSet<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) return addressIds;
        for (Class<?> provider : WIDGET_PROVIDERS) {
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            if (ids == null) continue;
            for (int id : ids) {
                String addressId = WidgetHelper.getWidgetAddressId(context, id);
                if (!TextUtils.isEmpty(addressId)) addressIds.add(addressId);
            }
        }
        return addressIds;
    }

    public static void stopLockScreen(Context context) {
        if (context == null) return;
        try {
            context.stopService(new Intent(context, LockScreenService.class));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Whether the text does not fit its TextView: an ellipsis, or lines cut off. False before the
     * view is laid out.
     */
    public static boolean isTextEllipsized(TextView textView) {
        if (textView == null) return false;
        Layout layout = textView.getLayout();
        if (layout == null) return false;
        int lineCount = layout.getLineCount();
        if (lineCount == 0) return false;
        for (int i = 0; i < lineCount; i++) {
            if (layout.getEllipsisCount(i) > 0) return true;
        }
        CharSequence text = textView.getText();
        return text != null && layout.getLineEnd(lineCount - 1) < text.length();
    }

    /**
     * An indeterminate progress dialog saying the weather is loading, built but not shown.
     */
    public static MaterialDialog createMaterialDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.alert_loading_data)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .build();
    }

    /**
     * Shows the loading dialog with the message, replacing one that is still up, until
     * dismissLoadingDialog.
     */
    public static void showLoadingDialog(Context context, String message) {
        dismissLoadingDialog();
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        try {
            MaterialDialog dialog = createMaterialDialog(context);
            if (message != null) dialog.setContent(message);
            dialog.show();
            loadingDialog = dialog;
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public static void dismissLoadingDialog() {
        MaterialDialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null) return;
        try {
            if (dialog.isShowing()) dialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Sizes a dialog's content view to a share of the screen: widthPercent of its width and
     * heightPercent of its height; a share below 1 wraps the content.
     */
    public static void setDialogLayout(Context context, View view, int widthPercent, int heightPercent) {
        if (context == null || view == null) return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = widthPercent > 0 ? metrics.widthPixels * widthPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = heightPercent > 0 ? metrics.heightPixels * heightPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * Puts a drawable into the ImageView; with centerCrop it fills the view, cropping the edges.
     */
    public static void loadImage(Context context, int drawableRes, ImageView imageView, boolean centerCrop) {
        if (imageView == null || drawableRes == 0) return;
        try {
            if (centerCrop) imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(drawableRes);
        } catch (Resources.NotFoundException | OutOfMemoryError e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Shows or hides the status bar over the activity.
     */
    public static void setStatusVisible(Activity activity, boolean visible) {
        if (activity == null || activity.getWindow() == null) return;
        if (visible) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void showToast(Context context, int messageRes) {
        if (context == null) return;
        UtilsLib.showToast(context, context.getString(messageRes));
    }

    /**
     * This app's page in the store app, or in the browser when there is no store app.
     */
    public static void openRatingPage(Context context) {
        if (context == null) return;
        String packageName = context.getPackageName();
        if (!startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)))) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The calendar app, or the calendar provider's view of today.
     */
    public static void openCalendar(Context context) {
        if (context == null) return;
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
        if (!startActivity(context, intent)) {
            Uri.Builder uri = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
            ContentUris.appendId(uri, System.currentTimeMillis());
            startActivity(context, new Intent(Intent.ACTION_VIEW).setData(uri.build()));
        }
    }

    /**
     * The clock app's alarms.
     */
    public static void openAlarm(Context context) {
        if (context == null) return;
        startActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    private static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            DebugLog.loge(e);
            return false;
        }
    }
}
