package mody.weather.rain.cloud.radar.live.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.utility.DebugLog;

/**
 * Puts fragments into a container view and clears the fragment back stack.
 */
public class FragmentHelper {

    /**
     * Replaces whatever the container holds with the fragment, under the tag. With
     * addToBackStack, Back brings the previous contents back; the entry is named by the tag.
     */
    public static void replaceFragment(Fragment fragment, boolean addToBackStack, String tag,
                                       FragmentManager fragmentManager, int containerId) {
        if (fragment == null || fragmentManager == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Pops every back stack entry at once, so a count read right after sees an empty stack.
     */
    public static void clearBackStack(FragmentManager fragmentManager) {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() == 0) return;
        try {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (IllegalStateException e) {
            DebugLog.loge(e);
        }
    }
}
