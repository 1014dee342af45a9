package mody.weather.rain.cloud.radar.live.weather.customview;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.utility.DebugLog;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.adapter.LocationPagerAdapter;
import mody.weather.rain.cloud.radar.live.models.Location.Address;

/**
 * Makes the address pager go round. With n > 1 addresses LocationPagerAdapter lays the pages out
 * as [copy of a(n-1), a0..a(n-1), copy of a0]; once a scroll comes to rest on a copy, the pager
 * jumps without animation to the real page showing the same address, so the user can swipe on
 * from either end. Each real page selected gets its title and is bound to its address.
 */
public class LoopPageChangeListener implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private final LocationPagerAdapter pagerAdapter;
    /**
     * The list the adapter reads, shared by reference and refilled in place by MainActivity.
     */
    private final ArrayList<Address> addresses;

    public LoopPageChangeListener(ViewPager viewPager, LocationPagerAdapter pagerAdapter,
                                  ArrayList<Address> addresses) {
        this.viewPager = viewPager;
        this.pagerAdapter = pagerAdapter;
        this.addresses = addresses;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int count = pagerAdapter.getAddressCount();
        if (count == 0) {
            return;
        }
        // A copy at either end is left alone: the jump to its real page follows once the scroll
        // is idle, and that page is bound then.
        if (count > 1 && (position == 0 || position == count + 1)) {
            return;
        }
        int realPosition = pagerAdapter.getRealPosition(position);
        if (addresses != null && realPosition >= 0 && realPosition < addresses.size()) {
            String title = addresses.get(realPosition).getFormatted_address();
            MainActivity activity = findMainActivity(viewPager.getContext());
            if (activity != null && !TextUtils.isEmpty(title)) {
                activity.setTitleText(title);
            }
        }
        try {
            // The adapter skips a page whose fragment is not made yet. With one entry there is
            // no copy, and refreshPage would take page 0 for one.
            if (count == 1) {
                pagerAdapter.bindFragmentAt(position);
            } else {
                pagerAdapter.refreshPage(position);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int count = pagerAdapter.getAddressCount();
        if (count <= 1) {
            return;
        }
        int current = viewPager.getCurrentItem();
        if (current == 0) {
            viewPager.setCurrentItem(count, false);
        } else if (current == count + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    private static MainActivity findMainActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof MainActivity) {
                return (MainActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
