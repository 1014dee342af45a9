package mody.weather.rain.cloud.radar.live.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language. It is stored as a key of the key_language_support array ("fr", "pt-BR",
 * "zh-TW", ...) or as "auto", which follows the system language.
 */
public class ContextUtils {

    public static final String LANGUAGE_AUTO = "auto";
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    /**
     * The first locale of the resources' configuration.
     */
    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * The stored language key, or "auto" when none was chosen.
     */
    public static String getLanguage(Context context) {
        String language = SharedPreference.getString(context, KEY_LANGUAGE, LANGUAGE_AUTO);
        return TextUtils.isEmpty(language) ? LANGUAGE_AUTO : language;
    }

    /**
     * Stores the language key; it takes effect for contexts wrapped or updated afterwards, so the
     * caller restarts the screens.
     */
    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE,
                TextUtils.isEmpty(language) ? LANGUAGE_AUTO : language);
    }

    /**
     * A context whose resources use the stored language, for attachBaseContext of activities and
     * services and for the contexts of broadcasts; the language also becomes the default locale.
     * Returns the context itself when it already has that language or when wrapping fails.
     */
    public static Context wrapContext(Context context) {
        if (context == null) return null;
        try {
            Locale locale = getAppLocale(context);
            // Joda's formatters and java.text read the default locale, not the configuration's.
            Locale.setDefault(locale);
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            if (locale.equals(getLocale(context.getResources()))) {
                return context;
            }
            setLocale(configuration, locale);
            return context.createConfigurationContext(configuration);
        } catch (Exception e) {
            DebugLog.loge(e);
            return context;
        }
    }

    /**
     * Applies the stored language to the context's own resources and makes it the default locale
     * of the process, e.g. for the application after a configuration change.
     */
    @SuppressWarnings("deprecation")
    public static void updateLocale(Context context) {
        if (context == null) return;
        try {
            Locale locale = getAppLocale(context);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            setLocale(configuration, locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The Locale of the stored key; "auto" gives the system's locale.
     */
    private static Locale getAppLocale(Context context) {
        String language = getLanguage(context);
        if (LANGUAGE_AUTO.equalsIgnoreCase(language)) {
            return getLocale(Resources.getSystem());
        }
        String[] parts = language.split("-");
        if (parts.length > 1) {
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(language);
    }

    private static void setLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
    }
}
