/*
 * Moves each home-screen widget through the app's saved address list and then asks that widget's
 * provider to redraw. The address list comes from ApplicationModules. Each widget's current choice
 * is stored per widget id through WidgetHelper, as an address id plus a list position. The next
 * and previous steps read the stored position, move it with wrap-around and save the new choice.
 * They then broadcast an update to every widget of the given provider class, so those widgets
 * redraw from the saved choice.
 */
package mody.weather.rain.cloud.radar.live.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

import java.util.List;

import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.weather.WeatherEntity;

public class WidgetAddressNavigator {


     /**
      * The address is first reduced to the id that ApplicationModules derives from it, because the
      * stored weather data is fetched by that id.
      */
     public WeatherEntity getWeatherForAddress(Context context, Address address) {
          String addressId = ApplicationModules.getAddressId(address);
          return ApplicationModules.getInstants().getWeatherData(context, addressId);
     }


     /**
      * Out-of-range positions are clamped, not wrapped: with three addresses, -4 becomes 0 and 7
      * becomes 2, and the clamped position is what gets saved. With no addresses, the widget's
      * entry is reset to an empty id and position 0 and null is returned, so callers must handle
      * null.
      */
     public Address selectWidgetAddress(Context context, int addressPosition, int appWidgetId) {
          List<Address> addressList = ApplicationModules.getAddressList(context);
          if (addressList.isEmpty()) {
               WidgetHelper.saveWidgetAddress(context, appWidgetId, "", 0);
               return null;
          }
          addressPosition = Math.max(0, addressPosition);
          addressPosition = Math.min(addressPosition, addressList.size() - 1);
          Address address = addressList.get(addressPosition);
          WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(address), addressPosition);
          return address;
     }


     public void showNextAddress(Context context, int appWidgetId, Class<?> cls) {
          List<Address> addressList = ApplicationModules.getAddressList(context);
          int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
          DebugLog.loge("[" + appWidgetId + "]: " + addressPosition);

          if (!addressList.isEmpty()) {
               // Being on the last address or past it wraps back to the first. A missing entry
               // reads as -1, falls to the else branch and becomes 0. With three addresses, stored
               // 2 goes to 0 and stored 1 goes to 2.
               if (addressPosition >= addressList.size() - 1) {
                    WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(0)), 0);
               } else {
                    addressPosition++;
                    WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(addressPosition)), addressPosition);
               }
          }

          // This runs even when the address list is empty, so the widgets are still asked to
          // redraw.
          updateWidgets(context, cls);
          DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
     }


     public void showPreviousAddress(Context context, int appWidgetId, Class<?> cls) {
          List<Address> addressList = ApplicationModules.getAddressList(context);
          int addressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
          DebugLog.loge("[" + appWidgetId + "]: " + addressPosition);
          if (!addressList.isEmpty()) {
               // Position 0, a missing entry (-1) or a stale position beyond the end all jump to
               // the last address. With three addresses, 0, -1 and 5 all become 2.
               if (addressPosition <= 0 || addressPosition > addressList.size() - 1) {
                    WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(addressList.size() - 1)), addressList.size() - 1);
               } else {
                    addressPosition--;
                    WidgetHelper.saveWidgetAddress(context, appWidgetId, ApplicationModules.getAddressId(addressList.get(addressPosition)), addressPosition);
               }
          }
          updateWidgets(context, cls);
          DebugLog.loge("-> [" + appWidgetId + "]: " + WidgetHelper.getWidgetAddressPosition(context, appWidgetId));
     }



     /**
      * Only widgets whose provider is cls are targeted, and their ids travel in the standard
      * extra. When no such widget is placed, nothing is broadcast.
      */
     public void updateWidgets(Context context, Class<?> cls) {
          Intent updateWidgetsIntent = new Intent(context, cls);
          updateWidgetsIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
          AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
          int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
          if (appWidgetIds != null && appWidgetIds.length > 0) {
               updateWidgetsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
               context.sendBroadcast(updateWidgetsIntent);
          }
     }


}
