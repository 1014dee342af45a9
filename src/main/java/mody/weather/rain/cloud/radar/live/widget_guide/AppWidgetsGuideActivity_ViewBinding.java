/*
 * Fills the guide activity's view fields from an inflated view tree and empties them again on
 * unbind. The constructor looks up each required view by id and casts it to the field's type, so a
 * missing or wrongly typed view fails at bind time rather than later; unbind may run only once.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mody.weather.rain.cloud.radar.live.R;

public class AppWidgetsGuideActivity_ViewBinding implements Unbinder {
  private AppWidgetsGuideActivity target;

  public AppWidgetsGuideActivity_ViewBinding(AppWidgetsGuideActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field name if the id is absent from the source tree,
    // instead of leaving the field null.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.rvAppWidgets = Utils.findRequiredViewAsType(source, R.id.rv_app_widgets, "field 'rvAppWidgets'", RecyclerView.class);
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppWidgetsGuideActivity target = this.target;
    // Clearing this.target before the fields is what makes a second unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appBarLayout = null;
    target.rvAppWidgets = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
  }
}
