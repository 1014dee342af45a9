package mody.weather.rain.cloud.radar.live.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;

/**
 * Precipitation unit; forecast values are in inches per hour.
 * The stored value is the constant's name. The unit dialogs map list positions to constants in
 * this order, so values() and getList must keep it.
 */
public enum Precipitation {
    mm(R.string.unit_mm),
    in(R.string.unit_in);

    private final int label;

    Precipitation(int label) {
        this.label = label;
    }

    /**
     * The unit labels in values() order, as dialog rows. The element type is the caller's choice
     * of String or CharSequence.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CharSequence> List<T> getList(Context context) {
        List<CharSequence> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(context.getString(unit.label));
        }
        return (List<T>) (List<?>) list;
    }
}
