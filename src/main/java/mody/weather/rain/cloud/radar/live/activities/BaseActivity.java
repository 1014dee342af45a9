/*
 * Base activity that SettingActivity and other screens extend. It keeps a static pointer to the
 * most recently created or resumed instance and wraps the base context through ContextUtils. It
 * hides the soft keyboard when a touch ends outside the focused EditText, forwards activity
 * results to attached fragments, and routes the back key through a guarded finish. The Volley and
 * WeatherCallback methods are empty, so subclasses override only the ones they use.
 */
package mody.weather.rain.cloud.radar.live.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

import mody.weather.rain.cloud.radar.live.BaseApplication;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.WeatherCallback;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, WeatherCallback {
    /**
     * Set in onCreate and onResume, and cleared in onDestroy only if it still points at the dying
     * instance, so an older activity destroyed later does not wipe a newer one's entry.
     */
    private static BaseActivity current;
    /**
     * Reset in onStop, so repeated back presses before the activity stops finish it once.
     */
    private boolean finishing = false;

    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch because the keyboard is hidden only when an EditText held
        // focus as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        // The touch may have cleared focus, and then there is no field to hide the keyboard for.
        View w = getCurrentFocus();
        if (v instanceof EditText && w != null) {
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts raw screen coordinates into w's parent space to compare with its bounds;
            // e.g. w on screen at x=100 with left 20 and a raw touch at 150 gives x=70.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // A failure here, such as the window having no focused view, is swallowed.
                    inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }
        return ret;

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ContextUtils.wrapContext(this);
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passes null, so the framework restores no saved fragment or view state.
        super.onCreate(null);
        BaseActivity.current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseActivity.current = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Each non-null fragment receives the result, and any exception is ignored before
            // normal dispatch runs.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if(fragments != null) {
                for (Fragment frag : fragments) {
                    if (frag != null) {
                        frag.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        } catch(Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onStop() {
        super.onStop();
        finishing = false;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (BaseActivity.current == this) {
            BaseActivity.current = null;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static BaseActivity getCurrent() {
        return BaseActivity.current;
    }

    public static Context getAppContext() {
        return BaseApplication.getInstance().getApplicationContext();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String extra) {

    }

    @Override
    public void onError(RequestType requestType, int errorCode, String message) {

    }

    /**
     * Synchronized and flag-checked so only the first call per stop cycle reaches finish().
     */
    synchronized protected void finishActivity() {
        if (finishing)
            return;

        finishing = true;
        super.finish();
    }

    public Context getActivityContext() {
        return this;
    }
}
