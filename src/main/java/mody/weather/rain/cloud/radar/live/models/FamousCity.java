package mody.weather.rain.cloud.radar.live.models;

/**
 * search_name is address_name normalised with WeatherUtils.toSearchName for local search.
 */
public class FamousCity {
    public String address_name;
    public String search_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
