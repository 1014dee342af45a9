/*
 * Two fixed lists of two-letter country codes; PlaceCityStore seeds local cities only for codes in
 * secondaryCountryCodes.
 */
package mody.weather.rain.cloud.radar.live.util;

public interface CountryCodes {
    String[] primaryCountryCodes = {"BS", "BZ", "KY", "PW", "US"};

    String[] secondaryCountryCodes =
            new String[] {
                    "GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM",
            };
}
