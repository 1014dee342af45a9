/*
 * Connects AppWidgetSettingActivity's fields and handlers to its layout. The constructor finds
 * each required view in the source view and assigns it to the activity's field. For the five
 * switches it also installs a checked-change listener that forwards to the matching handler, and
 * the opacity row gets a click listener that calls onChangeOpacity. The views that carry listeners
 * are kept in this object, so unbind can remove those listeners after it clears the activity's
 * fields.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mody.weather.rain.cloud.radar.live.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private AppWidgetSettingActivity target;

  /**
   * Kept only so that unbind can remove this switch's listener; the other view fields below serve
   * the same purpose for their views.
   */
  private View showSettingOnWidgetSwitchView;

  private View openCalendarSwitchView;

  private View openAlarmSwitchView;

  private View showCurrentLocationSwitchView;

  private View showDateTimeSwitchView;

  private View changeOpacityView;

  public AppWidgetSettingActivity_ViewBinding(AppWidgetSettingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Reused for each switch: the assignment inside the findRequiredView argument lets the same
    // found view be cast into the field, stored here and given a listener.
    View view;
    // The description names both the field and the method because the view serves both; castView
    // then requires a SwitchCompat, so a missing id or another view type fails at bind time.
    target.switchShowSettingOnWidget = Utils.castView(view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'"), R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    showSettingOnWidgetSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This calls the constructor's target parameter, which stays set after this.target is
        // cleared, so it is removing the listener in unbind that stops these calls.
        target.onCheckedChangeShowSetting(buttonView, isChecked);
      }
    });
    target.switchOpenCalendar = Utils.castView(view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'"), R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    openCalendarSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(buttonView, isChecked);
      }
    });
    target.switchOpenAlarm = Utils.castView(view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'"), R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    openAlarmSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(buttonView, isChecked);
      }
    });
    // Views that have no handler are only found and cast.
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    target.switchShowCurrentLocation = Utils.castView(view = Utils.findRequiredView(source, R.id.switch_show_current_location, "field 'switchShowCurrentLocation' and method 'onCheckedChangeShowCurrentLocationName'"), R.id.switch_show_current_location, "field 'switchShowCurrentLocation'", SwitchCompat.class);
    showCurrentLocationSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShowCurrentLocationName(buttonView, isChecked);
      }
    });
    target.switchShowDateTime = Utils.castView(view = Utils.findRequiredView(source, R.id.switch_show_date_time, "field 'switchShowDateTime' and method 'onCheckedChangeShowDateTime'"), R.id.switch_show_date_time, "field 'switchShowDateTime'", SwitchCompat.class);
    showDateTimeSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeShowDateTime(buttonView, isChecked);
      }
    });
    target.tvShowCurrentLocation = Utils.findRequiredViewAsType(source, R.id.tv_show_current_location, "field 'tvShowCurrentLocation'", TextView.class);
    // rl_change_opacity has no field in the activity and only needs a click handler, so it is
    // found without a cast.
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    changeOpacityView = view;
    // DebouncingOnClickListener suppresses clicks that arrive in quick succession before passing
    // one on to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding its views after unbind.
    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;
    target.switchShowCurrentLocation = null;
    target.switchShowDateTime = null;
    target.tvShowCurrentLocation = null;

    ((CompoundButton) showSettingOnWidgetSwitchView).setOnCheckedChangeListener(null);
    showSettingOnWidgetSwitchView = null;
    ((CompoundButton) openCalendarSwitchView).setOnCheckedChangeListener(null);
    openCalendarSwitchView = null;
    ((CompoundButton) openAlarmSwitchView).setOnCheckedChangeListener(null);
    openAlarmSwitchView = null;
    ((CompoundButton) showCurrentLocationSwitchView).setOnCheckedChangeListener(null);
    showCurrentLocationSwitchView = null;
    ((CompoundButton) showDateTimeSwitchView).setOnCheckedChangeListener(null);
    showDateTimeSwitchView = null;
    changeOpacityView.setOnClickListener(null);
    changeOpacityView = null;
  }
}
