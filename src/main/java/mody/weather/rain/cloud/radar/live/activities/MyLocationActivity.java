/*
 * Lists the saved addresses and lets the user manage them: toggle weather for the current
 * location, add an address through SearchLocationActivity, delete selected rows in an edit mode,
 * or tap a row to return it. The stored list in Preference is the source of truth. After any
 * change the screen reloads it into a new LocationAdapter rather than editing rows in place.
 * addressListChanged records whether anything changed, and each exit path reports it to the caller
 * as an extra. firstAddress tracks the head of the list so that the ongoing notification is
 * restarted only when that head changes or first appears.
 */
package mody.weather.rain.cloud.radar.live.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.LocationAdapter;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.service.OngoingNotificationService;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.AlarmScheduler;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;

public class MyLocationActivity extends BaseActivity
        implements LocationAdapter.OnDataChangedListener, OnItemActionListener {
    private RecyclerView locationList;
    private LocationAdapter adapter;
    /**
     * Reassigned rather than mutated whenever the stored list is reloaded, so the adapter must be
     * rebuilt to see the new object.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private LinearLayout addLocationLayout;
    private ToggleButton currentLocationToggle;
    private ImageView deleteButton;
    private ImageView editButton;
    private LinearLayout bannerLayout;
    Toolbar toolbar;
    private ImageView darkBackground;

    /**
     * Turned on by the edit button and off by the delete button when nothing is selected; every
     * new adapter is built with its current value.
     */
    private boolean editMode = false;// firstly is not edit mode.
    private boolean currentLocationEnabled = false;
    /**
     * Set by the toggle, by a returned search and by adapter data changes; read on exit to add the
     * "KEY_ADDRESS_LIST_BE_CHANGED" extra.
     */
    private boolean addressListChanged = false;
    /**
     * Head of the list as last recorded; onDataChanged compares it with the new head to decide
     * whether to restart the ongoing notification.
     */
    private Address firstAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_location);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once at creation.
        showBanner();
    }

    private void showBanner() {
        if (FeatureFlags.ADS_ENABLED) {
            AdHelper.attachAdView(bannerLayout, AppConfig.bannerAd);
        }
    }

    private void setupViews() {
        // Null and empty both give a fresh list, so later size() and get() calls never see null.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            addresses = new ArrayList<>();
        } else {
            addresses = Preference.getAddressList(this);
        }
        // With no saved addresses firstAddress stays null, which onActivityResult later treats as
        // "no head recorded yet".
        if (addresses.size() > 0)
            firstAddress = addresses.get(0);

        toolbar = findViewById(R.id.toolbar_edit);
        bannerLayout = findViewById(R.id.ll_banner_edit);
        addLocationLayout = findViewById(R.id.ll_add_location);
        currentLocationToggle = findViewById(R.id.tg_current_location);
        editButton = findViewById(R.id.iv_edit_location);
        deleteButton = findViewById(R.id.iv_delete_location);
        locationList = findViewById(R.id.rv_my_location);
        darkBackground = findViewById(R.id.iv_dark_background);

        adapter = new LocationAdapter(this, addresses, editMode, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivityContext(),
                LinearLayoutManager.VERTICAL, false);

        locationList.setLayoutManager(linearLayoutManager);
        locationList.setItemAnimator(new DefaultItemAnimator());
        locationList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The delete button is only shown in edit mode.
        deleteButton.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.ic_navigation_back);

        // The stored state is applied before the listener is attached, so restoring it does not
        // run onCurrentLocationChanged or mark the list as changed.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());
        currentLocationToggle.setChecked(currentLocationEnabled);
        currentLocationToggle.setOnCheckedChangeListener((compoundButton, checked) ->
                onCurrentLocationChanged(compoundButton, checked));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditMode();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Pressing delete with nothing selected just leaves edit mode. Otherwise the
                    // adapter's confirmDelete handles the selection.
                    if (adapter.hasNoSelection()) {
                        editMode = false;
                        deleteButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.VISIBLE);
                        adapter.setSelectMode(false);
                    } else {
                        adapter.confirmDelete(0);
                    }
                }
            }
        });
        addLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyLocationActivity.this, SearchLocationActivity.class);
                // Request code 115 is the one onActivityResult matches on.
                startActivityForResult(intent, 115);
            }
        });

        // With nothing saved there is nothing to edit, so the edit button is hidden.
        if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
        updateDarkBackground();
    }

    private void onCurrentLocationChanged(CompoundButton compoundButton, boolean checked) {
        // Marked as changed even if the user toggles back, because the flag is never compared with
        // its earlier value.
        addressListChanged = true;
        if (checked) {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, getActivityContext());
            currentLocationEnabled = true;
        } else {
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, getActivityContext());
            currentLocationEnabled = false;
        }
        // Other components are told about the change, and a running ongoing notification service
        // is restarted to pick up the new setting.
        WeatherUtils.onAddressListChanged(getActivityContext());
        if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())) {
            OngoingNotificationService.start(getActivityContext(), new Intent());
        }
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public synchronized void finishActivity() {
        finishWithResult();
    }

    /**
     * Leaving is refused while there is no saved address and the current location is off. For
     * example, with every address deleted and the toggle off, a toast is shown and the activity
     * stays open.
     */
    private void finishWithResult() {
        boolean currentEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getActivityContext());

        if ((Preference.getAddressList(getActivityContext()) == null || Preference
                .getAddressList(getActivityContext()).size() == 0) && !currentEnabled) {
            Toast.makeText(getActivityContext(), getString(R.string.txt_detele_back), Toast.LENGTH_LONG)
                    .show();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            if (addressListChanged)
                intent.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a successful return from the search screen, which saves the picked address to
            // Preference, triggers a reload.
            if (requestCode == 115) {

                addressListChanged = true;

                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                    addresses = new ArrayList<>();
                } else {
                    addresses = Preference.getAddressList(this);
                }

                // The current selection is carried into the rebuilt adapter so rows checked in
                // edit mode stay checked.
                List selectedAddresses = new ArrayList<>();
                if (adapter != null) {
                    selectedAddresses = adapter.getSelectedAddresses();
                }
                adapter = new LocationAdapter(this, addresses, editMode, this, this);
                adapter.setSelectedAddresses(selectedAddresses);
                locationList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    // The edit and delete buttons alternate: in edit mode only delete is shown,
                    // otherwise only edit.
                    if (editMode) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        editButton.setVisibility(View.VISIBLE);
                    }
                }
                // The notification is started only when no head was recorded before, meaning the
                // list was empty, and it isn't tied to the current location; the new head is
                // recorded first.
                if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
                        && firstAddress == null
                        && !WeatherUtils.isNotificationForCurrentLocation(getActivityContext())) {
                    if (addresses.size() > 0) {
                        firstAddress = addresses.get(0);
                    }
                    OngoingNotificationService.start(getActivityContext(), new Intent());
                }
            }
        }
    }

    private void enableEditMode() {
        // Calling this again while already editing does nothing.
        if (!editMode) {
            editMode = true;
            deleteButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            UtilsLib.showToast(this, getString(R.string.lbl_select_addresses_to_delete));
            if (adapter == null) {
                adapter = new LocationAdapter(this, addresses, editMode, this, this);
                locationList.setAdapter(adapter);
            } else {
                adapter.setSelectMode(editMode);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemAction(View view, int index, boolean longClick) {
        switch (view.getId()) {
            case R.id.ll_my_location:
                Intent addAddress = new Intent();

                if (addressListChanged)
                    addAddress.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", "KEY_ADDRESS_LIST_BE_CHANGED");
                addAddress.putExtra("KEY_FORMATTED_ADDRESS", addresses.get(index).getFormatted_address());
                setResult(RESULT_OK, addAddress);
                finish();
                break;
        }
    }

    @Override
    public void onDataChanged() {
        // Only in edit mode is the list reloaded from Preference and the adapter rebuilt;
        // otherwise the existing addresses object is kept.
        if (editMode) {
            if (Preference.getAddressList(this) == null || Preference.getAddressList(this).size() == 0) {
                addresses = new ArrayList<>();
            } else {
                addresses = Preference.getAddressList(this);
            }
            adapter = new LocationAdapter(this, addresses, editMode, this, this);
            locationList.setAdapter(adapter);
        }

        addressListChanged = true;

        // An empty list hides both buttons and clears firstAddress. The notification is restarted
        // if it is on and the current location is off.
        if (addresses.size() == 0) {
            editButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            firstAddress = null;

            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
                    && !currentLocationToggle.isChecked()) {
                AlarmScheduler.startOngoingNotification(this);
            }

        } else {
            if (editMode) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }

            // A restart needs the head to have moved. For example, if the recorded head was "A"
            // and after deleting it the head is "B", the addresses differ and AlarmScheduler
            // restarts the notification.
            if (WeatherUtils.isOngoingNotificationEnabled(getActivityContext())
                    && !WeatherUtils.isNotificationForCurrentLocation(getActivityContext())
                    && firstAddress != null
                    && !firstAddress.getFormatted_address().equals(addresses.get(0).getFormatted_address())) {
                AlarmScheduler.startOngoingNotification(this);
            }
        }
    }
}
