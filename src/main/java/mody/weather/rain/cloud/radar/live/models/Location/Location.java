package mody.weather.rain.cloud.radar.live.models.Location;

import java.io.Serializable;

/**
 * Coordinates in degrees, as the geocode JSON writes them ("lat", "lng").
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
