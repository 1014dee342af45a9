/*
 * Holds a Context and chooses a check by API level on each call; nothing is cached, so a change
 * the user makes in settings shows on the next call.
 */
package mody.weather.rain.cloud.radar.live.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
    Checks whether this app may post notifications: from N through NotificationManager, before
    that through AppOpsManager (by reflection).
    Below KitKat notifications are always treated as enabled.
*/

public class NotificationPermissionChecker {

  /**
   * Used for the notification manager, the AppOps service and the app's uid and package.
   */
  private Context context;

  public NotificationPermissionChecker(Context context) {
    this.context = context;
  }

  public boolean areNotificationsEnabled() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From N, NotificationManager answers with the user's switch for this app.
      return NotificationManagerCompat.from(context).areNotificationsEnabled();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // Before N, the answer is the post-notification app-op for this app's uid and package.
      AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      ApplicationInfo appInfo = context.getApplicationInfo();
      String pkg = context.getApplicationContext().getPackageName();
      int uid = appInfo.uid;

      Class appOpsClass;
      try {
        // checkOpNoThrow and OP_POST_NOTIFICATION are hidden from the public SDK, so both are
        // found by reflection.
        appOpsClass = Class.forName(AppOpsManager.class.getName());
        Method checkOpNoThrowMethod =
            appOpsClass.getMethod(
                "checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

        Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
        // The field is static, so the argument to get is ignored.
        int value = (int) opPostNotificationValue.get(Integer.class);

        // Only MODE_ALLOWED counts as enabled; any other mode gives false.
        return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    } else {
      return true;
    }
    // Any reflection failure is printed and ends here with false.
    return false;
  }
}
