/*
 * One reverse-geocode match: the whole address as text, plus its named parts.
 */
package mody.weather.rain.cloud.radar.live.models.CurrentLocation;

import java.util.ArrayList;

public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components;

    public String getFormatted_address() {
        return formatted_address;
    }
}
