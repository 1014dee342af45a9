/*
 * Fetches forecast JSON from a LocalServer, saves it through ApplicationModules and reads it back.
 * Whole forecasts are keyed by place name, and hourly forecasts by time and place name.
 * clearOldDataOfHourlyWeather removes the entry keyed one day back and keeps the one a day ahead.
 * tearDown stops the server, clears the UrlBuilder base URL and resets the Rx plugins, so other
 * tests are unaffected.
 */
package mody.weather.rain.cloud.radar.live.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.network.HttpFetcher;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;

@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
        UrlBuilder.setBaseUrl(null);
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void savedForecastsComeBackAndOldHourlyEntriesAreCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server = LocalServer.start(0);
        // Pointing UrlBuilder at the server's own base URL makes the forecast URLs below fetch
        // from it.
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        ApplicationModules store = ApplicationModules.getInstants();

        WeatherEntity forecast = fetch(UrlBuilder.forecastUrl(51.5074, -0.1278));
        store.saveWeatherData(context, "London", forecast);
        WeatherEntity cached = store.getWeatherData(context, "London");
        // Checking for a positive time first keeps the equality below from passing on two unset
        // times.
        assertTrue(cached.getUpdatedTime() > 0);
        assertEquals(forecast.getUpdatedTime(), cached.getUpdatedTime());
        assertEquals("Europe/London", cached.getTimezone());
        assertEquals(forecast.getCurrently().getTemperature(), cached.getCurrently().getTemperature(), 0);
        assertTrue(cached.getHourly().getData().size() >= 48);
        assertEquals(8, cached.getDaily().getData().size());
        // Paris was never saved, so an unknown key yields null rather than another place's data.
        assertNull(store.getWeatherData(context, "Paris"));

        // now is in epoch seconds, and 86400 seconds is one day. The two hourly entries are keyed
        // now + 86400 (tomorrow) and now - 86400 (yesterday).
        long now = System.currentTimeMillis() / 1000;
        WeatherEntity tomorrow = fetch(UrlBuilder.forecastTimeUrl(51.5074, -0.1278, now + 86400));
        store.saveHourlyWeatherData(context, now + 86400, "London", tomorrow);
        store.saveHourlyWeatherData(context, now - 86400, "London", tomorrow);
        // The schedulers are swapped just before clearing, so the clearing work runs on the test
        // thread and finishes before the reads below.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        store.clearOldDataOfHourlyWeather(context);

        WeatherEntity hourly = store.getHourlyWeatherData(context, now + 86400, "London");
        assertNotNull(hourly);
        // Comparing the sixth hourly entry's time shows that the stored hours are the fetched
        // ones, in the same order.
        assertEquals(tomorrow.getHourly().getData().get(5).getTime(), hourly.getHourly().getData().get(5).getTime());
        assertNull(store.getHourlyWeatherData(context, now + 86400, "Paris"));
        // Only the yesterday entry is gone after clearing; the tomorrow entry for the same place
        // remains.
        assertNull(store.getHourlyWeatherData(context, now - 86400, "London"));
    }

    /**
     * Downloads the URL as text with HttpFetcher and parses it with Gson into the forecast model.
     */
    private static WeatherEntity fetch(String url) {
        return new Gson().fromJson(new HttpFetcher().fetchUrl(url), WeatherEntity.class);
    }
}
