/*
 * Checks that a local search through ApplicationModules finds places from three sources: a saved
 * search result, the famous-city list and the local-city list. The Rx io and main-thread
 * schedulers are replaced with trampoline ones, so saving and searching finish on the test thread
 * before the asserts. tearDown resets both plugins so that later tests get the normal schedulers
 * again.
 */
package mody.weather.rain.cloud.radar.live.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddress;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddressEntity;
import mody.weather.rain.cloud.radar.live.util.PlaceCityStore;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

@RunWith(RobolectricTestRunner.class)
public class PlaceIndexTest {

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void searchedFamousAndLocalPlacesAreFoundLocally() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Trampoline schedulers run queued work at once on the calling thread, so the search
        // callback fills the list before search() returns it.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ApplicationModules store = ApplicationModules.getInstants();

        SearchAddressEntity found = new SearchAddressEntity();
        found.address_name = "San José, Costa Rica";
        found.latitude = 9.9281;
        found.longitude = -84.0907;
        SearchAddress search = new SearchAddress();
        // The saved search is keyed by the partial query "San Jos", yet the shorter query "san"
        // still returns its result.
        search.key = WeatherUtils.toSearchKey("San Jos");
        search.results = Collections.singletonList(found);
        assertEquals(true, store.saveAddressSearched(context, search).blockingFirst());

        // The famous-city text holds two records separated by "[dev]". Each record has a number, a
        // country, a city, a latitude and a longitude in semicolon-separated, quoted fields.
        PlaceCityStore.insertFamousCities(context,
                "1;\"United States\";\"San Francisco\";\"37.7749\";\"-122.4194\"[dev]2;\"Singapore\";\"Singapore\";\"1.35\";\"103.82\"");
        PlaceCityStore.insertLocalCities(context, "1;\"United States\";\"San Diego\";\"32.7157\";\"-117.1611\"");

        // The expected order is the saved result first, then the famous city, then the local one.
        // The saved name comes back as stored, while city rows read "city, country". Singapore,
        // whose city and country are the same, is expected as the single name.
        assertEquals("[San José, Costa Rica, San Francisco, United States, San Diego, United States]", search(store, "san"));
        assertEquals("[San Diego, United States]", search(store, "diego"));
        assertEquals("[Singapore]", search(store, "singa"));
    }

    /**
     * Collects the formatted names in the order the callback hands them over and returns them as
     * one string for easy comparison.
     */
    private static String search(ApplicationModules store, String query) {
        List<String> names = new ArrayList<>();
        store.searchLocal(RuntimeEnvironment.getApplication(), query, (q, addresses) -> {
            for (Address a : addresses) names.add(a.getFormatted_address());
        });
        return names.toString();
    }
}
