/*
 * Checks, in a Robolectric activity, that the custom pager stops taking and intercepting touches
 * once paging is switched off. A three-page adapter and a 300 by 300 layout give the pager content
 * to scroll, so the first down event is consumed before setPagingEnabled(false) is called.
 */
package mody.weather.rain.cloud.radar.live.custom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

    @Test
    public void swipesAreIgnoredWhilePagingIsOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomViewPager pager = new CustomViewPager(activity, null);
        activity.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Measuring and laying out at 300 by 300 gives the pager a real size, so the down event at
        // 150,150 falls inside it.
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 300);

        // With paging still on, this first assertion shows the pager accepts a down event, so the
        // later false results come from the switch and not from the setup.
        assertTrue(pager.onTouchEvent(down()));
        pager.setPagingEnabled(false);
        assertFalse(pager.onTouchEvent(down()));
        assertFalse(pager.onInterceptTouchEvent(down()));
    }

    /**
     * Each call obtains a fresh event stamped with the current uptime, at the centre of the pager.
     */
    private static MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0);
    }
}
