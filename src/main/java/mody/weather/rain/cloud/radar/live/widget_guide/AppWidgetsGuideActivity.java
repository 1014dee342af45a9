/*
 * Lists the app's widget layouts as a two-column grid of previews and shows the guide on how to
 * add one on request. onCreate binds the views and fills widgetItems with sixteen steps, eight
 * normal and eight transparent sizes. It then hands that same list to AppWidgetPreviewAdapter with
 * this activity as the click listener. A preview tap or the guide menu action calls
 * showGuideFragment, which pushes AppWidgetsGuideFragment, changes the title and hides the guide
 * action, and onBackPressed restores both when a fragment is popped. The settings action opens
 * AppWidgetSettingActivity.
 */
package mody.weather.rain.cloud.radar.live.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.ContextUtils;
import mody.weather.rain.cloud.radar.live.util.FragmentHelper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;

    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;

    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;

    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Holds this activity and is set in onCreate before setupRecyclerView and applyDarkBackground,
     * which both read it.
     */
    private Context context;

    private AppWidgetPreviewAdapter adapter;
    /**
     * The adapter uses this list as passed, so it is filled before the adapter is created.
     */
    private List<WidgetGuideStep> widgetItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);

        this.context = this;

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order matters: the list is full before setupRecyclerView creates the adapter, so the
        // first layout already sees all sixteen items.
        populateWidgets();
        setupRecyclerView();
        applyDarkBackground();
    }

    public void applyDarkBackground()
    {
        boolean isDarkBackgroundEnabled = SharedPreference.getBoolean(context,
                "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackgroundEnabled)
        {
            ivDarkBackground.setVisibility(View.GONE);
        }
        else
        {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.wrapContext(newBase));
    }

    public void setupRecyclerView() {
        adapter = new AppWidgetPreviewAdapter(context, widgetItems, this);
        // Two columns, so the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(adapter);
    }

    private void populateWidgets() {
        // Clearing first keeps a repeated call from doubling the entries.
        widgetItems.clear();
        // Each label is one of these localized prefixes followed by the size in brackets, as in
        // transparentLabel + " [5x3]".
        String widgetLabel = getString(R.string.lbl_widget);
        String transparentLabel = getString(R.string.lbl_transparent_widget);
        // Each step asks WeatherUtils.getPreviewBackground() for its own background value with a
        // separate call.
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_4x1, widgetLabel + " [4x1]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_4x2, widgetLabel + " [4x2]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_4x3, widgetLabel + " [4x3]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_4x4, widgetLabel + " [4x4]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_5x1, widgetLabel + " [5x1]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_5x2, widgetLabel + " [5x2]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_5x3, widgetLabel + " [5x3]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.widget_preview_5x4, widgetLabel + " [5x4]"
                , WeatherUtils.getPreviewBackground()));

        /*Transparent*/
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_4x1,
                transparentLabel + " [4x1]",
                WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_4x2,
                transparentLabel + " [4x2]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_4x3,
                transparentLabel + " [4x3]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_4x4,
                transparentLabel + " [4x4]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_5x1,
                transparentLabel + " [5x1]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_5x2,
                transparentLabel + " [5x2]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_5x3,
                transparentLabel + " [5x3]"
                , WeatherUtils.getPreviewBackground()));
        widgetItems.add(new WidgetGuideStep(R.drawable.preview_transparent_widget_5x4,
                transparentLabel + " [5x4]"
                , WeatherUtils.getPreviewBackground()));
    }

    public synchronized void showGuideFragment() {
        FragmentHelper.clearBackStack(getSupportFragmentManager());
        FragmentHelper.replaceFragment(AppWidgetsGuideFragment.newInstance(), true,
                "AppWidgetsGuideFragment", getSupportFragmentManager(),
                R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // menu is null until onCreateOptionsMenu has run, so a call before that leaves the guide
        // action visible.
        if (menu != null)
            menu.findItem(R.id.action_widget_guide).setVisible(false);
    }

    private void loadAds() {
        // Called from onResume, so while ads are enabled the banner is attached again each time
        // this activity comes back to the front.
        if (FeatureFlags.ADS_ENABLED)
            AdHelper.attachAdView(frAdsContainer, AppConfig.bannerAd);
    }

    @Override
    public void onPreviewClick() {
        showGuideFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    /**
     * Stored by onCreateOptionsMenu; it is null before then, which is why both uses check it
     * first.
     */
    private Menu menu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.widget_guide_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The menu action and a preview tap share showGuideFragment, so both open the guide the
        // same way.
        if (id == R.id.action_widget_guide) {
            showGuideFragment();
            return true;
        }
        // Settings open as a separate activity rather than a fragment, so the title and menu here
        // stay as they are.
        if (id == R.id.action_widget_settings) {
            Intent intent = new Intent(context, AppWidgetSettingActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only with a fragment on the back stack is the guide action made visible again and setTitle(...)
        // given the widgets label. super then pops the fragment or, with none, closes the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (null != menu)
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs first, so the title and guide action are restored, or the activity
        // finishes, before the superclass handles Up.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
