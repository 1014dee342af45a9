package mody.weather.rain.cloud.radar.live.models.CurrentLocation;

import java.util.List;

/**
 * The reverse-geocode answer: {"results": [AddressLocation, ...]}, best match first.
 */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
