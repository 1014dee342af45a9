/*
 * FrameLayout base that, when constructed with a BaseActivity as context, keeps it and calls its
 * onBaseReady hook; otherwise getBaseActivity returns null.
 */
package mody.weather.rain.cloud.radar.live.mvp;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseCustomView extends FrameLayout implements WidgetView{

    private BaseActivity baseActivity;

    public BaseCustomView(Context context) {
        super(context);
        attachActivity(context);
    }

    protected abstract void initView();

    private void attachActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onBaseReady();
        }
    }

    public BaseActivity getBaseActivity() {

        return baseActivity;
    }
}
