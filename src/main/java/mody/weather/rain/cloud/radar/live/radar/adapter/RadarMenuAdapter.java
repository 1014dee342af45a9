/*
 * Shows the radar types as menu tiles, each with a title, an icon and a background, and highlights
 * the tile whose type matches the selected type string. A tap does not move the highlight here: it
 * only hands that tile's RadarType to the listener, and the highlight moves when the owner calls
 * setSelectedType, which rebinds every row.
 */
package mody.weather.rain.cloud.radar.live.radar.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.radar.RadarType;
import mody.weather.rain.cloud.radar.live.radar.menu.OnRadarTypeClickListener;

public class RadarMenuAdapter extends RecyclerView.Adapter<RadarMenuAdapter.RadarMenuHolder> {
    
    private Context context;
    private List<RadarType> radarTypes;
    private OnRadarTypeClickListener listener;
    /**
     * Compared case-insensitively with each RadarType.type in onBindViewHolder; if it matches
     * none, for example when it is null, every tile is drawn in the inactive style.
     */
    private String selectedType;
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        // Rebinds all rows because both the old and the new selected tile must change style, and
        // their positions are not tracked.
        notifyDataSetChanged();
    }

    public RadarMenuAdapter(Context context, List<RadarType> radarTypes, OnRadarTypeClickListener listener, String type) {
        this.context = context;
        // The list is kept by reference, so the caller's changes to it show up after the next
        // notify call.
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = type;
    }
    
    @Override
    public int getItemViewType(int position) {
        return 0; // Default item type
    }
    
    @NonNull
    @Override
    public RadarMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }
    
    /**
     * Every row uses the same layout whatever the viewType; attachToRoot is false because the
     * RecyclerView attaches the view itself.
     */
    public RadarMenuHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_drop, parent, false);
        return new RadarMenuHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RadarMenuHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);
        // Both style branches below set the icon, the background and the text color, so a recycled
        // holder never keeps the previous row's style.
        holder.titleView.setText(radarType.title);
        
        // Set icon and background based on selection
        if (radarType.type.equalsIgnoreCase(selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar_active);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.container.setBackgroundResource(R.drawable.bg_item_drop_radar);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        
        // Handle item clicks
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the RadarType captured for this binding, so a recycled holder reports the
                // item it currently shows.
                listener.onTypeSelected(radarType);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return radarTypes.size();
    }
    
    public class RadarMenuHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup container;
        
        public RadarMenuHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_type_map_radar);
            iconView = itemView.findViewById(R.id.iv_type_map_radar);
            container = itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
