package mody.weather.rain.cloud.radar.live.models.CurrentLocation;

import java.util.List;

/**
 * One part of an address, e.g. long_name "California" with types ["administrative_area_level_1"].
 */
public class Components {
    public String long_name;
    public List<String> types;
}
