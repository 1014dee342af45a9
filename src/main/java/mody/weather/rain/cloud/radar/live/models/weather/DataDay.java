package mody.weather.rain.cloud.radar.live.models.weather;

import java.io.Serializable;

/**
 * One day of the forecast, in the units of Currently. time is the day's start; moonPhase is a
 * fraction of the lunation as text (0 new moon, 0.5 full moon).
 */
public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMax;
    private double temperatureMin;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;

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

    public double getOzone() {
        return ozone;
    }
}
