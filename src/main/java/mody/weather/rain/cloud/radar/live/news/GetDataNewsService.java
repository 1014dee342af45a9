/*
 * A started service that draws one weather card over other apps. onStartCommand takes the first
 * saved address and its cached forecast, then either asks WeatherRequest for a fresh forecast or
 * calls showNews at once; onSuccess and onError both end in showNews. showNews builds the card
 * with buildNewsView and adds it through the WindowManager, and closeNews and onDestroy remove it
 * again. The fields newsView, loading and destroyed carry the state between these calls, so a
 * second card is never added and an answer arriving after onDestroy adds nothing.
 */
package mody.weather.rain.cloud.radar.live.news;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.UtilsLib;

import java.util.List;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.Currently;
import mody.weather.rain.cloud.radar.live.models.weather.DataDay;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.network.WeatherRequest;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Shows today's weather news over the screen for the first place of the list (the current
 * location when it is on): the weather now and today's forecast, built from the cached forecast,
 * which is fetched first when it is older than 30 minutes and the network is up. A tap outside the
 * card or on OK closes it; a tap on the card opens the app. Once shown, NewsHelper is told.
 */
public class GetDataNewsService extends Service implements WeatherCallback {
    private WindowManager windowManager;
    /**
     * Set when the card is built and cleared when it is removed or could not be added; while set
     * it blocks a second card.
     */
    private View newsView;
    private Address address;
    private WeatherEntity weatherEntity;
    /**
     * True from sending the fetch until onSuccess or onError answers, so a repeated start sends no
     * second request.
     */
    private boolean loading;
    /**
     * Set in onDestroy so that an answer arriving afterwards does not add a window for a stopped
     * service.
     */
    private boolean destroyed;

    public static void start(Context context, Intent intent) {
        intent.setClass(context, GetDataNewsService.class);
        context.startService(intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ContextUtils.wrapContext(base));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A card on screen or a fetch still pending makes a repeated start do nothing;
        // START_NOT_STICKY keeps the system from restarting a killed service.
        if (newsView != null || loading) {
            return START_NOT_STICKY;
        }
        List<Address> addresses = ApplicationModules.getAddressList(this);
        if (addresses.isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        address = addresses.get(0);
        // The cache is read first, because it is what gets shown if the fetch fails or is skipped.
        weatherEntity = ApplicationModules.getInstants().getWeatherData(this,
                ApplicationModules.getAddressId(address));
        // Without coordinates or network the cached forecast is shown as it is; a missing cache
        // passes 0 as its age, so it counts as old.
        if (address.getGeometry() != null && address.getGeometry().getLocation() != null
                && UtilsLib.isNetworkConnect(this)) {
            loading = true;
            // Answers onError at once when the cache is under 30 minutes old.
            new WeatherRequest(RequestType.NOTIFI_WEATHER, this).getWeatherDataIfStale(
                    address.getGeometry().getLocation().getLat(),
                    address.getGeometry().getLocation().getLng(),
                    weatherEntity == null ? 0L : weatherEntity.getUpdatedTime());
        } else {
            showNews();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {
        // Only a parsed forecast with a current block replaces the cache, tagged with the place's
        // address; otherwise the forecast read in onStartCommand is shown.
        WeatherEntity entity = WeatherUtils.parseWeatherData(response);
        if (entity != null && entity.getCurrently() != null) {
            entity.setAddressFormatted(address.getFormatted_address());
            ApplicationModules.getInstants().saveWeatherData(this,
                    ApplicationModules.getAddressId(address), entity);
            weatherEntity = entity;
        }
        loading = false;
        showNews();
    }

    @Override
    public void onError(RequestType requestType, int code, String message) {
        // Every error, including the answer that the cache is still fresh, falls back to the
        // forecast already held.
        loading = false;
        showNews();
    }

    private void showNews() {
        // destroyed stops an answer that comes after the service ended; newsView stops a second
        // call while the card is up.
        if (destroyed || address == null || newsView != null) {
            return;
        }
        // The card needs the current block and permission to draw over other apps; without either
        // the service just ends.
        if (weatherEntity == null || weatherEntity.getCurrently() == null
                || !RuntimePermissions.checkOverlayPermission(this)) {
            stopSelf();
            return;
        }
        try {
            newsView = buildNewsView();
            // NewsHelper hears of it only after addView succeeds, so a card that failed to appear
            // leaves today's news still due.
            windowManager.addView(newsView, createLayoutParams());
            NewsHelper.onNewsShown(this);
        } catch (Exception e) {
            DebugLog.loge(e);
            newsView = null;
            stopSelf();
        }
    }

    private void closeNews() {
        // The view is removed before stopSelf, so by the time onDestroy runs newsView is already
        // null and nothing is removed twice.
        removeNewsView();
        stopSelf();
    }

    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP clears
        // anything above an existing MainActivity in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        closeNews();
    }

    private void removeNewsView() {
        if (newsView != null) {
            try {
                // removeView throws for a view that is no longer attached; the error is only
                // logged and the field is cleared either way.
                windowManager.removeView(newsView);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            newsView = null;
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        removeNewsView();
        super.onDestroy();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // From Android O, windows over other apps must use TYPE_APPLICATION_OVERLAY; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // The window fills the screen so a tap outside the card lands on root; FLAG_NOT_FOCUSABLE
        // leaves key input to the app below.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    /**
     * Title, place, the weather now (icon, temperature in the chosen unit, summary), today's high
     * and low with its summary, today's chance of rain and the humidity now.
     */
    private View buildNewsView() {
        Currently currently = weatherEntity.getCurrently();
        // today is the first day of the daily block, or null when that block is missing or empty;
        // then the high/low and rain lines are left out.
        DataDay today = weatherEntity.getDaily() != null && weatherEntity.getDaily().getData() != null
                && !weatherEntity.getDaily().getData().isEmpty()
                ? weatherEntity.getDaily().getData().get(0) : null;
        // The setting is stored as text: only "true" picks Fahrenheit, anything else, null
        // included, gives Celsius.
        boolean fahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE", this));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x99000000);
        // The card and its buttons take their own clicks, so only a tap on the dimmed area reaches
        // this listener.
        root.setOnClickListener(view -> closeNews());

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(20), dp(20), dp(20), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(12));
        card.setBackground(background);
        card.setOnClickListener(view -> openApp());
        // 48dp narrower than the screen, at most 360dp: 1080 px at density 3 gives min(1080 - 144,
        // 1080) = 936 px.
        int width = Math.min(getResources().getDisplayMetrics().widthPixels - dp(48), dp(360));
        root.addView(card, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        addText(card, getString(R.string.lbl_today_weather_news), 18, 0xFF212121, true);
        addText(card, address.getFormatted_address(), 14, 0xFF757575, false);

        LinearLayout now = new LinearLayout(this);
        now.setOrientation(LinearLayout.HORIZONTAL);
        now.setGravity(Gravity.CENTER_VERTICAL);
        now.setPadding(0, dp(8), 0, dp(8));
        ImageView icon = new ImageView(this);
        try {
            // An icon that cannot be resolved is only logged, leaving the image empty instead of
            // losing the whole card.
            icon.setImageResource(WeatherUtils.getWeatherIcon(currently.getIcon()));
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        now.addView(icon, new LinearLayout.LayoutParams(dp(56), dp(56)));
        TextView temperature = addText(now, toUnit(currently.getTemperature(), fahrenheit)
                + getString(fahrenheit ? R.string.unit_f : R.string.unit_c), 40, 0xFF212121, false);
        temperature.setPadding(dp(12), 0, 0, 0);
        card.addView(now);

        addText(card, WeatherUtils.getSummaryText(currently.getSummary(), this), 16, 0xFF212121, true);
        if (today != null) {
            StringBuilder day = new StringBuilder();
            day.append(formatTemperature(today.getTemperatureMax(), fahrenheit)).append(" / ")
                    .append(formatTemperature(today.getTemperatureMin(), fahrenheit));
            if (today.getSummary() != null && !today.getSummary().isEmpty()) {
                day.append("  ").append(WeatherUtils.getSummaryText(today.getSummary(), this));
            }
            addText(card, day.toString(), 14, 0xFF424242, false);
            addText(card, getString(R.string.lbl_rain_probability) + " "
                    + toPercent(today.getPrecipProbability()) + "%", 14, 0xFF424242, false);
        }
        // Humidity is a fraction: 0.64 shows as 64%.
        addText(card, getString(R.string.details_weather_humidity) + " "
                + Math.round(currently.getHumidity() * 100.0) + "%", 14, 0xFF424242, false);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(8), 0, 0);
        TextView details = addText(buttons, getString(R.string.lbl_more_details), 14, 0xFF1976D2, true);
        details.setPadding(dp(12), dp(8), dp(12), dp(8));
        details.setOnClickListener(view -> openApp());
        TextView ok = addText(buttons, getString(R.string.lbl_ok), 14, 0xFF1976D2, true);
        ok.setPadding(dp(12), dp(8), dp(12), dp(8));
        ok.setOnClickListener(view -> closeNews());
        card.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * The forecast is in Fahrenheit: 72 stays 72, or gives 22 in Celsius.
     */
    private long toUnit(double fahrenheitValue, boolean fahrenheit) {
        return fahrenheit ? Math.round(fahrenheitValue)
                : Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheitValue));
    }

    private String formatTemperature(double fahrenheitValue, boolean fahrenheit) {
        return toUnit(fahrenheitValue, fahrenheit) + "\u00B0";
    }

    /**
     * A probability held as text ("0.35" gives 35); null or unreadable text gives 0.
     */
    private int toPercent(String probability) {
        try {
            // Math.round of a float gives an int: "0.876" gives 87.6, shown as 88.
            return probability == null ? 0 : Math.round(Float.parseFloat(probability) * 100F);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private TextView addText(ViewGroup parent, String text, float sizeSp, int color, boolean bold) {
        // Adds the view to parent with default layout params and returns it, so callers can add
        // padding or a click listener.
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        parent.addView(textView);
        return textView;
    }

    private int dp(float value) {
        // 20dp at density 2.75 gives round(55.0) = 55 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
