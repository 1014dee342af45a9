/*
 * Shows a paged, four-step guide to adding app widgets, with a dot indicator and a next button
 * whose label and icon change on the last page. onCreateView binds the views, and onViewCreated
 * fills the shared guide list and hands it to the pager adapter. A page-change listener keeps the
 * button in step with the pager. On the last page the button closes the screen through the
 * activity's back handling, and onDestroyView releases the bindings.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.weather.indicator.CirclePageIndicatorLockScreen;

public class AppWidgetsGuideFragment extends Fragment {

  /**
   * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the bound view
   * fields are null outside that span.
   */
  private Unbinder unbinder;

  @BindView(R.id.pager_widget_guide)
  ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager)
  CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide)
  TextView tvNextGuide;
  @BindView(R.id.iv_next_guide)
  AppCompatImageView ivNextGuide;

  private WidgetGuidePagerAdapter pagerAdapter;
  private Context context;
  /**
   * The adapter reads its page count and items from this same list instance, so the list must be
   * filled before the adapter is attached.
   */
  private List<WidgetGuide> guides = new ArrayList<>();

  public static AppWidgetsGuideFragment newInstance() {
    Bundle args = new Bundle();
    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);
    // Must run before the adapter is built, since getCount reads guides.size().
    setupGuides();

    pagerAdapter = new WidgetGuidePagerAdapter(getActivity().getSupportFragmentManager(), guides);
    pagerWidgetGuide.setAdapter(pagerAdapter);
    circlePager.setViewPager(pagerWidgetGuide);
    // The listener below fires only on later page changes, so the first page's button state is set
    // by hand here.
    updateButtons(0);
    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        updateButtons(position);
      }

      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void setupGuides() {
    // Clearing first keeps the list at exactly four steps if the view is created again while the
    // fragment instance lives on.
    guides.clear();
    guides.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guides.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));
    guides.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guides.add(new WidgetGuide(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  private void updateButtons(int pos) {
    // With four guides, position 3 is the last and shows the got-it text with a check icon;
    // positions 0 to 2 show next with an arrow.
    if (pos == guides.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page) void onNextGuide() {
    // From page 1 this moves to page 2; from page 3, the last of four, it triggers the activity's
    // back handling instead of advancing.
    if (pagerWidgetGuide.getCurrentItem() == guides.size() - 1) {
      getActivity().onBackPressed();
    } else
      pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  // Consumes clicks so they do not reach views behind the fragment
  @OnClick(R.id.rl_container) void fakeClick() {
    
  }
}
