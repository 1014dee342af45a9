package mody.weather.rain.cloud.radar.live.models.radar;

/**
 * One radar layer in the menu: its title, its stored type and its two drawables.
 */
public class RadarType {
    public String title;
    public String type;
    public int icon;
    public int iconActive;
}
