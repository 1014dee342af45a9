/*
 * Place-search answer that wraps the matching Address objects.
 */
package mody.weather.rain.cloud.radar.live.models.Location;

import java.util.List;

/**
 * The place-search answer: {"results": [Address, ...]}.
 */
public class ResultSearch {
    private List<Address> results;

    /**
     * Hands back the held list itself, not a copy.
     */
    public List<Address> getResults() {
        return results;
    }
}
