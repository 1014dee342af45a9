package mody.weather.rain.cloud.radar.live.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.network.MoreAppsRequest;

/**
 * Intents that leave the app: the store pages (full version, developer page), sharing the app
 * and the feedback e-mail. A store page opens in the store app through market://, and in the
 * browser through its https address when no store app is there.
 */
public class AppIntents {

    /**
     * The full version, without ads.
     */
    public static final String PRO_APP_PACKAGE = "mody.weather.rain.cloud.radar.live.pro";

    public static final String FEEDBACK_EMAIL = "feedback@radarapp.example";

    private static final String MARKET_URL = "market://";
    private static final String STORE_WEB_URL = "https://play.google.com/store/";
    private static final String KEY_MORE_APPS_INFO = "MORE_APPS_INFO";

    /**
     * The developer's store id. When it is empty, the one saved from the more-apps request is
     * used.
     */
    public static String developerId = "";

    public static void openOtherApp(Context context) {
        openStorePage(context, "apps/details?id=" + PRO_APP_PACKAGE);
    }

    /**
     * Opens the developer's page in the store. With no known developer it asks the more-apps
     * request for it first, and opens this app's own page when that gives nothing.
     */
    public static void openDeveloperPageOrFetch(final Context context) {
        if (context == null) return;
        String developer = getDeveloper(context);
        if (!TextUtils.isEmpty(developer)) {
            openDeveloperPage(context, developer);
            return;
        }
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        new MoreAppsRequest(context, apps -> {
            if (!TextUtils.isEmpty(apps)) {
                openDeveloperPage(context, apps.trim());
            } else {
                openStorePage(context, "apps/details?id=" + context.getPackageName());
            }
        }).requestMoreApps();
    }

    /**
     * Keeps the developer page given by the more-apps request for the next time.
     */
    public static void saveMoreAppsInfo(Context context, String apps) {
        if (context == null) return;
        SharedPreference.setString(context, KEY_MORE_APPS_INFO, apps == null ? "" : apps.trim());
    }

    public static void shareApp(Activity activity) {
        if (activity == null) return;
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + STORE_WEB_URL + "apps/details?id=" + activity.getPackageName());
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.lbl_share)));
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
        }
    }

    /**
     * The mail carries the app version and the device in its body, above the user's text.
     */
    public static void sendFeedbackEmail(Context context) {
        if (context == null) return;
        String subject = context.getString(R.string.app_name) + " - " + context.getString(R.string.lbl_report_problem);
        String body = "\n\n----------\n"
                + context.getString(R.string.app_name) + " " + getVersionName(context) + "\n"
                + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n";
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{FEEDBACK_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(context, Intent.createChooser(intent, context.getString(R.string.lbl_report_problem)));
        } catch (ActivityNotFoundException e) {
            DebugLog.loge(e);
            UtilsLib.showToast(context, FEEDBACK_EMAIL);
        }
    }

    private static String getDeveloper(Context context) {
        if (!TextUtils.isEmpty(developerId)) {
            return developerId;
        }
        return SharedPreference.getString(context, KEY_MORE_APPS_INFO, "");
    }

    /**
     * The developer is given as a store address, as a numeric developer id or as a developer
     * name.
     */
    private static void openDeveloperPage(Context context, String developer) {
        if (developer.startsWith("http://") || developer.startsWith("https://") || developer.startsWith(MARKET_URL)) {
            try {
                startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(developer)));
            } catch (ActivityNotFoundException e) {
                DebugLog.loge(e);
            }
            return;
        }
        if (TextUtils.isDigitsOnly(developer)) {
            openStorePage(context, "apps/dev?id=" + developer);
        } else {
            openStorePage(context, "apps/developer?id=" + Uri.encode(developer));
        }
    }

    /**
     * @param path the page below the store root, e.g. "apps/details?id=<package>"
     */
    private static void openStorePage(Context context, String path) {
        if (context == null) return;
        String marketPath = path.startsWith("apps/") ? path.substring("apps/".length()) : path;
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL + marketPath)));
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + path)));
            } catch (ActivityNotFoundException ex) {
                DebugLog.loge(ex);
            }
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
