package mody.weather.rain.cloud.radar.live.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;

/**
 * Wind speed unit; forecast values are in mph.
 * The stored value is the constant's name. The unit dialogs map list positions to constants in
 * this order, so values() and getList must keep it.
 */
public enum WindSpeed {
    Mph(R.string.distance_mi),
    Kmh(R.string.distance_km),
    Ms(R.string.distance_ms),
    Knot(R.string.distance_knot),
    Fts(R.string.distance_fts);

    private final int label;

    WindSpeed(int label) {
        this.label = label;
    }

    /**
     * The unit labels in values() order, as dialog rows. The element type is the caller's choice
     * of String or CharSequence.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CharSequence> List<T> getList(Context context) {
        List<CharSequence> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.label));
        }
        return (List<T>) (List<?>) list;
    }
}
