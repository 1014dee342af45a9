/*
 * Lets the user pick a widget background opacity with a seek bar whose progress is read as a
 * percentage, previews it live on an image, and saves it on apply. Progress and alpha convert
 * through a factor of 100 in both directions. The stored value seeds the bar when the view is
 * created, and apply writes it back, refreshes the widgets and shows a toast. A dark background
 * image is shown or hidden from a shared preference flag.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.utility.SharedPreference;
import com.utility.UtilsLib;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.widgets.WidgetSettings;

public class ChangeOpacityFragment extends Fragment {

  @BindView(R.id.iv_background)
  ImageView ivBackground;
  @BindView(R.id.iv_background_preview)
  ImageView ivBackgroundPreview;
  @BindView(R.id.seek_bar_opacity)
  AppCompatSeekBar seekBarOpacity;
  @BindView(R.id.iv_dark_background)
  ImageView ivDarkBackground;
  private Context context;
  Unbinder unbinder;

  public static ChangeOpacityFragment newInstance() {
    Bundle args = new Bundle();
    ChangeOpacityFragment fragment = new ChangeOpacityFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_change_widget_opacity, container, false);
    unbinder = ButterKnife.bind(this, rootView);
    // The stored opacity is a fraction, so 0.6 becomes progress 60; the int cast truncates, so
    // 0.755 becomes 75.
    seekBarOpacity.setProgress((int) (WidgetSettings.getWidgetOpacity(context) * 100));
    ivBackgroundPreview.setAlpha(WidgetSettings.getWidgetOpacity(context));
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    seekBarOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Reads the bar's current progress rather than the callback argument; progress 45 gives a
        // preview alpha of 0.45.
        ivBackgroundPreview.setAlpha(seekBarOpacity.getProgress() / 100f);
      }

      @Override public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override public void onStopTrackingTouch(SeekBar seekBar) {

      }
    });
    updateDarkBackground();
  }

  /**
   * The preference defaults to false, so the overlay stays hidden until the flag has been set to
   * true.
   */
  public void updateDarkBackground() {
    if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE",
        false)) {
      ivDarkBackground.setVisibility(View.GONE);
    } else {
      ivDarkBackground.setVisibility(View.VISIBLE);
    }
  }

  @OnClick(R.id.btn_apply) void onApply() {
    // Saves before refreshing so the widgets redraw with the new value; progress 80 is stored as
    // 0.8.
    WidgetSettings.setWidgetOpacity(context, seekBarOpacity.getProgress() / 100f);
    WeatherUtils.refreshWidgets(context);
    UtilsLib.showToast(context, context.getString(R.string.msg_set_opacity_successfully));
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  // Consumes clicks so they do not reach views behind the fragment
  @OnClick(R.id.rl_container) void fakeClick() {
    
  }
}
