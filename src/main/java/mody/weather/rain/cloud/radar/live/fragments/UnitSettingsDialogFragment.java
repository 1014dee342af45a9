/*
 * Shows a settings dialog for temperature unit, 12/24-hour time, date pattern, and wind-speed,
 * pressure and precipitation units. loadPreferences() reads stored values into the fields and row
 * labels. The toggles and the MaterialDialog pickers change only those fields and labels. Nothing
 * is stored until the done button calls savePreferences(), which writes every value, notifies each
 * AppConfig listener group and then calls the host activity's onBackPressed(). bindViews() must
 * run before loadPreferences(), which fills the views it looks up.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Precipitation;
import mody.weather.rain.cloud.radar.live.models.Pressure;
import mody.weather.rain.cloud.radar.live.models.WindSpeed;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.DateFormats;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;

public class UnitSettingsDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set from getActivity() in onCreate and used for string lookups, preference reads and labels;
     * it is null before onCreate runs.
     */
    private Context context;
    /**
     * Option labels for the three unit pickers, built on first open and reused for later opens.
     */
    private List<String> pressureUnitOptions;
    private List<String> precipitationUnitOptions;
    private List<String> speedUnitOptions;
    private View rootView;
    private View doneButton;
    private View dateRow;
    private View distanceRow;
    private View pressureRow;
    private View precipitationRow;
    private TextView dateFormatText;
    private TextView distanceFormatText;
    private TextView pressureFormatText;
    private TextView precipitationFormatText;
    private TextView precipitationText;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    /**
     * Pending choices: filled from storage by loadPreferences(), changed by the toggles and
     * pickers, and written back only by savePreferences().
     */
    boolean useFahrenheit = false;
    boolean use12HourFormat = false;
    /**
     * Holds a pattern from DateFormats.PATTERNS, the marker "SYSTEM_DATE_FORMAT", or an empty
     * string; the last two both mean the system date format.
     */
    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";

    public static UnitSettingsDialogFragment newInstance() {
        // The arguments Bundle stays empty; all state comes from preferences instead.
        Bundle bundle = new Bundle();
        UnitSettingsDialogFragment fragment = new UnitSettingsDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Stored before super.onCreate so every later lifecycle step can use it; getActivity() is
        // non-null once the fragment is attached.
        this.context = getActivity();
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.dialog_unit_settings, viewGroup, false);
        // Order matters: loadPreferences() writes into the toggles and text views that bindViews()
        // looks up, so swapping these two calls would hit null fields.
        bindViews();
        loadPreferences();
        // Removes the dialog's title bar so only the inflated layout is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this.rootView;
    }

    private void bindViews() {
        this.temperatureToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_temperature);
        this.timeFormatToggle = (ToggleButton) this.rootView.findViewById(R.id.tg_time_format);
        this.dateFormatText = (TextView) this.rootView.findViewById(R.id.tv_date_format);
        this.pressureFormatText = (TextView) this.rootView.findViewById(R.id.tv_pressure_format);
        this.precipitationFormatText = (TextView) this.rootView.findViewById(R.id.tv_precipitation_format);
        this.precipitationText = (TextView) this.rootView.findViewById(R.id.tv_precipitation);
        this.distanceFormatText = (TextView) this.rootView.findViewById(R.id.tv_distance_format);
        this.distanceRow = this.rootView.findViewById(R.id.rl_distance_format);
        this.pressureRow = this.rootView.findViewById(R.id.rl_pressure_format);
        this.precipitationRow = this.rootView.findViewById(R.id.rl_precipitation_format);
        this.dateRow = this.rootView.findViewById(R.id.rl_date_format);
        this.doneButton = this.rootView.findViewById(R.id.btn_done);
        this.dateRow.setOnClickListener(this);
        this.distanceRow.setOnClickListener(this);
        this.pressureRow.setOnClickListener(this);
        this.precipitationRow.setOnClickListener(this);
        this.doneButton.setOnClickListener(this);
        // loadPreferences() calls setChecked on both toggles, which fires these listeners; they
        // only copy the same value back into the field.
        this.temperatureToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTemperatureToggled(compoundButton, isChecked);
        });
        this.timeFormatToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onTimeFormatToggled(compoundButton, isChecked);
        });
        // Strips every colon from the precipitation label. replaceAll takes a regex, but a colon
        // has no special meaning in one.
        this.precipitationText.setText(this.context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureToggled(CompoundButton compoundButton, boolean isChecked) {
        this.useFahrenheit = isChecked;
    }

    private void onTimeFormatToggled(CompoundButton compoundButton, boolean isChecked) {
        this.use12HourFormat = isChecked;
    }

    private void loadPreferences() {
        // Boolean.parseBoolean gives true only for a case-insensitive "true". A missing or
        // unrecognised stored value therefore yields false for both this flag and the temperature
        // flag.
        this.use12HourFormat = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this.context));
        this.useFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this.context));
        this.dateFormat = SharedPreference.getString(this.context, "DATE_FORMAT", "");
        // When nothing is stored, the defaults are WindSpeed.Kmh, Pressure.mbar and
        // Precipitation.mm, kept in their string form.
        this.windSpeedUnit = SharedPreference.getString(this.context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        this.pressureUnit = SharedPreference.getString(this.context, "PRESSURE_UNIT", Pressure.mbar.toString());
        this.precipitationUnit = SharedPreference.getString(this.context, "PRECIPITATION_UNIT", Precipitation.mm.toString());
        this.timeFormatToggle.setChecked(this.use12HourFormat);
        this.temperatureToggle.setChecked(this.useFahrenheit);
        // An empty value and the "SYSTEM_DATE_FORMAT" marker both show the system label; any other
        // value is shown as today's date rendered in that pattern.
        if (this.dateFormat.isEmpty() || this.dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
            this.dateFormatText.setText(this.context.getString(R.string.lbl_system));
        } else {
            this.dateFormatText.setText(UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormat));
        }
        // Each stored name is turned back into its enum constant with valueOf before its display
        // label is looked up.
        this.distanceFormatText.setText(WeatherUtils.getWindSpeedLabel(this.context, WindSpeed.valueOf(this.windSpeedUnit)));
        this.pressureFormatText.setText(WeatherUtils.getPressureLabel(this.context, Pressure.valueOf(this.pressureUnit)));
        this.precipitationFormatText.setText(WeatherUtils.getPrecipitationLabel(this.context, Precipitation.valueOf(this.precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Copies the current window attributes, then overrides them so the dialog spans the screen
        // width, fits its content height and sits centred.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(layoutParams);
        // Runs on every resume as well as in onCreateView, so the fields and rows are refilled
        // from storage each time the dialog returns to the foreground.
        loadPreferences();
    }

    private void savePreferences() {
        // Rescheduling and onUnitsChanged run only when temperature or time format differs from
        // what WeatherUtils reports before anything below is written.
        if (this.useFahrenheit != WeatherUtils.isFahrenheit(this.context) || this.use12HourFormat != WeatherUtils.is12HourFormat(this.context)) {
            if (WeatherUtils.isScheduleEnabled(this.context)) {
                AlarmScheduler.scheduleNotifications(getActivity());
            }
            WeatherUtils.onUnitsChanged(getContext());
        }
        // Every value is written and every group notified, changed or not. Each write comes before
        // its notify call, so a listener that reads the preference when notified sees the new
        // value.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE", String.valueOf(this.useFahrenheit), getActivity());
        AppConfig.TemperatureUnitListeners.notifyChanged();
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(this.use12HourFormat), getActivity());
        AppConfig.TimeDisplayListeners.notifyTimeFormatChanged();
        SharedPreference.setString(getActivity(), "DATE_FORMAT", this.dateFormat);
        AppConfig.TimeDisplayListeners.notifyDateFormatChanged();
        SharedPreference.setString(getActivity(), "WIND_SPEED_UNIT", this.windSpeedUnit);
        AppConfig.WindSpeedUnitListeners.notifyChanged();
        SharedPreference.setString(getActivity(), "PRESSURE_UNIT", this.pressureUnit);
        AppConfig.PressureUnitListeners.notifyChanged();
        SharedPreference.setString(getActivity(), "PRECIPITATION_UNIT", this.precipitationUnit);
        AppConfig.PrecipitationUnitListeners.notifyChanged();
        // Closing is left to the host activity's back handling; the dialog does not call dismiss()
        // itself.
        getActivity().onBackPressed();
    }

    private String formatCurrentDate() {
        // Reads the device's "date_format" system setting. When it is null or empty, the locale's
        // medium date format is used; otherwise a SimpleDateFormat is built from that pattern.
        // Either way the current millisecond count is formatted and the result is trimmed.
        String systemPattern = Settings.System.getString(getContext().getContentResolver(), "date_format");
        return (TextUtils.isEmpty(systemPattern) ? DateFormat.getMediumDateFormat(getContext().getApplicationContext()) : new SimpleDateFormat(systemPattern)).format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        // Entry 0 is the system format; the stored patterns follow from index 1.
        List<String> items = new ArrayList<>();
        // The system entry shows today's date in the device format, then the system label in
        // parentheses. Each pattern entry shows today's date in that pattern, then the raw
        // pattern.
        items.add(formatCurrentDate() + " " + "(" + getContext().getString(R.string.lbl_system) + ")");
        int i = 0;
        for (int i2 = 0; i2 < DateFormats.PATTERNS.length; i2++) {
            items.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.PATTERNS[i2]) + " " + "(" + DateFormats.PATTERNS[i2] + ")");
        }
        // selectedIndex is shifted by one to allow for the system entry. If dateFormat equals
        // PATTERNS[2], it becomes 3. An empty value, the marker or an unknown pattern leaves it at
        // 0, which preselects the system entry.
        int selectedIndex = 0;
        for (; i < DateFormats.PATTERNS.length; i++) {
            if (this.dateFormat.equals(DateFormats.PATTERNS[i])) {
                selectedIndex = i + 1;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_date_format).items(items).itemsCallbackSingleChoice(selectedIndex, (dialog, view, position, charSequence) -> onDateFormatSelected(dialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
        TextView textView;
        String string;
        // Position 0 stores the marker rather than an empty string; loadPreferences() treats both
        // the same way. A position p above 0 maps to PATTERNS[p - 1], undoing the one-entry
        // offset. Every branch returns true.
        if (i == 0) {
            this.dateFormat = "SYSTEM_DATE_FORMAT";
            textView = this.dateFormatText;
            string = getContext().getString(R.string.lbl_system);
        } else {
            this.dateFormat = DateFormats.PATTERNS[i - 1];
            textView = this.dateFormatText;
            string = UtilsLib.getDateTime(System.currentTimeMillis(), this.dateFormat);
        }
        textView.setText(string);
        return true;
    }

    private void showWindSpeedDialog() {
        // Built once, then cached in the field for later opens.
        if (this.speedUnitOptions == null) {
            this.speedUnitOptions = WindSpeed.getList(this.context);
        }
        // Preselects the current unit by its position in WindSpeed.values(). If the stored name
        // matches no constant, position 0 stays selected.
        int i = 0;
        for (int i2 = 0; i2 < WindSpeed.values().length; i2++) {
            if (this.windSpeedUnit.equals(WindSpeed.values()[i2].toString())) {
                i = i2;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_wind_speed_unit).items(this.speedUnitOptions).itemsCallbackSingleChoice(i, (dialog, view, position, charSequence) -> onWindSpeedSelected(dialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onWindSpeedSelected(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
        TextView textView;
        Context context;
        WindSpeed windSpeed;
        // Positions map to units as 0 Mph, 1 Kmh, 2 Ms, 3 Knot and 4 Fts. Any other position
        // returns true without changing the unit or the label.
        if (i == 0) {
            this.windSpeedUnit = WindSpeed.Mph.toString();
            textView = this.distanceFormatText;
            context = this.context;
            windSpeed = WindSpeed.Mph;
        } else if (i == 1) {
            this.windSpeedUnit = WindSpeed.Kmh.toString();
            textView = this.distanceFormatText;
            context = this.context;
            windSpeed = WindSpeed.Kmh;
        } else if (i == 2) {
            this.windSpeedUnit = WindSpeed.Ms.toString();
            textView = this.distanceFormatText;
            context = this.context;
            windSpeed = WindSpeed.Ms;
        } else if (i == 3) {
            this.windSpeedUnit = WindSpeed.Knot.toString();
            textView = this.distanceFormatText;
            context = this.context;
            windSpeed = WindSpeed.Knot;
        } else if (i != 4) {
            return true;
        } else {
            this.windSpeedUnit = WindSpeed.Fts.toString();
            textView = this.distanceFormatText;
            context = this.context;
            windSpeed = WindSpeed.Fts;
        }
        // Only the field and the row label change here; the new unit is stored only when
        // savePreferences() runs.
        textView.setText(WeatherUtils.getWindSpeedLabel(context, windSpeed));
        return true;
    }

    private void showPressureDialog() {
        if (this.pressureUnitOptions == null) {
            this.pressureUnitOptions = Pressure.getList(this.context);
        }
        // Same preselection rule as the wind-speed picker, applied to Pressure.values().
        int i = 0;
        for (int i2 = 0; i2 < Pressure.values().length; i2++) {
            if (this.pressureUnit.equals(Pressure.values()[i2].toString())) {
                i = i2;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_pressure_unit).items(this.pressureUnitOptions).itemsCallbackSingleChoice(i, (dialog, view, position, charSequence) -> onPressureSelected(dialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPressureSelected(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
        TextView textView;
        Context context;
        Pressure pressure;
        // Positions map to units as 0 mmHg, 1 inHg, 2 hPa and 3 mbar. Other positions return true
        // and leave the unit untouched.
        if (i == 0) {
            this.pressureUnit = Pressure.mmHg.toString();
            textView = this.pressureFormatText;
            context = this.context;
            pressure = Pressure.mmHg;
        } else if (i == 1) {
            this.pressureUnit = Pressure.inHg.toString();
            textView = this.pressureFormatText;
            context = this.context;
            pressure = Pressure.inHg;
        } else if (i == 2) {
            this.pressureUnit = Pressure.hPa.toString();
            textView = this.pressureFormatText;
            context = this.context;
            pressure = Pressure.hPa;
        } else if (i != 3) {
            return true;
        } else {
            this.pressureUnit = Pressure.mbar.toString();
            textView = this.pressureFormatText;
            context = this.context;
            pressure = Pressure.mbar;
        }
        textView.setText(WeatherUtils.getPressureLabel(context, pressure));
        return true;
    }

    private void showPrecipitationDialog() {
        if (this.precipitationUnitOptions == null) {
            this.precipitationUnitOptions = Precipitation.getList(this.context);
        }
        // Same preselection rule, applied to Precipitation.values().
        int i = 0;
        for (int i2 = 0; i2 < Precipitation.values().length; i2++) {
            if (this.precipitationUnit.equals(Precipitation.values()[i2].toString())) {
                i = i2;
            }
        }
        new MaterialDialog.Builder(getActivity()).title(R.string.lbl_choose_precipitation_unit).items(this.precipitationUnitOptions).itemsCallbackSingleChoice(i, (dialog, view, position, charSequence) -> onPrecipitationSelected(dialog, view, position, charSequence)).negativeText(R.string.button_cancel).build().show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
        TextView textView;
        Context context;
        Precipitation precipitation;
        // Only two positions are handled, 0 mm and 1 in. Any other position returns true without a
        // change.
        if (i == 0) {
            this.precipitationUnit = Precipitation.mm.toString();
            textView = this.precipitationFormatText;
            context = this.context;
            precipitation = Precipitation.mm;
        } else if (i != 1) {
            return true;
        } else {
            this.precipitationUnit = Precipitation.in.toString();
            textView = this.precipitationFormatText;
            context = this.context;
            precipitation = Precipitation.in;
        }
        textView.setText(WeatherUtils.getPrecipitationLabel(context, precipitation));
        return true;
    }

    @Override
    public void onClick(View view) {
        // The done button saves, and each of the four rows opens its own picker. Clicks from any
        // other view fall through and do nothing.
        int id = view.getId();
        if (id == R.id.btn_done) {
            savePreferences();
        } else if (id != R.id.rl_date_format) {
            if (id != R.id.rl_distance_format) {
                if (id != R.id.rl_precipitation_format) {
                    if (id == R.id.rl_pressure_format) {
                        showPressureDialog();
                        return;
                    }
                    return;
                }
                showPrecipitationDialog();
                return;
            }
            showWindSpeedDialog();
        } else {
            showDateFormatDialog();
        }
    }
}
