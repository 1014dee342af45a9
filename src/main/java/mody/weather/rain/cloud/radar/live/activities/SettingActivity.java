/*
 * Settings screen shown before the main screen. On creation it fetches remote config, runs a
 * first-install hook and looks up the country code in the background. If setup was already
 * finished, it forwards straight to MainActivity. Otherwise the toggles write into a Settings
 * object that is persisted only when Done is pressed, together with notification scheduling and
 * unit-change broadcasts. Defaults are guessed from the device time and date formats and from the
 * IP-based location handled in onSuccess after onResume starts a LocationFinder; location-based
 * units and dialog wind-speed picks are saved at once.
 */
package mody.weather.rain.cloud.radar.live.activities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.List;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.config.RemoteConfig;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.network.HttpFetcher;
import mody.weather.rain.cloud.radar.live.network.LocationFinder;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.news.NewsHelper;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.AppIntents;
import mody.weather.rain.cloud.radar.live.util.CountryCodes;
import mody.weather.rain.cloud.radar.live.util.DateFormats;
import mody.weather.rain.cloud.radar.live.util.NotificationPermissionChecker;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.models.LocationNetwork;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.Settings;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.weather.AppConfig.TemperatureUnitListeners;
import mody.weather.rain.cloud.radar.live.weather.AppConfig.WindSpeedUnitListeners;
import mody.weather.rain.cloud.radar.live.weather.AppConfig.TimeDisplayListeners;

public class SettingActivity extends BaseActivity {
    private TextView windSpeedText;
    private View windSpeedLayout;
    private ToggleButton temperatureToggle, timeFormatToggle, lockScreenToggle;
    /**
     * Collects toggle choices; nothing in it is saved until Done, so leaving the screen another
     * way discards them.
     */
    private Settings settings = new Settings();
    private NotificationPermissionChecker notificationChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        AppIntents.developerId = "";
        RemoteConfig.getInstance().fetchRemoteConfig(getApplicationContext());

        // The flag defaults to true when absent, so the hook runs on the first launch and the flag
        // is then stored as false.
        if (PreferenceHelper.getBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", true)){
            NewsHelper.onFirstInstall(getActivityContext());
            PreferenceHelper.saveBoolean(getActivityContext(), "KEY_FIRST_APP_INSTALLED", false);
        }

        // Started before the redirect check, so the country lookup runs even when the screen
        // immediately forwards to MainActivity.
        loadCountryCode();

        // Returning here skips all view wiring, because the activity is already finishing.
        if(redirectIfRemembered()) {
            return;
        }

        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        notificationChecker = new NotificationPermissionChecker(getActivityContext());

        temperatureToggle = (ToggleButton) findViewById(R.id.tgTemperature_setting);
        timeFormatToggle = (ToggleButton) findViewById(R.id.tg_format_time_setting);
        lockScreenToggle = (ToggleButton) findViewById(R.id.tgLock_settings);
        windSpeedText = (TextView) findViewById(R.id.tv_wind_speed_format);
        windSpeedLayout = findViewById(R.id.rl_wind_speed_format);

        ToggleButton toggleNotification = (ToggleButton) findViewById(R.id.tgNotifi_settings);
        ToggleButton toggleOngoingNotification = (ToggleButton) findViewById(R.id.tg_notifi_second_settings);

        // Runs before the listeners are attached, so detectTimeFormat sets settings.isTimeFormat12
        // itself instead of relying on the toggle callback.
        detectTimeFormat();
        detectDateFormat();

        // Shows the stored unit, defaulting to Kmh; WindSpeed.valueOf needs the stored string to
        // match a constant name.
        windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.valueOf(
                SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))));


        assert temperatureToggle != null;
        temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTemperatureF = isChecked;
            }
        });

        assert timeFormatToggle != null;
        timeFormatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isTimeFormat12 = isChecked;
            }
        });

        lockScreenToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning lock screen on without overlay permission starts the permission request;
                // onActivityResult turns the toggle back off if the permission is still missing.
                if(isChecked && !RuntimePermissions.checkOverlayPermission(SettingActivity.this)) {
                    RuntimePermissions.requestOverlayPermission(SettingActivity.this);
                }
                settings.isLockScreen = isChecked;
            }
        });


        toggleNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isDailyNotification = isChecked;
            }
        });


        toggleOngoingNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.isOngoingNotification = isChecked;
            }
        });

        // The notification toggles accept taps only if notifications are enabled at creation; this
        // is not rechecked later.
        if (notificationChecker.areNotificationsEnabled()) {
            toggleNotification.setClickable(true);
            toggleOngoingNotification.setClickable(true);
        } else {
            toggleNotification.setClickable(false);
            toggleOngoingNotification.setClickable(false);
        }

        windSpeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindSpeedDialog();
            }
        });


        assert tvDone != null;
        tvDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivityContext(), MainActivity.class);

                startActivity(intent);
                overridePendingTransition(R.animator.slidein_left, R.animator.slideout_left);

                // KEY_REMEMBER stored as "true" is what redirectIfRemembered reads on the next
                // launch to skip this screen.
                PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", true, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", getCurrent());
                // The whole Settings object is stored, and each field is also written under its
                // own key, some as "true"/"false" strings and some as booleans, so readers must
                // use the matching getter.
                PreferenceHelper.saveObjectSPR(settings, "KEY_SETTINGS", getActivityContext());

                PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", settings.isTimeFormat12 + "", getCurrent());
                PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", settings.isTemperatureF + "", getCurrent());
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", settings.isLockScreen, getActivityContext());
                PreferenceHelper.saveStringSPR("KEY_NOTIFICATION", settings.isDailyNotification + "", getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", settings.isOngoingNotification, getActivityContext());
                PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());


                // With notifications enabled, daily notifications are scheduled or cancelled to
                // match the toggle; with them disabled nothing is scheduled and a toast asks the
                // user to enable them.
                if (notificationChecker.areNotificationsEnabled()){
                    if (settings.isDailyNotification){
                        AlarmScheduler.scheduleNotifications(getActivityContext());
                    }else{
                        AlarmScheduler.cancelScheduledNotifications(getActivityContext());
                    }
                }else{
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }
                /// display ongoing notification
                if (notificationChecker.areNotificationsEnabled()) {
                    if (settings.isOngoingNotification) {
                        AlarmScheduler.startOngoingNotification(getActivityContext());
                    } else {
                        AlarmScheduler.cancelAllNotifications(getActivityContext());
                    }
                } else {
                    Toast.makeText(getActivityContext(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
                }

                // Listeners are notified after the preferences are written, so they read the new
                // units and time format.
                WindSpeedUnitListeners.notifyChanged();
                TemperatureUnitListeners.notifyChanged();
                TimeDisplayListeners.notifyTimeFormatChanged();
                finish();

            }
        });


    }

    @SuppressLint("CheckResult")
    public void loadCountryCode() {
        // fetchCountryCode runs on an IO thread and its emitted value is dropped on the main
        // thread; the only lasting effect is the stored KEY_COUNTRY_CODE_BY_IP preference.
        Observable.create((ObservableOnSubscribe<Object>) this::fetchCountryCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(SettingActivity::ignoreResult);
    }

    private void fetchCountryCode(ObservableEmitter emitter) throws Exception {
        String countryCodeByIP;
        try {
            countryCodeByIP = new HttpFetcher().fetchUrl(UrlBuilder.countryCodeUrl());
            if (countryCodeByIP != null && !countryCodeByIP.isEmpty()) {
                SharedPreference.setString(getActivityContext(), "KEY_COUNTRY_CODE_BY_IP", countryCodeByIP);
                DebugLog.loge("CountryCodeByIP: " + countryCodeByIP);
            }
            // A null response makes toLowerCase throw, and the catch then emits an empty string,
            // so the stream emits one value and completes either way.
            emitter.onNext(countryCodeByIP.toLowerCase());
        } catch (Exception e) {
            emitter.onNext("");
        }

        emitter.onComplete();
    }

    public void detectTimeFormat() {
        try {
            java.text.DateFormat fullDateFormat = android.text.format.DateFormat.getTimeFormat(getApplicationContext());
            // A space in the formatted time is taken as a 12-hour pattern, e.g. "3:05 PM" versus
            // "15:05"; only that case changes state, otherwise the Settings default stays.
            String currentTime = fullDateFormat.format(System.currentTimeMillis()).trim();
            if (currentTime.contains(" ")) {
                settings.isTimeFormat12 = true;
                timeFormatToggle.setChecked(true);
            }
            DebugLog.loge("defaultTimeFormat: " + currentTime);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void showWindSpeedDialog() {
        List<CharSequence> listWindSpeed = WindSpeed.getList(getActivityContext());
        String currentType = SharedPreference.getString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        int indexSelected = 0;
        // Preselects the stored unit's index among WindSpeed.values(); if none matches, the first
        // entry stays selected.
        for (int i = 0 ; i < WindSpeed.values().length; i++){
            if (currentType.equals(WindSpeed.values()[i].toString())){
                indexSelected = i;
            }
        }
        new MaterialDialog.Builder(getActivityContext())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(listWindSpeed)
                .itemsCallbackSingleChoice(indexSelected, (dialog, view, which, text) -> onWindSpeedSelected(dialog, view, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Maps the picked position to the fixed order Mph, Kmh, Ms, Knot, Fts, so it relies on
     * WindSpeed.getList listing labels in that order; any other position changes nothing. The unit
     * is saved at once rather than on Done, and returning true lets the dialog accept the
     * selection.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Mph));
        } else if (which == 1) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Kmh));
        } else if (which == 2) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Ms.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Ms));
        } else if (which == 3) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Knot.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Knot));
        } else if (which == 4) {
            SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Fts.toString());
            windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Fts));
        }
        return true;
    }

    public void detectDateFormat() {
        try {
            // Uses the system date_format setting when present, else the locale's medium date
            // format.
            String dateFormat = android.provider.Settings.System.getString(getContentResolver(), "date_format");
            java.text.DateFormat fullDateFormat;
            if (TextUtils.isEmpty(dateFormat)) {
                fullDateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
            } else {
                fullDateFormat = new SimpleDateFormat(dateFormat);
            }
            char[] chars = android.text.format.DateFormat.getDateFormatOrder(getApplicationContext());

            // The date order is only logged and does not affect the result.
            DebugLog.loge("chars:\n" + chars.toString());
            for (int i = 0; i < chars.length; i++) {
                DebugLog.loge("chars:\n" + chars[i]);
            }

            String currentTime = fullDateFormat.format(System.currentTimeMillis()).trim();

            DebugLog.loge("currentTime: " + currentTime);

            // Formats the current time with each known pattern and stores the first whose text
            // equals the device-formatted date; if no pattern gives identical text, DATE_FORMAT is
            // left unchanged.
            for (int i = 0; i < DateFormats.PATTERNS.length; i++) {
                if (UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i]).trim().equals(currentTime)) {

                    SharedPreference.setString(SettingActivity.this, "DATE_FORMAT", DateFormats.PATTERNS[i]);
                    DebugLog.loge("Date pattern: " + DateFormats.PATTERNS[i]);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }

    }

    public boolean redirectIfRemembered() {
        // parseBoolean yields true only for "true" in any letter case, so a missing or other value
        // keeps the user on this screen.
        String remember = PreferenceHelper.getStringKey("KEY_REMEMBER", this);
        boolean remembered = Boolean.parseBoolean(remember);

        // If "Remember me" is checked we redirect to MainActivity
        if (remembered) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with NEW_TASK and no animation makes the hand-off look like a direct
            // launch of MainActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // A KEY_LOCATION_WIDGET extra is copied to the new intent and flagged with
            // KEY_HAS_WIDGET.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("KEY_LOCATION_WIDGET")) {
                intent.putExtra("KEY_LOCATION_WIDGET", getIntent().getExtras().getString("KEY_LOCATION_WIDGET"));
                intent.putExtra("KEY_HAS_WIDGET", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

        return remembered;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        super.onSuccess(requestType, response, extra);

        switch (requestType) {
            case CURRENT_LOCATION_IP:
                // The IP-location reply is parsed into LocationNetwork only if it contains
                // country_code; parse errors are logged and ignored.
                if (response.contains("country_code")) {
                    try {
                        Gson gson = new Gson();
                        JsonObject object = gson.fromJson(response, JsonObject.class);
                        LocationNetwork locationIP = gson.fromJson(object, new TypeToken<LocationNetwork>() {}.getType());
                        String countryCode = locationIP.country_code;

                        // A country in the primary list switches to Fahrenheit through both the
                        // Settings field and the toggle.
                        for (int i = 0; i < CountryCodes.primaryCountryCodes.length; i++) {
                            if (CountryCodes.primaryCountryCodes[i].equals(countryCode)) {
                                settings.isTemperatureF = true;
                                temperatureToggle.setChecked(true);
                                break;
                            }
                        }


                        // A country in the secondary list writes mph wind and inch precipitation
                        // straight into preferences, unlike the temperature choice, which waits
                        // for Done.
                        for (int i = 0; i < CountryCodes.secondaryCountryCodes.length; i++) {
                            if (CountryCodes.secondaryCountryCodes[i].equals(countryCode)) {
                                SharedPreference.setString(getActivityContext(), "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
                                SharedPreference.setString(getActivityContext(), "PRECIPITATION_UNIT", Precipitation.in.toString());
                                windSpeedText.setText(WeatherUtils.getWindSpeedLabel(getActivityContext(), WindSpeed.Mph));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts location detection on every resume, passing this activity in; its onSuccess
        // handles the CURRENT_LOCATION_IP reply.
        new LocationFinder(SettingActivity.this).detectLocation(SettingActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When request code 1102 returns without overlay permission, the lock-screen toggle is
        // unchecked, and its listener then also clears settings.isLockScreen.
        if(requestCode == 1102 && !RuntimePermissions.checkOverlayPermission(this)) {
            lockScreenToggle.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    synchronized protected void finishActivity() {
        // finish() runs here even when the base guard skipped its own call.
        super.finishActivity();
        finish();
    }


    /**
     * Subscriber for loadCountryCode that discards the emitted value.
     */
    private static void ignoreResult(Object obj) throws Exception {
    }
}
