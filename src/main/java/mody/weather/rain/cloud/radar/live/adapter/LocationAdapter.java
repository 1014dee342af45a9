/*
 * Lists saved addresses in a RecyclerView with two modes. In normal mode each row shows a delete
 * icon, and tapping the row reports its position to itemClickListener. In select mode the delete
 * icons are hidden, and tapping a row toggles its formatted address in selectedAddresses, which
 * highlights it. Deleting goes through confirmDelete. In select mode it removes every selected
 * address from storage by text. Otherwise it removes one address by index from both the list and
 * storage. Both paths end by calling changeListener.onDataChanged.
 */
package mody.weather.rain.cloud.radar.live.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;

public class LocationAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Address> addresses = new ArrayList<>();
    private LocationAdapter.OnDataChangedListener changeListener;
    private OnItemActionListener itemClickListener;

    private boolean selectMode = false;
    /**
     * Holds formatted address strings, not positions. Rows with the same text are therefore
     * selected and deleted together.
     */
    private List<String> selectedAddresses = new ArrayList<>();

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean selectMode,
                           OnItemActionListener itemClickListener, OnDataChangedListener changeListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectMode = selectMode;
        this.itemClickListener = itemClickListener;
        this.changeListener = changeListener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Replaces the list reference, so later toggles change the caller's list directly.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction clears the selection and redraws every row, so delete
     * icons and highlights match the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean hasNoSelection() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationAdapter.LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_location, parent, false);
        LocationAdapter.LocationViewHolder pdh = new LocationAdapter.LocationViewHolder(view);
        return pdh;
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout container;

        public LocationViewHolder(View v) {
            super(v);
            addressText = (TextView) v.findViewById(R.id.tvInfoLocation);
            deleteIcon = (ImageView) v.findViewById(R.id.ivDelete);
            container = (LinearLayout) v.findViewById(R.id.ll_my_location);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get data from the model
        // - set the view's attributes based on the data
        LocationAdapter.LocationViewHolder locationViewHolder = (LocationAdapter.LocationViewHolder) holder;

        // The background is reset on every bind because holders are recycled. Without this, a
        // highlight from an earlier selected row would show on a row that is not selected.
        locationViewHolder.container.setBackgroundColor(Color.parseColor("#00000000"));

        if (selectMode) {
            locationViewHolder.deleteIcon.setVisibility(View.GONE);
            // The highlight follows selectedAddresses, so toggleSelection only needs to refresh
            // the list for it to appear or disappear.
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                locationViewHolder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            locationViewHolder.deleteIcon.setVisibility(View.VISIBLE);
        }


        locationViewHolder.addressText.setText(addresses.get(position).getFormatted_address());
        // The delete icon is hidden in select mode, so this path runs from normal mode. It passes
        // the position captured when the row was bound.
        locationViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete(position);
            }
        });
        // The mode is checked at click time, not at bind time.
        locationViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    itemClickListener.onItemAction(v, position, false);
                }
            }
        });

    }

    /**
     * Adds the address if absent and removes it if present. A full refresh follows, because this
     * method does not know which row holds the address.
     */
    private void toggleSelection(String formatted_address) {
        if (selectedAddresses.contains(formatted_address)) {
            selectedAddresses.remove(formatted_address);
        } else {
            selectedAddresses.add(formatted_address);
        }
        notifyDataSetChanged();
    }

    /**
     * The position is ignored when select mode is active, because the whole selection is deleted
     * instead.
     */
    public void confirmDelete(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectMode) {
                            deleteSelectedAddresses();
                        } else {
                            deleteAddress(position);
                        }
                    }
                });
        builder.setNegativeButton(
                R.string.dialog_button_cancel,
                (dialog, which) -> doNothing(dialog, which));
        builder.show();
    }

    /**
     * This path removes entries from storage only and leaves the adapter's own list unchanged. It
     * empties the selection, then tells the listener.
     */
    private void deleteSelectedAddresses() {
        for (int i = 0; i< selectedAddresses.size(); i++){
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        changeListener.onDataChanged();
    }

    private void deleteAddress(int position) {
        try {
            // The address is removed from the local list and from storage at the same index, so
            // both must be in the same order.
            addresses.remove(position);
            Preference.removeAddressAt(context, position);
            notifyItemRemoved(position);
            // The rows after the removed one are rebound because each click listener holds the
            // position from its last bind, and those positions have shifted down by one.
            notifyItemRangeChanged(position, addresses.size());
            changeListener.onDataChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has an empty body because AlertDialog already closes the dialog when Cancel is pressed.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public interface OnDataChangedListener{
        void onDataChanged();
    }

}
