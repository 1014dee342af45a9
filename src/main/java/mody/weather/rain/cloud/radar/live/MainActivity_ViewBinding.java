/*
 * Connects MainActivity fields and click handlers to views in a given root view. The constructor
 * looks up each required view by id, casts it into the activity field, and attaches debounced
 * click listeners that call fakeClick or showDialogAutoStartManager. unbind reverses this by
 * nulling the fields and removing the listeners, and it may be called only once.
 */
package mody.weather.rain.cloud.radar.live;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity until unbind, which clears it to mark the binding as released.
 */
public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * These view references are kept only so unbind can remove the listeners they were given.
     */
    private View progressLoadingView;

    private View warningAutoStartView;

    private View splashView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, so binding fails at once
        // rather than leaving a null field.
        view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
        target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
        progressLoadingView = view;
        // A debouncing listener drops clicks that arrive in quick succession, so fakeClick does
        // not fire several times for one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
        target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
        warningAutoStartView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDialogAutoStartManager();
            }
        });
        // The splash root gets only a click handler, with no activity field, and shares fakeClick
        // with the progress overlay.
        view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
        splashView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.fakeClick();
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // A second unbind call throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgressLoading = null;
        target.ivDarkBackground = null;
        target.ivWarningAutoStartManager = null;

        // Removing the listeners drops the anonymous classes that hold the activity, so the views
        // no longer keep it reachable.
        progressLoadingView.setOnClickListener(null);
        progressLoadingView = null;
        warningAutoStartView.setOnClickListener(null);
        warningAutoStartView = null;
        splashView.setOnClickListener(null);
        splashView = null;
    }
}
