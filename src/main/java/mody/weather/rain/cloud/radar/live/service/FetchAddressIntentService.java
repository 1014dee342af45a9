/*
 * Turns a Location from the job intent into address text and returns it through the ResultReceiver
 * from the same intent: code 0 with the text on success, code 1 with "No address found" otherwise.
 * A Geocoder lookup is tried first; a match is joined into full and short forms, the form chosen
 * by the full-address setting is sent, and both are cached as a GeoPlace under coordinates rounded
 * to four decimals. If the lookup gives nothing or throws, the cached place with the same rounded
 * coordinates is used instead.
 */
package mody.weather.rain.cloud.radar.live.service;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mody.weather.rain.cloud.radar.live.util.PlaceCityStore;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.GeoPlace;

public class FetchAddressIntentService extends JobIntentService {
    protected ResultReceiver resultReceiver;

    /**
     * Work is queued under job id 141; an exception from enqueueing is printed and the work
     * dropped.
     */
    public static void start(Context context, Intent service) {
        try {
            enqueueWork(context, FetchAddressIntentService.class,141, service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            // A missing location throws at the first getLatitude call; the local fallback then
            // throws too, and the outer catch sends code 1.
            Location location = intent.getParcelableExtra("mody.weather.rain.cloud.radar.live.LOCATION_DATA_EXTRA");
            try {
                // Transform Address
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                List<Address> addresses = null;

                // Read before the lookup, so every sendResult after this line has a receiver to
                // reach.
                resultReceiver = intent.getParcelableExtra("mody.weather.rain.cloud.radar.live.RECEIVER");

                try {
                    // At most one match is requested; an I/O failure or out-of-range coordinates
                    // leave addresses null, which leads to the local fallback.
                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                } catch (IOException | IllegalArgumentException ioException) {
                    // Catch network or other i/o problems
                }

                // "#.####" keeps up to four decimals and drops trailing zeros, e.g. 21.028511
                // becomes "21.0285" and 105.8 stays "105.8".
                DecimalFormat df = new DecimalFormat("#.####");

                // Geocoder.getFromLocation - Returns an array of Addresses that are known to describe the area immediately surrounding the given latitude and longitude.
                if (addresses != null && addresses.size() != 0) {
                    Address address = addresses.get(0);

                    ArrayList<String> addressFragments = new ArrayList<>();
                    ArrayList<String> shortAddressFragments = new ArrayList<>();
                    try {
                        // getMaxAddressLineIndex is -1 when there are no lines, so the loop is
                        // skipped; lines read before an exception are kept.
                        for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                            addressFragments.add(address.getAddressLine(index));
                        }
                    } catch (Exception e) {

                    }

                    // Short address: the last two address lines, or the only one
                    if (addressFragments.size() >= 2) {
                        // Lines ["A", "B", "C"] give the short form "B, C" and the full form "A,
                        // B, C".
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortAddressFragments.add(addressFragments.get(addressFragments.size() - 1));
                    } else {
                        shortAddressFragments.addAll(addressFragments);
                    }

                    String fullAddress = TextUtils.join(", ", addressFragments);
                    String shortAddress = TextUtils.join(", ", shortAddressFragments);

                    // The full-address setting decides which form is sent, always with code 0.
                    if (!WeatherUtils.isShowFullAddress(this)) {
                        sendResult(0, shortAddress);
                    } else {
                        sendResult(0, fullAddress);
                    }

                    // The lookup is cached so the offline fallback can find it later from the same
                    // rounded coordinates.
                    GeoPlace place = new GeoPlace();
                    place.latitude = df.format(location.getLatitude());
                    place.longitude = df.format(location.getLongitude());
                    place.full_address_name = fullAddress;
                    place.short_address_name = shortAddress;
                    PlaceCityStore.saveGeoPlace(this, place);

                } else {
                    // No address found
                    resolveLocalAddress(location);
                }
            } catch (Exception e) {
                // resolve off-line address
                resolveLocalAddress(location);
            }
        } catch (Exception ex) {
            sendResult(1, "No address found");
        }
    }

    // resolve off-line address
    private void resolveLocalAddress(Location location) {
        // The same pattern as on saving, so the rounded keys match the stored place.
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace place = PlaceCityStore.getGeoPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (place != null) {
            if (!WeatherUtils.isShowFullAddress(this)) {
                sendResult(0, place.short_address_name);
            } else {
                sendResult(0, place.full_address_name);
            }
        } else {
            // Neither the Geocoder nor the cache produced an address.
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String result) {
        Bundle bundle = new Bundle();
        // The caller reads the text from the bundle under this key and tells success from failure
        // by the code.
        bundle.putString("mody.weather.rain.cloud.radar.live.RESULT_DATA_KEY", result);
        resultReceiver.send(resultCode, bundle);
    }
}
