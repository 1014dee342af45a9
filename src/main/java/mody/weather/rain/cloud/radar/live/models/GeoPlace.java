package mody.weather.rain.cloud.radar.live.models;

/**
 * A geocoded place kept by PlaceCityStore. The coordinates are kept as the formatted text they
 * are looked up by.
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
