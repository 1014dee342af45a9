/*
 * Acts as a base fragment whose network and listener callbacks are all empty methods here, for a
 * subclass to override. It stays in the AppConfig groups from onCreate until onDestroy. Unit and
 * time-format queries go through WeatherUtils, using a context that falls back to the application
 * context once the fragment is detached. Toasts use the MainActivity instance.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.activities.BaseActivity;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.listener.FragmentHolder;
import mody.weather.rain.cloud.radar.live.weather.event.lifecycle.LifecycleListener;
import mody.weather.rain.cloud.radar.live.weather.event.refresh.RefreshListener;
import mody.weather.rain.cloud.radar.live.weather.event.reload.ReloadListener;
import mody.weather.rain.cloud.radar.live.weather.event.reset.ResetListener;
import mody.weather.rain.cloud.radar.live.weather.event.selection.SelectionListener;

/**
 * Registers itself with the five AppConfig listener groups in onCreate and leaves them in onDestroy;
 * most callbacks here do nothing.
 */
public class WeatherFragment extends Fragment implements Response.ErrorListener, WeatherCallback, SelectionListener, RefreshListener, ResetListener, ReloadListener, LifecycleListener {

    /**
     * Captured once, when the fragment is constructed. showToast() calls
     * MainActivity.getInstance() again at the time of each call instead of using this field.
     */
    public MainActivity mainActivity = MainActivity.getInstance();
    private FragmentHolder weatherManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Built from this fragment before the listener registrations below.
        this.weatherManager = new FragmentHolder(this);
        // Every register here needs a matching unregister in onDestroy(); add or remove groups in both
        // places together.
        AppConfig.TemperatureUnitListeners.register(this);
        AppConfig.WindSpeedUnitListeners.register(this);
        AppConfig.TimeDisplayListeners.register(this);
        AppConfig.PressureUnitListeners.register(this);
        AppConfig.PrecipitationUnitListeners.register(this);
    }

    /**
     * Volley errors are ignored here, as are the WeatherCallback results below, unless a subclass
     * overrides them.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same five groups before delegating to super.onDestroy().
        AppConfig.TemperatureUnitListeners.unregister(this);
        AppConfig.WindSpeedUnitListeners.unregister(this);
        AppConfig.TimeDisplayListeners.unregister(this);
        AppConfig.PressureUnitListeners.unregister(this);
        AppConfig.PrecipitationUnitListeners.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
    }

    /**
     * Unit-change notifications arrive in these methods, which are empty at this level.
     */
    @Override
    public void onWindSpeedUnitChanged() {
    }

    @Override
    public void onPressureUnitChanged() {
    }

    @Override
    public void onPrecipitationUnitChanged() {
    }

    @Override
    public void onTemperatureUnitChanged() {
    }

    @Override
    public Context getContext() {
        // The host activity while attached; settings reads made after detaching go through the
        // application context.
        Context host = super.getContext();
        return host != null ? host : BaseActivity.getAppContext();
    }

    /**
     * Both settings reads go through getContext(), so they still resolve after detaching, through
     * the application context.
     */
    public boolean isFahrenheit() {
        return WeatherUtils.isFahrenheit(getContext());
    }

    public boolean is12HourFormat() {
        return WeatherUtils.is12HourFormat(getContext());
    }

    /**
     * The clock, time-format and date-format hooks are empty here as well.
     */
    @Override
    public void updateClock() {
    }

    @Override
    public void onTimeFormatChanged() {
    }

    @Override
    public void onDateFormatChanged() {
    }

    public void onShow() {
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" rather than passing null
        // to the toast.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
