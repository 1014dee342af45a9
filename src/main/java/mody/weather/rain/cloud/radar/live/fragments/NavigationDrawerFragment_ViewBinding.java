/*
 * Wires a NavigationDrawerFragment to its inflated layout. The constructor fills the fragment's
 * rlAutoStartManager field and sends clicks on the auto-start row to onViewClicked(). unbind()
 * undoes both and can succeed only once per binding.
 */
package mody.weather.rain.cloud.radar.live.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mody.weather.rain.cloud.radar.live.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    private NavigationDrawerFragment target;
    /**
     * Kept so unbind() can detach the click listener from the same row view it was set on.
     */
    private View autoStartManagerView;

    public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment navigationDrawerFragment, View view) {
        this.target = navigationDrawerFragment;

        navigationDrawerFragment.rlAutoStartManager = Utils.findRequiredViewAsType(view, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);

        View findRequiredView = Utils.findRequiredView(view, R.id.ll_auto_start_manager, "method 'onViewClicked'");
        this.autoStartManagerView = findRequiredView;

        // A debouncing listener, so rapid repeated taps on the row do not each reach
        // onViewClicked().
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                navigationDrawerFragment.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        NavigationDrawerFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes any second unbind() call throw instead of repeating the
        // cleanup.
        this.target = null;

        target.rlAutoStartManager = null;

        this.autoStartManagerView.setOnClickListener(null);
        this.autoStartManagerView = null;
    }
}
