package mody.weather.rain.cloud.radar.live.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.h;
import android.widget.Toast;

import com.a.a.p;
import com.a.a.u;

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
 * Registers itself with the five AppConfig listener groups in a(Bundle) and leaves them in D();
 * most callbacks here do nothing.
 */
public class WeatherFragment extends h implements p.a_2, WeatherCallback, SelectionListener, RefreshListener, ResetListener, ReloadListener, LifecycleListener {

    public MainActivity mainActivity = MainActivity.getInstance();
    private FragmentHolder weatherManager;

    @Override
    public void a(Activity activity) {
        super.a(activity);
    }

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        this.weatherManager = new FragmentHolder(this);
        // Every register here needs a matching unregister in D(); add or remove groups in both
        // places together.
        AppConfig.WeatherAlertTask.register(this);
        AppConfig.WeatherAnalytics.register(this);
        AppConfig.WeatherDataCleaner.register(this);
        AppConfig.WeatherResetTask.register(this);
        AppConfig.WeatherRefreshTask.register(this);
    }

    @Override
    public void a(u error) {
    }

    @Override
    public void D() {
        // Unregisters from the same five groups before delegating to super.D().
        AppConfig.WeatherAlertTask.unregister(this);
        AppConfig.WeatherAnalytics.unregister(this);
        AppConfig.WeatherDataCleaner.unregister(this);
        AppConfig.WeatherResetTask.unregister(this);
        AppConfig.WeatherRefreshTask.unregister(this);
        super.D();
    }

    @Override
    public void onError(RequestType requestType, int i, String message) {
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh2() {
    }

    @Override
    public void onReload2() {
    }

    @Override
    public Context m() {
        // Settings reads in this class go through BaseActivity's application context, not through
        // a host activity.
        return BaseActivity.getAppContext();
    }

    public boolean isNotificationEnabled() {
        return WeatherUtils.isFahrenheit(m());
    }

    public boolean isLocationServiceOn() {
        return WeatherUtils.isTimeFormat12h(m());
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void showToast(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(MainActivity.getInstance(), "" + message, Toast.LENGTH_LONG).show();
    }
}
