package mody.weather.rain.cloud.radar.live.weather.listener;

import java.lang.ref.WeakReference;

import mody.weather.rain.cloud.radar.live.fragments.WeatherFragment;

/**
 * Holds a fragment without keeping it alive after it is destroyed.
 */
public class FragmentHolder {

    private final WeakReference<WeatherFragment> fragment;

    public FragmentHolder(WeatherFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }
}
