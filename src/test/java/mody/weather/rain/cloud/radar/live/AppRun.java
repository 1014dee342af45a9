package mody.weather.rain.cloud.radar.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.utility.SharedPreference;

import org.json.JSONObject;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import mody.weather.rain.cloud.radar.live.adapter.LocationPagerAdapter;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as Android does under Robolectric: the local server stands in for the outside
 * services, the launcher intent starts the app, and the main looper runs while the background
 * threads (Volley, RxJava) answer in real time.
 */
public final class AppRun {
    private static final long STEP = 20;
    private static LocalServer server;

    private AppRun() {
    }

    /** Starts the local server once and points the app's base addresses at it. */
    public static synchronized LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start(0);
        }
        UrlBuilder.setBaseUrl(server.getBaseUrl());
        return server;
    }

    /** Dates the stored forecast of the place 31 minutes back, as if that time had passed. */
    public static long age(String id) throws Exception {
        String key = "mody.weather.rain.cloud.radar.liveWEATHER_DATA";
        Context app = RuntimeEnvironment.getApplication();
        JSONObject all = new JSONObject(SharedPreference.getString(app, key, "{}"));
        long old = System.currentTimeMillis() - 31 * 60 * 1000L;
        all.put(id, new JSONObject(all.getString(id)).put("updatedTime", old).toString());
        SharedPreference.setString(app, key, all.toString());
        return old;
    }

    /** Runs the main looper through the given time, keeping its clock with the real one. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += STEP) {
            step();
        }
    }

    /** Runs the main looper until the condition holds; false after 30 s of real time. */
    public static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /**
     * The looper's clock moves no faster than the real one, so the app's own timeouts do not run
     * out while the local server is still answering.
     */
    private static void step() {
        try {
            Thread.sleep(STEP);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
    }

    /** Starts the manifest's launcher activity with the launcher intent. */
    public static Activity launch() throws IOException {
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the given one started last, created and resumed. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** First run: Done on the settings screen, then the home screen once its weather shows. */
    public static MainActivity home() throws IOException {
        Activity settings = launch();
        settings.findViewById(R.id.tvDone).performClick();
        MainActivity home = (MainActivity) next(settings);
        until(() -> home.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE
                && text(page(home), R.id.tvTemperature).length() > 0);
        return home;
    }

    /** The view of the home pager's current page. */
    public static View page(MainActivity home) {
        ViewPager pager = home.findViewById(R.id.pager);
        return ((LocationPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The text of the first visible TextView with this id under the view. */
    public static String text(View root, int id) {
        View view = root == null ? null : find(root, id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown in the view's visible tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
