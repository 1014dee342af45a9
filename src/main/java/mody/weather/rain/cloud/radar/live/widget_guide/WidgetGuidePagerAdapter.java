package mody.weather.rain.cloud.radar.live.widget_guide;

import android.support.v4.app.h;
import android.support.v4.app.m;
import android.support.v4.app.r;

import java.util.List;

public class WidgetGuidePagerAdapter extends r {
  /**
   * Holds the caller's list rather than a copy, so the page count follows that list.
   */
  List<WidgetGuide> guides;

  public WidgetGuidePagerAdapter(m fm, List<WidgetGuide> guides) {
    super(fm);
    this.guides = guides;
  }

  @Override public h a(int position) {
    // Builds a new page fragment for each requested position.
    return PagerWidgetGuideItem.newInstance(guides.get(position));
  }

  @Override public int b() {
    return guides.size();
  }
}
