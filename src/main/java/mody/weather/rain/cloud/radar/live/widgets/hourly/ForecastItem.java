/*
 * Holds one widget row: time in milliseconds, icon, summary and temperatures.
 */
package mody.weather.rain.cloud.radar.live.widgets.hourly;

public class ForecastItem {

    public long timeMillis = 0;

    public String icon = "";

    public String summary = "";

    public double temperatureMin;

    public double temperatureMax;

}
