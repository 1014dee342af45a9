package mody.weather.rain.cloud.radar.live.widget_guide;

public class WidgetGuideStep {
  public int code;
  public int resId;
  public String label;

  /**
   * The parameters run code, label, resId, unlike the field order.
   */
  public WidgetGuideStep(int code, String label, int resId) {
    this.code = code;
    this.resId = resId;
    this.label = label;
  }
}
