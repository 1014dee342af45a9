/*
 * Edits the settings shared by the app's widgets. onCreate binds the views, sets each switch from
 * WidgetSettings and then turns on the dark look when the dark-background preference is set. Each
 * switch writes its new value straight back through WidgetSettings, and only the show-setting
 * switch also asks WeatherUtils to refresh the widgets. The opacity row pushes
 * ChangeOpacityFragment into fragment_container, and onBackPressed restores the title when that
 * entry is popped.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.utility.SharedPreference;

import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.FragmentHelper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.widgets.WidgetSettings;

public class AppWidgetSettingActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;

    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;

    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;

    @BindView(R.id.switch_show_current_location)
    SwitchCompat switchShowCurrentLocation;

    @BindView(R.id.switch_show_date_time)
    SwitchCompat switchShowDateTime;

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;
    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;
    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;
    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;
    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;
    @BindView(R.id.tv_show_current_location)
    TextView tvShowCurrentLocation;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by ContextUtils' wrapper before onCreate runs, so resources
        // and preferences read later through this activity go through that wrapper.
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_widget_settings);
        // Binding has to come before setSupportActionBar and refreshSwitches, which use the bound
        // fields, and it also installs the switch listeners.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The switch listeners are already attached here, so any switch whose stored value differs
        // from its layout default fires its handler and writes the same value back; for the
        // show-setting switch that also refreshes the widgets.
        refreshSwitches();
        applyDarkBackground();

    }

    public void applyDarkBackground()
    {
        // An unset preference reads as false, which gives the light look.
        boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(this,
                "KEY_DARK_BACKGROUND_ENABLE", false);
        // The light branch only hides the image and leaves the layout's text colours and arrow
        // icon as they are.
        if (!isDarkBackgroundEnabled)
        {
            ivDarkBackground.setVisibility(View.GONE);
        }
        else
        {
            // In the dark branch the image is shown behind the content, and the five labels turn
            // white and the arrow switches to its white drawable so they stay readable on it.
            ivDarkBackground.setVisibility(View.VISIBLE);
            tvChangeOpacity.setTextColor(Color.WHITE);
            tvShowSettingOption.setTextColor(Color.WHITE);
            tvOpenCalendar.setTextColor(Color.WHITE);
            tvOpenAlarm.setTextColor(Color.WHITE);
            tvShowCurrentLocation.setTextColor(Color.WHITE);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        }
    }

    public void refreshSwitches()
    {
        // Each setChecked fires that switch's handler only when the checked state actually
        // changes.
        switchShowSettingOnWidget.setChecked(WidgetSettings.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetSettings.isOpenCalendarOnDateClick(this));
        switchOpenAlarm.setChecked(WidgetSettings.isOpenAlarmOnTimeClick(this));
        switchShowCurrentLocation.setChecked(WidgetSettings.isShowCurrentLocationName(this));
        switchShowDateTime.setChecked(WidgetSettings.isShowDateTime(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity()
    {
        // setTitle(...) gets the opacity label before the fragment replaces the contents of
        // fragment_container.
        getSupportActionBar().setTitle(R.string.lbl_change_opacity);
        FragmentHelper.replaceFragment(ChangeOpacityFragment.newInstance(),
                true, "ChangeOpacityFragment", getSupportFragmentManager(),
                R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked)
    {
        WidgetSettings.setShowSettingOnWidget(this, isChecked);
        // This is the only handler that refreshes the widgets; the other four only store their
        // value.
        WeatherUtils.refreshWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked)
    {
        WidgetSettings.setOpenCalendarOnDateClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked)
    {
        WidgetSettings.setOpenAlarmOnTimeClick(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_current_location)
    void onCheckedChangeShowCurrentLocationName(CompoundButton buttonView, boolean isChecked)
    {
        WidgetSettings.setShowCurrentLocationName(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_date_time)
    void onCheckedChangeShowDateTime(CompoundButton buttonView, boolean isChecked)
    {
        WidgetSettings.setShowDateTime(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so while ADS_ENABLED is set the ad is attached again each time the
        // activity returns to the front.
        if (FeatureFlags.ADS_ENABLED)
            AdHelper.attachAdView(frAdsContainer, AppConfig.bannerAd);
    }

    @Override
    public void onBackPressed() {
        // With a fragment on the back stack, setTitle(...) gets the settings label back before super pops
        // it. Otherwise super closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed runs first, so the title is restored or the activity finishes before the
        // superclass handles Up.
        return super.onSupportNavigateUp();
    }
}
