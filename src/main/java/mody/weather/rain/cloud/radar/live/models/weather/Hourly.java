package mody.weather.rain.cloud.radar.live.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "hourly" block of the forecast: its list of DataHour under "data".
 */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
