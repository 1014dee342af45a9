/*
 * Provides one HomeFragment page per address to a ViewPager. With more than one address, it adds a
 * copy of the last address before the first and a copy of the first after the last, so swiping can
 * wrap around. Pages are created lazily in getItem and cached in fragments by pager position.
 * getRealPosition maps a pager position to an address index. refreshAd, refreshPage and
 * bindFragmentAt push new data into cached pages. refreshAll clears the cache so the pager
 * rebuilds every page.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.fragments.HomeFragment;
import mody.weather.rain.cloud.radar.live.models.Location.Address;

public class LocationPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Keyed by pager position, not address index. Each key from 0 to getCount minus 1 exists,
     * holding null until getItem builds that page.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    private boolean loopEnabled = true;

    public LocationPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
        if (this.addresses == null)
            this.addresses = new ArrayList<>();

        initFragments();
    }

    private void initFragments() {
        fragments.clear();
        int count = addresses.size();
        // with more than one address an extra page is added at each end for wrap-around
        int fragmentCount = count > 1 ? count + 2 : count;
        for (int i = 0; i < fragmentCount; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int realPos = getRealPosition(position);
        if (fragments.get(position) == null) {
            // The flag is false only for position 1, which is the first real address page.
            fragments.put(position, HomeFragment.newInstance(addresses.get(realPos), position != 1));
        }
        return fragments.get(position);
    }

    /**
     * With addresses A, B and C, there are five positions. Position 0 maps to C at index 2,
     * positions 1 to 3 map to A, B and C, and position 4 maps back to A. With a single address
     * there is no padding, and position 0 maps to index 0.
     */
    public int getRealPosition(int position) {
        int addressCount = addresses.size();
        int realPos;
        if (position == 0) {
            realPos = addressCount - 1;
        } else if (position == addressCount + 1) {
            realPos = 0;
        } else {
            realPos = position - 1;
        }
        return realPos;
    }

    @Override
    public int getCount() {
        int addressCount = addresses.size();
        return addressCount > 1 ? addressCount + 2 : addressCount;
    }

    /**
     * Skips the two wrap-around pages and any page not built yet.
     */
    public void refreshAd(int pos) {
        int addressCount = addresses.size();
        boolean loadAd = pos != 0 && pos != addressCount + 1;

        if (fragments.get(pos) != null && loadAd) {
            ((HomeFragment) fragments.get(pos)).updateAdLayout();
        }
    }
    /**
     * Relies on keys running from 0 upward with no gaps, so get(i) visits every cached page.
     */
    public void setRateHidden(boolean hidden){
        if (fragments != null) {
            for (int i = 0; i < fragments.size(); i++) {
                HomeFragment fragment = (HomeFragment) fragments.get(i);
                if (fragment != null) {
                    fragment.setRateHidden(hidden);
                }
            }
        }
    }

    /**
     * Only real pages reload. The wrap-around copies are left alone, and the first address is
     * flagged with realPos == 0.
     */
    public void refreshPage(int pos) {
        int addressCount = addresses.size();
        int realPos;
        boolean loadWeather;
        if (pos == 0) {
            realPos = addressCount - 1;
            loadWeather = false;
        } else if (pos == addressCount + 1) {
            realPos = 0;
            loadWeather = false;
        } else {
            realPos = pos - 1;
            loadWeather = true;
        }

        if ((fragments.get(pos) != null) && loadWeather) {
            HomeFragment fragment = ((HomeFragment) fragments.get(pos));
            fragment.setAddress(addresses.get(realPos), realPos == 0);
            fragment.updateAdLayout();

        }

    }

    /**
     * Unlike refreshPage, this also updates the wrap-around copies, so a padding page shows the
     * same address as the real page it mirrors.
     */
    public void bindFragmentAt(int position) {

        // bind fragment data
        int addressCount = addresses.size();
        int realPos;
        if (position == 0) {
            realPos = addressCount - 1;
        } else if (position == addressCount + 1) {
            realPos = 0;
        } else {
            realPos = position - 1;
        }

        if (fragments.get(position) != null) {
            HomeFragment fragment = ((HomeFragment) fragments.get(position));
            fragment.setAddress(addresses.get(realPos), realPos == 0);
        }
    }

    /**
     * Drops the pages made so far, so the pager asks getItem again for every position, now over
     * the current address list.
     */
    public void refreshAll() {
        initFragments();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // refreshAll rebuilds every page, so no old page keeps its position.
        return POSITION_NONE;
    }

    public int getAddressCount() {
        if (addresses == null)
            return 0;
        return addresses.size();
    }
}
