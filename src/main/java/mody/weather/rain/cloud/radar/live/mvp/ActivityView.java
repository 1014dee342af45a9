/*
 * Declares no members; BaseActivity implements it and WidgetView extends it.
 */
package mody.weather.rain.cloud.radar.live.mvp;

public interface ActivityView extends BaseView{
}
