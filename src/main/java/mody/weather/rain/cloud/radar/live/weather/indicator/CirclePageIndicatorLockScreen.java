package mody.weather.rain.cloud.radar.live.weather.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The ring style of CirclePageIndicator: the other pages are empty rings in the stroke color and
 * the current page a dot in the fill color.
 */
public class CirclePageIndicatorLockScreen extends CirclePageIndicator {

    private static final float STROKE_WIDTH_DP = 1F;

    public CirclePageIndicatorLockScreen(Context context) {
        this(context, null);
    }

    public CirclePageIndicatorLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageColor(Color.TRANSPARENT);
        setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }
}
