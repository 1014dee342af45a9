/*
 * Supplies search-result addresses to a ListView-style widget, one row per address showing its
 * formatted text. getView reuses a recycled row when one is given. It keeps the row's views in a
 * SearchViewHolder stored as the row tag, so findViewById runs only when a row is first inflated.
 * Tapping a row passes its position to itemClickListener.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;

public class SearchResultAdapter extends BaseAdapter {
    private ArrayList<Address> addresses;
    private Context context;

    private OnItemActionListener itemClickListener;

    public SearchResultAdapter(Context context, ArrayList<Address> addresses, OnItemActionListener itemClickListener) {
        this.context = context;
        this.addresses = addresses;
        this.itemClickListener = itemClickListener;
    }

    public int getCount() {
        return addresses.size();
    }

    public Object getItem(int position) {
        return addresses.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable if the list changes.
        return position;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout itemContainer;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SearchViewHolder holder;

        // A new row is inflated only when there is nothing to recycle. Otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            holder = new SearchViewHolder();
            // The row is inflated with no parent, so layout parameters from its root element are
            // not applied.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_search_location, null);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_info_location_search);
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.ll_item_search);
            convertView.setTag(holder);
        } else
            holder = (SearchViewHolder) convertView.getTag();

        Address address = addresses.get(position);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is set again on every call so a recycled row reports its current position,
        // not the one it was first built for.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemAction(v, position, false);
            }
        });
        return convertView;
    }
}
