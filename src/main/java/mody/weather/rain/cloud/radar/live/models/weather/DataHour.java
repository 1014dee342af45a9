package mody.weather.rain.cloud.radar.live.models.weather;

/**
 * One hour of the forecast: the conditions of that hour and its ozone (Dobson units).
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return ozone;
    }
}
