package mody.weather.rain.cloud.radar.live.util;

/**
 * The date formats the user can choose from, stored as DATE_FORMAT. Each pattern reads the same
 * in java.text.SimpleDateFormat (UtilsLib.getDateTime, matching the system format) and in Joda's
 * DateTimeFormat (DateTimeUtils).
 */
public class DateFormats {

    public static final String[] PATTERNS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "yyyy.MM.dd",
            "d MMM yyyy",
            "MMM d, yyyy",
            "EEE, d MMM yyyy",
            "EEE, MMM d, yyyy"
    };
}
