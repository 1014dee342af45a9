/*
 * Builds the radar type menu: it inflates its layout, loads the available radar types and the
 * stored selection, and shows them in a two-column grid through RadarMenuAdapter. It receives each
 * tap as the adapter's listener. When the device is online it saves the new type in preferences,
 * moves the highlight in the adapter and forwards the type to the host.
 */
package mody.weather.rain.cloud.radar.live.radar.menu;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.mvp.BaseCustomView;
import mody.weather.rain.cloud.radar.live.models.radar.RadarType;
import mody.weather.rain.cloud.radar.live.radar.RadarTypeListener;
import mody.weather.rain.cloud.radar.live.radar.adapter.RadarMenuAdapter;
import mody.weather.rain.cloud.radar.live.util.config.RadarConfig;
import mody.weather.rain.cloud.radar.live.util.config.RadarTypeProvider;

public class RadarMenuView extends BaseCustomView implements OnRadarTypeClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    private RadarMenuAdapter adapter;
    private RadarTypeListener host;
    private List<RadarType> radarTypes = new ArrayList<>();
    /**
     * Overwritten in loadRadarTypes by the stored preference before the adapter reads it.
     */
    private String selectedType = RadarConfig.DOPPLER;
    private Context context;

    public RadarMenuView(Context context, RadarTypeListener host) {
        super(context);
        this.host = host;
        this.context = context;
        setupView();
    }

    public void setupView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.subview_drop_menu, null);
        addView(rootView);
        // Must run before initView, because the adapter receives the selected type as a value when
        // it is created.
        loadRadarTypes();
        initView();
    }

    private void loadRadarTypes() {
        radarTypes.clear();
        radarTypes.addAll(RadarTypeProvider.getRadarTypes(context));
        selectedType = PreferenceHelper.getRadarType(context);
        // When no type is stored, the first type from the provider becomes the selection and is
        // saved, so in that case the provider must return at least one type.
        if (selectedType.isEmpty()) {
            selectedType = radarTypes.get(0).type;
            PreferenceHelper.setRadarType(context, selectedType);
        }
    }

    @Override
    protected void initView() {
        adapter = new RadarMenuAdapter(context, radarTypes, this, selectedType);
        recyclerView = rootView.findViewById(R.id.rv_drop_menu);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onTypeSelected(RadarType type) {
        // An offline tap only shows a toast; the selection, the preference, the highlight and the
        // host stay unchanged.
        if (!UtilsLib.isNetworkConnect(context)) {
            UtilsLib.showToast(context, context.getString(R.string.network_not_found));
            return;
        }
        selectedType = type.type;
        PreferenceHelper.setRadarType(context, selectedType);
        adapter.setSelectedType(selectedType); // Notify adapter
        host.onRadarTypeSelected(type); // Notify host
    }
}
