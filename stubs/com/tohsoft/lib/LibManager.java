/*
 * Stand-in for the outside helper library com.tohsoft.lib (no registry serves it): the language
 * code, and a quit dialog that asks whether to leave the app and offers feedback by email. The
 * dialog is only offered while the network is up, as its feedback action needs it; a Quit answer
 * sets a flag that the caller polls with isFinishRequested().
 */
package com.tohsoft.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class LibManager {
    private static final String TAG = "LibManager";

    public static String languageCode = Locale.getDefault().getLanguage();

    private static volatile boolean finishRequested;

    public static boolean isFinishRequested() {
        return finishRequested;
    }

    public static void setFinishRequested(boolean requested) {
        finishRequested = requested;
    }

    /**
     * Shows the quit dialog and returns true, or returns false without showing anything when the
     * activity is finishing or there is no network connection. The type argument is not used by
     * this stand-in.
     */
    public static boolean showQuitDialog(final Activity activity, int type, final String email,
                                         final String appName) {
        if (activity == null || activity.isFinishing() || !isNetworkConnected(activity)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(appName)
                .setMessage("Do you want to quit " + appName + "?")
                .setPositiveButton("Quit", (dialog, which) -> setFinishRequested(true))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        if (!TextUtils.isEmpty(email)) {
            builder.setNeutralButton("Feedback", (dialog, which) -> sendFeedback(activity, email, appName));
        }
        try {
            builder.show();
        } catch (RuntimeException e) {
            Log.e(TAG, "Could not show the quit dialog", e);
            return false;
        }
        return true;
    }

    private static void sendFeedback(Activity activity, String email, String appName) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
        intent.putExtra(Intent.EXTRA_SUBJECT, appName + " feedback");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No email app to send feedback with", e);
        }
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
