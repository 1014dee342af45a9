package mody.weather.rain.cloud.radar.live;

public final class FeatureFlags {
    /**
     * parseBoolean returns true only for "true", ignoring case, so ADS_ENABLED is the only flag
     * that is on.
     */
    public static final boolean FEATURE_ONE = Boolean.parseBoolean("false");
    public static final boolean ADS_ENABLED = Boolean.parseBoolean("true");
    public static final boolean FEATURE_THREE = Boolean.parseBoolean("false");
}
