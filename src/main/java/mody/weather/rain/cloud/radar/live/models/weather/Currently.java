/*
 * Current conditions: adds the measured and felt temperatures to what DataPoint holds.
 */
package mody.weather.rain.cloud.radar.live.models.weather;

/**
 * The conditions now, with temperatures in °F.
 */
public class Currently extends DataPoint {
    private double temperature;
    /**
     * The felt value, which can differ from temperature.
     */
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
