/*
 * Formats epoch-millisecond times as text in a zone, given either as a fixed offset in
 * milliseconds or as a zone ID, using Joda-Time. The methods that take a pattern print with a Joda
 * formatter. The date methods go through formatDate, which follows the stored DATE_FORMAT
 * preference or else the device's date setting. Each public method logs any exception and returns
 * "" instead of throwing. formatDayAndDate joins both paths.
 */
package mody.weather.rain.cloud.radar.live.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateTimeUtils {
    /**
     * The offset is in milliseconds, so +05:30 is 19800000 (5.5 × 3600000); a bad pattern or an
     * offset Joda rejects gives "".
     */
    public static String formatWithOffset(long unixTime, int offset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone localTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(unixTime, localTimeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatDateWithPreference(
            Context context, long unixTime, int offset) {
        try {
            // Same offset handling as formatWithOffset, but the text comes from the DATE_FORMAT
            // rules instead of a pattern.
            DateTimeZone localTimeZone = DateTimeZone.forOffsetMillis(offset);
            DateTime dt = new DateTime(unixTime, localTimeZone);
            return formatDate(context, dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    /**
     * The date of dt in its own zone, by the DATE_FORMAT rules of formatDateWithPreference.
     */
    @SuppressLint("SimpleDateFormat")
    private static String formatDate(Context context, DateTime dt) {
        String sPrefFormat = SharedPreference.getString(context, "DATE_FORMAT", "");
        // An empty preference or "SYSTEM_DATE_FORMAT" means follow the device; any other value is
        // used as a Joda pattern.
        if (sPrefFormat.isEmpty() || sPrefFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            String sysFormat =
                    Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
            // When the device has no date format set, the locale's medium date format is used.
            java.text.DateFormat prefFormat = TextUtils.isEmpty(sysFormat)
                    ? DateFormat.getMediumDateFormat(context)
                    : new SimpleDateFormat(sysFormat, ContextUtils.getLocale(context.getResources()));
            // Passing getMillis drops the Joda zone, so without this the java.text
            // formatter would print in the device zone instead of dt's.
            prefFormat.setTimeZone(dt.getZone().toTimeZone());
            return prefFormat.format(dt.getMillis()).trim();
        } else {
            // An invalid stored pattern throws here, and the public caller turns that into "".
            DateTimeFormatter fmt = DateTimeFormat.forPattern(sPrefFormat)
                    .withLocale(ContextUtils.getLocale(context.getResources()));
            return fmt.print(dt);
        }
    }

    public static String formatNowWithOffset(int offset, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone localTimeZone = DateTimeZone.forOffsetMillis(offset);
            // Same as formatWithOffset, with the current time as the instant.
            DateTime dt = new DateTime(System.currentTimeMillis(), localTimeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatDateInTimeZone(Context context, long unixTime, String zoneId) {
        try {
            // A null context or zone ID returns "" without formatting.
            if (context != null && zoneId != null) {
                // TimeZone.getTimeZone gives GMT for an unknown ID, so a misspelt ID prints GMT
                // time and does not fail.
                DateTimeZone cityDateTimeZone =
                        DateTimeZone.forTimeZone(TimeZone.getTimeZone(zoneId));

                DateTime dt = new DateTime(unixTime, cityDateTimeZone);
                return formatDate(context, dt);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatTimeInZoneId(long unixTime, String zoneId, String format) {
        try {
            DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
            DateTimeZone cityDateTimeZone =
                    DateTimeZone.forTimeZone(TimeZone.getTimeZone(zoneId));
            DateTime dt = new DateTime(unixTime, cityDateTimeZone);
            return fmt.print(dt);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return "";
    }

    public static String formatDayAndDate(Context context, String zoneId) {
        StringBuilder sb = new StringBuilder();

        // Both parts read the clock separately and use the same zone ID.
        String dayOfWeek = formatTimeInZoneId(System.currentTimeMillis(), zoneId, "EEE");
        String date = formatDateInTimeZone(context, System.currentTimeMillis(), zoneId);
        // The weekday is added only when the date text does not already begin with it, so a date
        // format that starts with the short weekday is not shown twice; otherwise the result is
        // the weekday, a comma, then the date.
        if (!date.startsWith(dayOfWeek)) sb.append(dayOfWeek).append(", ");
        sb.append(date);
        return sb.toString().trim();
    }
}
