/*
 * Shows one guide step as a page, with its description text and its image. The step arrives as a
 * Parcelable in the fragment arguments, is read back in onCreate, and is applied to the bound
 * views in onViewCreated. Because it travels in the arguments, the page still has its step when
 * the pager recreates the fragment.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

public class PagerWidgetGuideItem extends Fragment {
  private WidgetGuide guide;

  Unbinder unbinder;

  @BindView(R.id.iv_step_of_guide) AppCompatImageView ivStepOfGuide;
  @BindView(R.id.tv_step_description) TextView tvStepDescription;

  public static PagerWidgetGuideItem newInstance(WidgetGuide guide) {
    Bundle bundle = new Bundle();
    // The key must match the one read in onCreate.
    bundle.putParcelable("widgetGuide", guide);
    PagerWidgetGuideItem fragment = new PagerWidgetGuideItem();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // guide stays null if getArguments() returns null, and the view setup below dereferences it.
    if (getArguments() != null) {
      guide = getArguments().getParcelable("widgetGuide");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_widget_guide_item, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Depends on onCreate having read guide from the arguments; that callback always runs before
    // this one.
    tvStepDescription.setText(guide.description);
    WeatherUtils.loadImage(getContext(), guide.drawableResId, ivStepOfGuide, false);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Releases the view fields bound in onCreateView; the fragment itself may outlive its view
    // while it stays in the pager.
    unbinder.unbind();
  }
}
