package mody.weather.rain.cloud.radar.live.models.weather;

import java.io.Serializable;

/**
 * A Dark-Sky-style forecast for one place: "timezone" (zone id), "offset" (hours from UTC as
 * text, e.g. "5.5"), "currently", "hourly" and "daily". updatedTime (ms) and addressFormatted are
 * the app's own, set when the forecast is cached.
 */
public class WeatherEntity implements Serializable {
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
