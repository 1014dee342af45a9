/*
 * Stand-in for the outside helper library com.tohsoft.lib (no registry serves it): its set-up,
 * which records the activity's language for LibManager.
 */
package com.tohsoft.lib;

import android.app.Activity;

import java.util.Locale;

public class LibInitializer {

    public static void init(Activity activity) {
        if (activity == null) {
            return;
        }
        Locale locale = LocaleUtils.getLocale(activity.getResources());
        if (locale != null) {
            LibManager.languageCode = locale.getLanguage();
        }
    }
}
