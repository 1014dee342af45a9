package mody.weather.rain.cloud.radar.live.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utility.DebugLog;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Exceptions are logged instead of thrown.
        try {
            super.setCurrentItem(item);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touches reach super only when paging is enabled, there is at least one child, and
            // either there is no adapter or getCount() is non-zero. Otherwise, or if super throws, the
            // touch is reported unhandled.
            return this.pagingEnabled && (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) ? super.onTouchEvent(event) : false;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Same condition as onTouchEvent. Returning false leaves the touch to the children.
            return this.pagingEnabled && (getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0)) ? super.onInterceptTouchEvent(event) : false;
        } catch (Exception e) {
            return false;
        }
    }

}
