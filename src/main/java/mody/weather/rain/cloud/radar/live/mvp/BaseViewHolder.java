/*
 * setPosition stores the position and then calls updateView, so subclasses redraw each time a
 * position is set.
 */
package mody.weather.rain.cloud.radar.live.mvp;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int position;

    protected abstract void updateView();
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    public void setPosition(int position) {
        this.position = position;
        updateView();
    }
}
