/*
 * Base activity that passes its base context through ContextUtils.wrapContext and calls
 * ContextUtils.updateLocale again after configuration changes. onCreate builds the material dialog
 * and registers the activity with the temperature and wind speed listener lists. onDestroy
 * dismisses and clears both dialogs and unregisters from those lists, so subclasses that override
 * either method must call super. Touch dispatch hides the keyboard after a tap that ends outside a
 * focused EditText. Activity results are forwarded to every non-null attached fragment before the
 * activity's own handling.
 */
package mody.weather.rain.cloud.radar.live.mvp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.event.reload.ReloadListener;
import mody.weather.rain.cloud.radar.live.weather.event.selection.SelectionListener;

public abstract class BaseActivity extends AppCompatActivity implements ActivityView, SelectionListener, ReloadListener {

    private ProgressDialog progressDialog;
    private MaterialDialog materialDialog;

    public Context getContext() {
        return this;
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch, and only when it was an EditText is it read again after
        // dispatch, since the touch may move focus or clear it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText && getCurrentFocus() != null) {
            v = getCurrentFocus();
            final int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are shifted into the view's parent coordinates so they
            // compare with getLeft and getRight; with left 40 at screen x 100, a raw x of 130
            // gives 70.
            final float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            final float y = ev.getRawY() + v.getTop() - scrcoords[1];
            // Only ACTION_UP counts; the right edge is excluded with >= while the bottom edge is
            // excluded only with >.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < v.getLeft() || x >= v.getRight() || y < v.getTop() || y > v
                    .getBottom())) {
                // Any exception here is swallowed and the keyboard simply stays shown.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getWindow()
                                    .getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is reapplied after super has handled the new configuration.
        ContextUtils.updateLocale(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialogHelper();
        AppConfig.TemperatureUnitListeners.register(this);
        AppConfig.WindSpeedUnitListeners.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments receive the result before super runs, and null entries in the list are
        // skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initDialogHelper() {
        materialDialog = WeatherUtils.createMaterialDialog(this);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void dismissMaterialDialog() {
        if (materialDialog != null && materialDialog.isShowing())
            try {
                materialDialog.dismiss();
            } catch (Exception ex) {

            }
    }

    /**
     * Empty hook that BaseCustomView calls when it is constructed with this activity as its
     * context.
     */
    public void onBaseReady() {

    }


    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        dismissMaterialDialog();
        // Clearing the fields after dismissal makes any later dismiss call do nothing.
        materialDialog = null;
        progressDialog = null;
        AppConfig.TemperatureUnitListeners.unregister(this);
        AppConfig.WindSpeedUnitListeners.unregister(this);
        super.onDestroy();
    }

    /**
     * Empty defaults for the unit-change callbacks registered in onCreate.
     */
    @Override
    public void onTemperatureUnitChanged() {

    }

    @Override
    public void onWindSpeedUnitChanged() {

    }

}
