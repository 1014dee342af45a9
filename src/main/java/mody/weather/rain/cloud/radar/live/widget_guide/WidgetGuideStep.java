package mody.weather.rain.cloud.radar.live.widget_guide;

public class WidgetGuideStep {
  public int previewResId;
  public int backgroundResId;
  public String label;

  /**
   * The parameters run preview, label, background, unlike the field order.
   */
  public WidgetGuideStep(int previewResId, String label, int backgroundResId) {
    this.previewResId = previewResId;
    this.backgroundResId = backgroundResId;
    this.label = label;
  }
}
