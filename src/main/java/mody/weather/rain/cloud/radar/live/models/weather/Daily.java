package mody.weather.rain.cloud.radar.live.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "daily" block of the forecast: its list of DataDay under "data".
 */
public class Daily implements Serializable {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
