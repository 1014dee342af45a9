package mody.weather.rain.cloud.radar.live.models.search;

import java.util.List;

/**
 * The results of one server search, with the search key of the query that found them.
 */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
