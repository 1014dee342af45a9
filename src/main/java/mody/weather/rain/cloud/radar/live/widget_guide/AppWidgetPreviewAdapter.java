/*
 * Shows a grid of widget previews in which each WidgetGuideStep in the supplied list becomes one
 * card with a label, a preview image and a background image. onCreateViewHolder inflates the same
 * layout for every view type. onBindViewHolder passes the position to the holder, whose
 * setPosition reads the step from the shared items list and loads its two images. A tap on any
 * card calls the single OnPreviewClickListener without saying which item was tapped. The list is
 * stored as passed, so the item count and the data read at bind time follow whatever the owner
 * puts in it.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.mvp.BaseViewHolder;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;

/**
 * Widgets Preview adapter
 * <p>
 */

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter
{
    private OnPreviewClickListener listener;
    private Context context;
    private List<WidgetGuideStep> items;

    public interface OnPreviewClickListener
    {
        public void onPreviewClick();
    }

    public AppWidgetPreviewAdapter(Context context, List<WidgetGuideStep>
            items, OnPreviewClickListener listener)
    {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders here and it always
        // builds a ViewHolder, which is a BaseViewHolder.
        bindHolder((BaseViewHolder) viewHolder,i);
    }
    /**
     * viewType is ignored and every row uses item_app_widgets; attachToRoot is false because the
     * RecyclerView attaches the row itself.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_widgets, parent,
                false);
        return new ViewHolder(view);
    }


    public void bindHolder(BaseViewHolder holder, int position)
    {
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.card_view)
        CardView cardView;

        @BindView(R.id.iv_background_preview)
        AppCompatImageView ivBackgroundPreview;

        @BindView(R.id.iv_widget_preview)
        AppCompatImageView ivWidgetPreview;

        @BindView(R.id.tv_widget_name)
        TextView tvWidgetName;

        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setPosition(int position)
        {
            super.setPosition(position);
            // position must be a valid index into items; the holder reads the outer adapter's list
            // and context directly, which it can do because it is an inner, non-static class.
            WidgetGuideStep widgetItem = items.get(position);
            tvWidgetName.setText(widgetItem.label);
            WeatherUtils.loadImage(context, widgetItem.previewResId,
                    ivWidgetPreview, false);
            WeatherUtils.loadImage(context, widgetItem.backgroundResId,
                    ivBackgroundPreview, false);
            // The click listener is set again on every bind and replaces the one from the card's
            // earlier row; the click carries no position, so reuse of a card by another row
            // changes nothing.
            cardView.setOnClickListener(view -> {
                onCardClick(view);
            });
        }

        @Override
        protected void updateView()
        {

        }

        /**
         * handle preview click action
         *
         * @param view
         */
        private void onCardClick(View view)
        {
            // With a null listener a tap does nothing.
            if (listener != null)
                listener.onPreviewClick();
        }

    }
}
