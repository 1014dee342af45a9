/*
 * Stand-in for the outside helper library com.tohsoft.lib (no registry serves it): locale of a
 * Resources object.
 */
package com.tohsoft.lib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /** The configuration's primary locale. */
    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
