package mody.weather.rain.cloud.radar.live.models.weather;

/**
 * One day of the forecast, in the units of Currently. time is the day's start; moonPhase is a
 * fraction of the lunation as text (0 new moon, 0.5 full moon).
 */
public class DataDay extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double ozone;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }

    public double getOzone() {
        return ozone;
    }
}
