/*
 * Drives the current-location flow with a Robolectric LocationManager holding a GPS fix in London
 * and a shadow Geocoder answering with DeviceGeocoder.found. With permission granted, each
 * locate() restarts LocationService, expects one enqueued work item, runs it through
 * FetchAddressIntentService and then waits for the home title. With permission refused, the
 * service enqueues nothing and the title comes from an IP lookup. found is static and shared, so
 * homeWithADeviceFix sets it again at the start of each test.
 */
package mody.weather.rain.cloud.radar.live.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import mody.weather.rain.cloud.radar.live.AppRun;
import mody.weather.rain.cloud.radar.live.JobWork;
import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CurrentLocationTest.DeviceGeocoder.class)
public class CurrentLocationTest {

    @Test
    public void aDeviceFixIsNamedByTheGeocoderThenByThePlaceSavedThereAndTheHomePageShowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before the home screen opens, so it does not have
        // to ask for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity home = homeWithADeviceFix(app);

        // The service is built from the intent the home screen itself sent.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started(app)).create();
        locate(service);
        assertTrue(AppRun.until(() -> title(home).equals("Westminster, London SW1A 1AA")));
        // The saved current address carries the latitude of the device fix.
        assertEquals(51.50135, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-9);
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(home, "CURRENT_ADDRESS");
        assertEquals(weather.getCurrently().getSummary(), AppRun.text(AppRun.page(home), R.id.tvSummary));
        // Two address lines are the short name whole, and so is a single line
        DeviceGeocoder.found = Collections.singletonList(place("St James's", "London SW1A 1AA"));
        locate(service);
        assertTrue(AppRun.until(() -> title(home).equals("St James's, London SW1A 1AA")));
        DeviceGeocoder.found = Collections.singletonList(place("Buckingham Palace, London SW1A 1AA, UK"));
        locate(service);
        assertTrue(AppRun.until(() -> title(home).equals("Buckingham Palace, London SW1A 1AA, UK")));

        // With the geocoder answering nothing, the title must come from the place saved from the
        // first answer. With SHOW_FULL_ADDRESS on, that title is its three lines joined with ", ".
        DeviceGeocoder.found = Collections.emptyList();
        SharedPreference.setBoolean(app, "SHOW_FULL_ADDRESS", true);
        locate(service);
        assertTrue(AppRun.until(() -> title(home).equals("Buckingham Palace, Westminster, London SW1A 1AA")));
    }

    @Test
    public void withThePermissionRefusedTheIpLookupGivesThePlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = homeWithADeviceFix(app);
        // Without a grant the home screen asks for permission. The request is awaited and then
        // answered with both permissions denied.
        assertTrue(AppRun.until(() -> shadowOf(home).getLastRequestedPermission() != null));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog loading = ShadowDialog.getLatestDialog();
        // A progress dialog shows while the place is still being found.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        JobWork.work.clear();
        Robolectric.buildService(LocationService.class, started(app)).create().startCommand(0, 1);
        assertTrue(AppRun.until(() -> !loading.isShowing()));
        // No address work is enqueued, so the geocoder path is not used when permission is
        // refused.
        assertTrue(JobWork.work.isEmpty());
        // The expected IP-lookup title has no space after the comma, unlike the geocoder titles.
        assertEquals("London,United Kingdom", title(home));
    }

    /** The device knows where it is, in London, and its geocoder names the place. */
    private static MainActivity homeWithADeviceFix(Application app) throws Exception {
        ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.50135);
        fix.setLongitude(-0.14189);
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        DeviceGeocoder.found = Collections.singletonList(place("Buckingham Palace", "Westminster", "London SW1A 1AA"));
        return AppRun.home();
    }

    /** The intent that started LocationService. */
    private static Intent started(Application app) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals. Started services are drained until the LocationService one appears.
        Intent[] intent = new Intent[1];
        assertTrue(AppRun.until(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent().getClassName().equals(LocationService.class.getName())) intent[0] = next;
            return intent[0] != null;
        }));
        return intent[0];
    }

    /** Starts the service again and runs the address work it enqueues, as the job system does. */
    private static void locate(ServiceController<LocationService> service) {
        JobWork.work.clear();
        service.startCommand(0, 1);
        // Exactly one work item is expected per start, and it is then handled directly.
        assertEquals(1, JobWork.work.size());
        // onHandleWork runs the enqueued intent on the test thread in place of the job system.
        Robolectric.buildService(FetchAddressIntentService.class).create().get().onHandleWork(JobWork.work.get(0));
    }

    private static String title(MainActivity home) {
        return AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle);
    }

    private static android.location.Address place(String... lines) {
        android.location.Address address = new android.location.Address(Locale.FRANCE);
        // Each argument becomes the next address line, starting at index 0.
        for (int i = 0; i < lines.length; i++) address.setAddressLine(i, lines[i]);
        return address;
    }

    /** The device's geocoder, answering with the addresses the test sets. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the test can change the answer without a reference to the shadow instance
         * that Robolectric creates.
         */
        static List<android.location.Address> found = Collections.emptyList();

        @Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            // Returns the set list whatever coordinates and maximum are asked for.
            return found;
        }
    }
}
