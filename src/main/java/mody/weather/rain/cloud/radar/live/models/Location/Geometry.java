/*
 * Holds an Address's coordinates, following the nested "geometry" then "location" layout of
 * geocode JSON.
 */
package mody.weather.rain.cloud.radar.live.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    /**
     * Leaves location null.
     */
    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
