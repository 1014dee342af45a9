/*
 * Drives the radar screen from the home screen and records, through the PageCalls shadow, each
 * string the screen passes to its WebView's loadUrl, page addresses and javascript: scripts alike.
 * openRadar clicks the home's radar entry and takes the next activity from AppRun, and calls reads
 * that screen's recorded list, so each test compares only the tail after a noted size by way of
 * after. position rebuilds the bracketed coordinates from the saved place, so the expected strings
 * follow the stored data rather than fixed numbers. The tests check the labels, the page address
 * with lat, lng and overlay, the scripts after load, layer change and reload, the saved layer
 * across a second opening, and the menu with no active network.
 */
package mody.weather.rain.cloud.radar.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Location.Location;
import mody.weather.rain.cloud.radar.live.radar.RadarActivity;

/**
 * Registering PageCalls here gives every WebView in these tests the recording shadow; without it
 * the cast in calls would fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarScreenTest.PageCalls.class)
public class RadarScreenTest {

    /** Keeps every address and script the screen hands the WebView, in order. */
    @Implements(WebView.class)
    public static class PageCalls extends ShadowWebView {
        /**
         * Each WebView has its own shadow and so its own list, which is why a newly opened
         * RadarActivity starts from an empty record.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The url is recorded before being passed on, so the list keeps the exact order in
            // which the screen called loadUrl.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    public void opensForThePlaceAndHandsThePageItsPositionAndLayer() throws Exception {
        MainActivity home = AppRun.home();
        RadarActivity radar = openRadar(home);
        assertEquals("London,United Kingdom", text(radar, R.id.tv_address_radar));
        assertEquals("Weather radar", text(radar, R.id.tv_type_radar));
        // These are the two scripts expected after the page loads, built from the saved place's
        // position.
        String view = "javascript:W.maps.setView(" + position(home, "London,United Kingdom") + ")";
        String overlay = "javascript:W.store.set('overlay', 'radar')";
        List<String> urls = calls(radar);
        // The last call is the page address; replaceFirst turns a position such as "[1.5,2.5]"
        // into "lat=1.5&lng=2.5" and checks that it is followed by the radar overlay.
        assertTrue(urls.get(urls.size() - 1).startsWith(AppRun.server().getBaseUrl() + "/en/radar-mobile?"
                + position(home, "London,United Kingdom").replaceFirst("\\[(.*),(.*)]", "lat=$1&lng=$2") + "&overlay=radar&"));

        // Everything recorded up to here belongs to opening the screen; only the scripts that the
        // load callbacks cause are compared from this index.
        int loaded = urls.size();
        WebViewClient page = shadowOf(webView(radar)).getWebViewClient();
        // The client's callbacks are called by hand because the shadow WebView loads nothing;
        // while a page is starting, the view is hidden.
        page.onPageStarted(webView(radar), urls.get(urls.size() - 1), null);
        assertEquals(View.INVISIBLE, webView(radar).getVisibility());
        page.onPageFinished(webView(radar), urls.get(urls.size() - 1));
        AppRun.run(4200);
        assertEquals(View.VISIBLE, webView(radar).getVisibility());
        // Only after AppRun.run(4200) does the view show again, and the calls that follow the load
        // are the °C metric and then the view and overlay pair twice.
        assertEquals(Arrays.asList("javascript:W.overlays.temp.setMetric('°C')", view, overlay, view, overlay),
                after(urls, loaded));
    }

    @Test
    public void theChosenLayerIsSavedAndSentAndOfflineTheMenuShowsTheMessage() throws Exception {
        MainActivity home = AppRun.home();
        RadarActivity radar = openRadar(home);
        click(radar, R.id.iv_drop_menu);
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Rows are listed in this order, so adapter position 3 below is Temperature and position 1
        // is Rain.
        assertEquals("Weather radar\nRain\nWind\nTemperature\nClouds\nHumidity\nSnow\nSatellite\n", AppRun.texts(menu));
        int before = calls(radar).size();
        menu.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The choice is stored as the upper-case name, while the page is sent the 'temp' overlay.
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(radar));
        assertEquals("Temperature", text(radar, R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        // A layer change sends the overlay first and the °C metric call after it.
        assertEquals(Arrays.asList("javascript:W.store.set('overlay', 'temp')", "javascript:W.overlays.temp.setMetric('°C')"),
                after(calls(radar), before));

        click(radar, R.id.btn_back_radar);
        RadarActivity again = openRadar(home);
        // The second opening reads the saved layer, so its page address carries overlay=temp
        // rather than radar.
        assertTrue(calls(again).get(calls(again).size() - 1).contains("&overlay=temp&"));
        assertEquals("Temperature", text(again, R.id.tv_type_radar));

        ConnectivityManager network = (ConnectivityManager) again.getSystemService(Context.CONNECTIVITY_SERVICE);
        click(again, R.id.iv_drop_menu);
        // The network is removed after the menu opens and before the tap, so the tap itself finds
        // no network and the saved layer stays TEMPERATURE.
        shadowOf(network).setActiveNetworkInfo(null);
        ((RecyclerView) again.findViewById(R.id.rv_drop_menu)).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(again.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(again));
        click(again, R.id.iv_close_radar);
        // The toast record is cleared so the next assertion can only pass on a toast raised by
        // opening the menu while offline.
        ShadowToast.reset();
        click(again, R.id.iv_drop_menu);
        assertEquals(again.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.fr_drop_menu_radar).getVisibility());
    }

    @Test
    public void reloadSendsPositionAndLayerAgainAndBackReturnsHomeOnTheSamePlace() throws Exception {
        MainActivity home = AppRun.home();
        RadarActivity radar = openRadar(home);
        int before = calls(radar).size();
        // A reload sends exactly the view and overlay scripts again, with no page address.
        click(radar, R.id.btn_radar_reload);
        assertEquals(Arrays.asList("javascript:W.maps.setView(" + position(home, "London,United Kingdom") + ")",
                "javascript:W.store.set('overlay', 'radar')"), after(calls(radar), before));

        click(radar, R.id.btn_back_radar);
        assertTrue(radar.isFinishing());
        // Robolectric does not deliver the radar's result to home by itself, so it is handed over
        // with the radar's own intent as the request.
        shadowOf(home).receiveResult(radar.getIntent(), shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        AppRun.run(200);
        assertEquals("London,United Kingdom", AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle));
    }

    @Test
    public void aPlaceWithNoCoordinatesOpensAtZero() throws Exception {
        // The network is taken away before the first launch, so the home screen is reached with no
        // place from the server; the saved info is restored before the radar opens.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        Activity settings = AppRun.launch();
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity home = (MainActivity) AppRun.next(settings);
        AppRun.run(200);
        shadowOf(network).setActiveNetworkInfo(online);
        RadarActivity radar = openRadar(home);
        assertEquals(home.getString(R.string.txt_current_location), text(radar, R.id.tv_address_radar));
        List<String> urls = calls(radar);
        // A single recorded call means only the page address was loaded, with zero coordinates.
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).contains("/en/radar-mobile?lat=0.0&lng=0.0&overlay=radar&"));
    }

    private static RadarActivity openRadar(MainActivity home) {
        home.findViewById(R.id.llWeatherRadar).performClick();
        return (RadarActivity) AppRun.next(home);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.run(100);
    }

    private static String text(Activity activity, int id) {
        return AppRun.text(activity.getWindow().getDecorView(), id);
    }

    private static WebView webView(RadarActivity radar) {
        return radar.findViewById(R.id.web_view_radar);
    }

    private static List<String> calls(RadarActivity radar) {
        return ((PageCalls) Shadow.extract(webView(radar))).urls;
    }

    /**
     * Copies the tail from index from, so later calls cannot change a list already taken; a from
     * equal to the size gives an empty list.
     */
    private static List<String> after(List<String> urls, int from) {
        return new ArrayList<>(urls.subList(from, urls.size()));
    }

    /** "[lat,lng]" of the saved place, as the screen writes it. */
    private static String position(Context context, String name) {
        // Reads the saved place by name, giving the same "[lat,lng]" form the screen puts into
        // setView.
        Location location = ApplicationModules.getAddressByName(context, name).getGeometry().getLocation();
        return "[" + location.getLat() + "," + location.getLng() + "]";
    }
}
