package mody.weather.rain.cloud.radar.live.weather.indicator;

/**
 * The host of the lock screen pages (LockScreenPagerAdapter) is told through this when the user
 * works the views of a page.
 */
public interface LockScreenCallbacks {

    /**
     * A child that scrolls sideways by itself (the hourly list) is being touched, so the pages
     * should not be swiped meanwhile.
     */
    void onChildTouch();

    /**
     * The lock screen should go away.
     */
    void unlock();

    /**
     * The unlock bar is being touched, so the pages should not be swiped meanwhile.
     */
    void onUnlockBarTouch();
}
