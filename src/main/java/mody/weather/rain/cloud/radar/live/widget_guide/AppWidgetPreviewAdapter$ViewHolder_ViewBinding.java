/*
 * Wires the four views of one widget-preview row into the adapter's view holder and later detaches
 * them. The constructor looks up each view by id inside the row's root view and assigns it to the
 * matching holder field. unbind clears those fields and drops the holder reference, so a second
 * unbind throws.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mody.weather.rain.cloud.radar.live.R;

public class AppWidgetPreviewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AppWidgetPreviewAdapter.ViewHolder target;

  /**
   * Each lookup is a required lookup cast to the field's type, so a row layout that lacks one of
   * these ids, or holds another view type there, fails here rather than at first use.
   */
  public AppWidgetPreviewAdapter$ViewHolder_ViewBinding(AppWidgetPreviewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card_view, "field 'cardView'", CardView.class);
    target.ivBackgroundPreview = Utils.findRequiredViewAsType(source, R.id.iv_background_preview, "field 'ivBackgroundPreview'", AppCompatImageView.class);
    target.ivWidgetPreview = Utils.findRequiredViewAsType(source, R.id.iv_widget_preview, "field 'ivWidgetPreview'", AppCompatImageView.class);
    target.tvWidgetName = Utils.findRequiredViewAsType(source, R.id.tv_widget_name, "field 'tvWidgetName'", TextView.class);
  }

  @Override
  public void unbind() {
    AppWidgetPreviewAdapter.ViewHolder target = this.target;
    // this.target is cleared before the fields, so unbind runs once and a repeated call ends in an
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.ivBackgroundPreview = null;
    target.ivWidgetPreview = null;
    target.tvWidgetName = null;
  }
}
