package mody.weather.rain.cloud.radar.live.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.Locale;

import mody.weather.rain.cloud.radar.live.R;

/**
 * Some phone makers stop apps from starting in the background until the user allows it in the
 * maker's own auto-start manager. Without it the lock screen, the notifications and the widgets
 * stop updating. Known makers are matched on Build.MANUFACTURER, and a manager counts only when
 * one of its screens is installed on the phone.
 */
public class AutoStartUtils {

    private static final String KEY_AUTO_START_HANDLED = "KEY_AUTO_START_HANDLED";

    /**
     * Makers whose auto-start manager blocks background starts by default.
     */
    private static final String[] REQUIRED_MANUFACTURERS = {
            "xiaomi", "redmi", "poco", "oppo", "realme", "vivo", "iqoo", "huawei", "honor", "letv", "meizu"
    };

    /**
     * For each maker, its auto-start screens as {package, activity}, most specific first.
     */
    private static final String[][][] MANUFACTURER_COMPONENTS = {
            {{"xiaomi", "redmi", "poco"},
                    {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"}},
            {{"letv"},
                    {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"}},
            {{"huawei"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}},
            {{"honor"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
                    {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}},
            {{"oppo", "realme"},
                    {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
                    {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"},
                    {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"}},
            {{"vivo", "iqoo"},
                    {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
                    {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
                    {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"}},
            {{"meizu"},
                    {"com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"}},
            {{"asus"},
                    {"com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity"},
                    {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}},
            {{"oneplus"},
                    {"com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"}},
            {{"nokia"},
                    {"com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity"}},
            {{"samsung"},
                    {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"}}
    };

    /**
     * True while this phone has an auto-start manager and the user has not dealt with it yet.
     */
    public static boolean shouldShowAutoStart(Context context) {
        return context != null && !isAutoStartHandled(context) && getAutoStartIntent(context) != null;
    }

    /**
     * True when this phone's maker blocks background starts until the app is allowed, so the
     * warning belongs on the home screen rather than only in the drawer.
     */
    public static boolean isAutoStartRequired(Context context) {
        return isRequiredManufacturer() && getAutoStartIntent(context) != null;
    }

    /**
     * True when the maker's auto-start blocking is in force for this app: the manager exists and
     * the user has not been through it. Widgets then leave out what would go stale.
     */
    public static boolean isAutoStartEnabled(Context context) {
        return context != null && isAutoStartRequired(context) && !isAutoStartHandled(context);
    }

    /**
     * Whether a change in the placed widgets should re-check the auto-start warning.
     */
    public static boolean needCheckAutoStart(Context context) {
        return shouldShowAutoStart(context);
    }

    /**
     * Explains why auto start is needed. "Settings" opens the maker's manager; either button
     * reaches the callback.
     */
    public static void showAutoStartDialog(final Context context, final MaterialDialog.SingleButtonCallback callback) {
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        try {
            new MaterialDialog.Builder(context)
                    .title(R.string.lbl_auto_start)
                    .content(R.string.lbl_enable_auto_start_content)
                    .positiveText(R.string.button_settings)
                    .negativeText(R.string.lbl_later)
                    .onPositive((dialog, which) -> openAutoStartSettings(context, callback))
                    .onNegative((dialog, which) -> {
                        if (callback != null) {
                            callback.onClick(dialog, which);
                        }
                    })
                    .build()
                    .show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Opens the maker's auto-start manager, or this app's system settings when no manager screen
     * can be found, marks auto start as dealt with and tells the callback.
     */
    public static void openAutoStartSettings(Context context, MaterialDialog.SingleButtonCallback callback) {
        if (context == null) return;
        Intent intent = getAutoStartIntent(context);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A maker's screen may be installed but not exported to other apps.
            DebugLog.loge(e);
        }
        SharedPreference.setBoolean(context, KEY_AUTO_START_HANDLED, true);
        if (callback != null) {
            callback.onClick(null, DialogAction.POSITIVE);
        }
    }

    private static boolean isAutoStartHandled(Context context) {
        return SharedPreference.getBoolean(context, KEY_AUTO_START_HANDLED, false);
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
    }

    private static boolean isRequiredManufacturer() {
        String manufacturer = getManufacturer();
        for (String required : REQUIRED_MANUFACTURERS) {
            if (manufacturer.equals(required)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first of this maker's auto-start screens that is installed, or null.
     */
    private static Intent getAutoStartIntent(Context context) {
        if (context == null) return null;
        String manufacturer = getManufacturer();
        PackageManager packageManager = context.getPackageManager();
        for (String[][] entry : MANUFACTURER_COMPONENTS) {
            boolean matches = false;
            for (String name : entry[0]) {
                if (manufacturer.equals(name)) {
                    matches = true;
                    break;
                }
            }
            if (!matches) continue;
            for (int i = 1; i < entry.length; i++) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(entry[i][0], entry[i][1]));
                if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    return intent;
                }
            }
        }
        return null;
    }
}
