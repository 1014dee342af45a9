/*
 * Checks the saved-place list kept by Preference and how ApplicationModules.getAddressList adds
 * the current place. Three places are saved, then one is removed by position and one by name. A
 * current place is stored under KEY_OBJECT_ADDRESS, but it leads the list only after
 * KEY_CURRENT_LOCATION is set to true.
 */
package mody.weather.rain.cloud.radar.live.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;

@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {

    @Test
    public void placesAreSavedListedAndRemovedAndTheCurrentPlaceLeadsOnlyWhileOn() {
        Context context = RuntimeEnvironment.getApplication();
        Preference.saveAddress(context, place("Paris, France", 48.8566, 2.3522));
        Preference.saveAddress(context, place("London, United Kingdom", 51.5074, -0.1278));
        Preference.saveAddress(context, place("Tokyo, Japan", 35.6762, 139.6503));
        assertEquals(3, Preference.getAddressList(context).size());

        // Index 0 is Paris, the first one saved. Removing it, and then Tokyo by name, leaves
        // London as the only entry.
        Preference.removeAddressAt(context, 0);
        Preference.removeAddressInDB(context, "Tokyo, Japan");
        List<Address> saved = Preference.getAddressList(context);
        // The remaining names are the failure message, so a wrong count shows which places
        // survived.
        assertEquals(names(saved), 1, saved.size());
        assertEquals("London, United Kingdom", saved.get(0).getFormatted_address());
        // Reading the latitude back through the geometry shows that the coordinates survive
        // storage, within 1e-9.
        assertEquals(51.5074, saved.get(0).getGeometry().getLocation().getLat(), 1e-9);

        PreferenceHelper.saveObjectSPR(place("Here", 1.0, 2.0), "KEY_OBJECT_ADDRESS", context);
        // While the current-location flag is unset, the stored current place is left out and only
        // the saved list is returned.
        assertEquals("[London, United Kingdom]", names(ApplicationModules.getAddressList(context)));
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
        List<Address> all = ApplicationModules.getAddressList(context);
        assertEquals("[Here, London, United Kingdom]", names(all));
        // The prepended entry is marked with isCurrentAddress, which separates it from the saved
        // places.
        assertTrue(all.get(0).isCurrentAddress);
    }

    /**
     * Builds an address holding only a name and a latitude/longitude geometry, which is all these
     * checks read.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private static String names(List<Address> addresses) {
        List<String> names = new ArrayList<>();
        for (Address a : addresses) names.add(a.getFormatted_address());
        return names.toString();
    }
}
