package mody.weather.rain.cloud.radar.live;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command (`mvn test -Dtest=StartApp`, see README): starts the app from its launcher
 * with the local server standing in for the outside services, goes through the first-run settings
 * to the home screen, and writes a screenshot of each screen to target/ while printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        System.out.println("Local server: " + AppRun.server().getBaseUrl());
        Activity settings = AppRun.launch();
        AppRun.run(500);
        show(settings, "start-1-settings.png");

        settings.findViewById(R.id.tvDone).performClick();
        MainActivity home = (MainActivity) AppRun.next(settings);
        AppRun.until(() -> home.findViewById(R.id.rl_splash).getVisibility() != View.VISIBLE
                && AppRun.text(AppRun.page(home), R.id.tvTemperature).length() > 0);
        AppRun.run(500);
        show(home, "start-2-home.png");
    }

    private static void show(Activity activity, String file) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + file + ")");
        System.out.print(AppRun.texts(root));
    }
}
