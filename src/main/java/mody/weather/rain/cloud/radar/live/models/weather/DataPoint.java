package mody.weather.rain.cloud.radar.live.models.weather;

import java.io.Serializable;

/**
 * What every forecast point has: now, an hour or a day. Times are in seconds; wind in mph,
 * precipitation in inches per hour, pressure in hPa; humidity, cloud cover and precipProbability
 * are fractions.
 */
public class DataPoint implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }
}
