package mody.weather.rain.cloud.radar.live.models;

/**
 * The place-from-IP answer. country is the country name, country_code its ISO code.
 */
public class LocationNetwork {
    public String country_code;
    private String city;
    private String country;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
