/*
 * Empty root interface that bounds Presenter's view type.
 */
package mody.weather.rain.cloud.radar.live.mvp;

public interface BaseView {
}
