/*
 * Empty interface extending ActivityView; BaseCustomView implements it.
 */
package mody.weather.rain.cloud.radar.live.mvp;

public interface WidgetView extends ActivityView {
}
