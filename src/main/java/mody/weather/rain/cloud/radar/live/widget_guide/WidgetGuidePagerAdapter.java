/*
 * Turns each guide in the list into a page fragment; FragmentStatePagerAdapter keeps the saved
 * state of off-screen pages rather than the fragments themselves.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class WidgetGuidePagerAdapter extends FragmentStatePagerAdapter {
  List<WidgetGuide> guides;

  public WidgetGuidePagerAdapter(FragmentManager fm, List<WidgetGuide> guides) {
    super(fm);
    this.guides = guides;
  }

  @Override public Fragment getItem(int position) {
    return PagerWidgetGuideItem.newInstance(guides.get(position));
  }

  @Override public int getCount() {
    return guides.size();
  }
}
