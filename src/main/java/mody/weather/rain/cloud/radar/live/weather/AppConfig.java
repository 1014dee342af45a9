package mody.weather.rain.cloud.radar.live.weather;

import com.google.android.gms.ads.AdView;
import com.utility.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mody.weather.rain.cloud.radar.live.util.AppIntents;
import mody.weather.rain.cloud.radar.live.weather.event.lifecycle.LifecycleListener;
import mody.weather.rain.cloud.radar.live.weather.event.refresh.RefreshListener;
import mody.weather.rain.cloud.radar.live.weather.event.reload.ReloadListener;
import mody.weather.rain.cloud.radar.live.weather.event.reset.ResetListener;
import mody.weather.rain.cloud.radar.live.weather.event.selection.SelectionListener;

/**
 * App-wide state: the ad views built by MainActivity and shared by the screens that show them,
 * and the listener groups told when a setting changes. Each group is told by whoever writes the
 * setting, after writing it.
 */
public final class AppConfig {

    /**
     * Banner shown at the bottom of the screens and on the ad page.
     */
    public static AdView bannerAd;
    /**
     * Medium banner shown on the ad page of the home pager.
     */
    public static AdView mediumBannerPageAd;
    /**
     * Medium banner shown in the exit dialog.
     */
    public static AdView mediumBannerDialogAd;
    public static boolean adsEnabled = true;
    /**
     * Address offered for feedback by the quit dialog; empty means none is offered.
     */
    public static String supportEmail = AppIntents.FEEDBACK_EMAIL;

    /**
     * Counts the detail screens opened (daily and hourly).
     */
    public static int detailScreenOpenCount = 0;
    /**
     * Modes of WeatherDetailAdapter: one row per day or one row per hour.
     */
    public static final String dayFragmentTag = "DAY_FRAGMENT";
    public static final String hourFragmentTag = "HOUR_FRAGMENT";

    private AppConfig() {
    }

    /**
     * Temperature unit changed (KEY_TEMPERATURE).
     */
    public static final class TemperatureUnitListeners {
        private static final Listeners<ReloadListener> LISTENERS = new Listeners<>();

        private TemperatureUnitListeners() {
        }

        public static void register(ReloadListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(ReloadListener listener) {
            LISTENERS.remove(listener);
        }

        public static void notifyChanged() {
            LISTENERS.tell(ReloadListener::onTemperatureUnitChanged);
        }
    }

    /**
     * Wind speed unit changed (WIND_SPEED_UNIT).
     */
    public static final class WindSpeedUnitListeners {
        private static final Listeners<SelectionListener> LISTENERS = new Listeners<>();

        private WindSpeedUnitListeners() {
        }

        public static void register(SelectionListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(SelectionListener listener) {
            LISTENERS.remove(listener);
        }

        public static void notifyChanged() {
            LISTENERS.tell(SelectionListener::onWindSpeedUnitChanged);
        }
    }

    /**
     * Pressure unit changed (PRESSURE_UNIT).
     */
    public static final class PressureUnitListeners {
        private static final Listeners<ResetListener> LISTENERS = new Listeners<>();

        private PressureUnitListeners() {
        }

        public static void register(ResetListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(ResetListener listener) {
            LISTENERS.remove(listener);
        }

        public static void notifyChanged() {
            LISTENERS.tell(ResetListener::onPressureUnitChanged);
        }
    }

    /**
     * Precipitation unit changed (PRECIPITATION_UNIT).
     */
    public static final class PrecipitationUnitListeners {
        private static final Listeners<RefreshListener> LISTENERS = new Listeners<>();

        private PrecipitationUnitListeners() {
        }

        public static void register(RefreshListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(RefreshListener listener) {
            LISTENERS.remove(listener);
        }

        public static void notifyChanged() {
            LISTENERS.tell(RefreshListener::onPrecipitationUnitChanged);
        }
    }

    /**
     * The shown time: the 12/24-hour setting (KEY_FORMAT_TIME_12H), the date format (DATE_FORMAT),
     * and the minute tick.
     */
    public static final class TimeDisplayListeners {
        private static final Listeners<LifecycleListener> LISTENERS = new Listeners<>();

        private TimeDisplayListeners() {
        }

        public static void register(LifecycleListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(LifecycleListener listener) {
            LISTENERS.remove(listener);
        }

        /**
         * Called once a minute: the listeners redraw their clocks.
         */
        public static void notifyMinuteTick() {
            LISTENERS.tell(LifecycleListener::updateClock);
        }

        public static void notifyTimeFormatChanged() {
            LISTENERS.tell(LifecycleListener::onTimeFormatChanged);
        }

        public static void notifyDateFormatChanged() {
            LISTENERS.tell(LifecycleListener::onDateFormatChanged);
        }
    }

    private interface Call<T> {
        void on(T listener);
    }

    /**
     * Listeners held weakly, so one that is never unregistered (a page whose views are dropped
     * without destroyItem) is not kept alive. A listener is held once however often it registers.
     */
    private static final class Listeners<T> {
        private final List<WeakReference<T>> references = new ArrayList<>();

        synchronized void add(T listener) {
            if (listener == null) {
                return;
            }
            Iterator<WeakReference<T>> iterator = references.iterator();
            while (iterator.hasNext()) {
                T registered = iterator.next().get();
                if (registered == null) {
                    iterator.remove();
                } else if (registered == listener) {
                    return;
                }
            }
            references.add(new WeakReference<>(listener));
        }

        synchronized void remove(T listener) {
            Iterator<WeakReference<T>> iterator = references.iterator();
            while (iterator.hasNext()) {
                T registered = iterator.next().get();
                if (registered == null || registered == listener) {
                    iterator.remove();
                }
            }
        }

        /**
         * Tells the listeners in the order they registered, from a copy so that one may
         * unregister while being told; one that throws is logged and the rest are still told.
         */
        void tell(Call<T> call) {
            for (T listener : snapshot()) {
                try {
                    call.on(listener);
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }

        private synchronized List<T> snapshot() {
            List<T> listeners = new ArrayList<>(references.size());
            Iterator<WeakReference<T>> iterator = references.iterator();
            while (iterator.hasNext()) {
                T registered = iterator.next().get();
                if (registered == null) {
                    iterator.remove();
                } else {
                    listeners.add(registered);
                }
            }
            return listeners;
        }
    }
}
