/*
 * Shows a radar map page in a WebView for one address and lets the user switch the radar layer
 * from a drop-down menu. onCreate reads the saved layer type and the address name from the
 * launching intent, and lets RadarPresenter look up the address. It then builds the page URL from
 * the coordinates and the layer. Later changes reach the page only as javascript: URLs: setMapView
 * moves the map and reapplies the current layer through changeLayer, which in turn sets that
 * layer's metric. Page-load callbacks show and hide a progress view and guard each load with a
 * 90-second timeout. After the first load they schedule two delayed map refreshes on the shared
 * handler, whose callbacks onDestroy clears.
 */
package mody.weather.rain.cloud.radar.live.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.utility.DebugLog;
import com.utility.UtilsLib;

import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.PreferenceHelper;
import mody.weather.rain.cloud.radar.live.models.AppSettings;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.radar.RadarType;
import mody.weather.rain.cloud.radar.live.mvp.BaseActivity;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.radar.menu.RadarMenuView;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.config.RadarConfig;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;

public class RadarActivity extends BaseActivity implements RadarView {

    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;
    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;
    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;
    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;
    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;
    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;
    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;
    @BindView(R.id.web_view_radar)
    WebView webViewRadar;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;
    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;
    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;
    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;
    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;
    @BindView(R.id.fr_ads_radar)
    FrameLayout frAdsRadar;

    private Context context;
    private RadarPresenter presenter;
    /**
     * True while the menu is shown; toggleDropMenu flips it, and onRadarTypeSelected resets it
     * when a pick closes the menu.
     */
    private boolean menuOpen = false;
    /**
     * Set on the first onPageFinished so the delayed refresh is scheduled only once per activity,
     * not after every page load.
     */
    private boolean retryScheduled = false;
    /**
     * Last coordinates passed to setMapView; the reload button and the delayed refreshes reuse
     * them, and initWebView puts them in the page URL.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Layer key used by changeLayer and the page URL; onCreate replaces this default with the
     * saved preference, and a menu pick replaces it again.
     */
    private String radarType = RadarConfig.DOPPLER;
    private RadarMenuView radarMenuView;
    private String addressName;
    /**
     * Created lazily by startTimeout or onPageFinished on the main thread; it carries the load
     * timeout and the delayed refreshes.
     */
    private Handler handler;
    // Stops a page load that takes too long and hides the progress view.
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);

        context = this;
        // Read before initWebView so the first URL already carries this layer's overlay and
        // suffix.
        radarType = PreferenceHelper.getRadarType(context);
        readAddressExtra();
        presenter = new RadarPresenter(context, addressName);
        presenter.attachView(this);
        // start() runs before initWebView(), so a found address has already stored its
        // coordinates in the fields that build the page URL. With no address they stay 0.0.
        presenter.start();
        initWebView();
        tvTypeRadar.setText(RadarConfig.getRadarTitle(context, radarType));
    }

    private void readAddressExtra() {
        Bundle extras = getIntent().getExtras();
        // The extra is optional; without it addressName stays null and the presenter receives null
        // as the name.
        if (extras != null && extras.containsKey("ADDRESS_NAME")) {
            addressName = getIntent().getStringExtra("ADDRESS_NAME");
        }
    }

    private void toggleDropMenu() {
        // Only opening needs a network connection: with none, a toast shows and the menu stays
        // closed, while closing always works.
        if (!menuOpen) {
            if (!UtilsLib.isNetworkConnect(context)) {
                UtilsLib.showToast(context, context.getString(R.string.network_not_found));
                return;
            }
        }

        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A new menu view is built on each open, and hideDropMenu removes all children, so
            // repeated opens do not stack menus in the frame.
            radarMenuView = new RadarMenuView(getContext(), this);
            frDropMenuRadar.addView(radarMenuView);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }

    @OnClick({R.id.btn_back_radar})
    void onBack() {
        onBackPressed();
    }

    @OnClick({R.id.btn_radar_reload})
    void onReload() {
        // The page itself is not reloaded; the last coordinates and the current layer are sent
        // again to the page already loaded.
        setMapView(latitude, longitude);
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    @OnClick({R.id.btn_radar_gift})
    void onShowGift() {
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Resetting the flag keeps the next icon click opening the menu instead of trying to close
        // it.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        // Stored so later setMapView calls and reloads reapply this layer instead of the one the
        // page started with.
        this.radarType = radarType.type;
        changeLayer(radarType.type);
    }

    void changeLayer(String value) {
        // Runs a script in the loaded page through a javascript: URL; for an overlay name rain the
        // script is W.store.set('overlay', 'rain').
        String formatMap = "W.store.set('overlay', '%s')";
        String jsUpdateOverlay = String.format(formatMap, RadarConfig.getOverlayName(value));
        webViewRadar.loadUrl("javascript:" + jsUpdateOverlay);
        DebugLog.loge("changeLayer\n" + jsUpdateOverlay);
        // Each layer change is followed by its metric, so callers only need changeLayer.
        changeMetric(value);
    }

    void changeMetric(String value) {
        String formatMap = "W.overlays.%s.setMetric('%s')";
        String metric = RadarConfig.getMetric(getContext(), value);
        // An empty metric means there is nothing to set, so no script is sent.
        if (metric.isEmpty()) {
            return;
        }
        // The layer key feeds both placeholders: overlay name X and metric Y give
        // W.overlays.X.setMetric('Y').
        String jsUpdateOverlay = String.format(formatMap, RadarConfig.getOverlayName(value), metric);
        webViewRadar.loadUrl("javascript:" + jsUpdateOverlay);
        DebugLog.loge("changeMetric:\n" + jsUpdateOverlay);
    }

    @Override
    public void onAddressChanged(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        tvTypeRadar.setText(RadarConfig.getRadarTitle(context, PreferenceHelper.getRadarType(context)));
    }

    @Override
    public void setMapView(double latitude, double longitude) {
        try {
            // Stored first so the reload button and the delayed refreshes reuse the latest
            // position.
            this.latitude = latitude;
            this.longitude = longitude;
            // %s formats each double with its toString, so the decimal point does not depend on
            // the device locale; 48.85 and 2.35 give W.maps.setView([48.85,2.35]).
            String format = String.format("W.maps.setView([%s,%s])", latitude, longitude);
            String jsUpdateMap = "javascript:" + format;
            webViewRadar.loadUrl(jsUpdateMap);
            // Every map move also reapplies the current layer and its metric.
            changeLayer(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {

        // JavaScript has to be on both for the radar page and for the javascript: URLs that later
        // calls send.
        webViewRadar.getSettings().setJavaScriptEnabled(true);
        // Doubles concatenate with toString, so with no address the URL carries lat=0.0&lng=0.0;
        // the overlay name and suffix come from the saved layer.
        webViewRadar.loadUrl(UrlBuilder.radarPageUrl() + "?lat=" + latitude + "&lng=" + longitude
                + "&overlay=" + RadarConfig.getOverlayName(radarType)
                + RadarConfig.getUrlSuffix(getContext(), radarType));
        // The layout behind shows until the page draws.
        webViewRadar.setBackgroundColor(Color.TRANSPARENT);

        webViewRadar.getSettings().setSupportZoom(true);
        webViewRadar.getSettings().setAllowContentAccess(true);

        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webViewRadar.setWebChromeClient(new WebChromeClient() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // %% prints a literal percent sign, so a progress of 42 shows as 42%.
                    tvProgress.setText(String.format("%d%%", newProgress));
                } catch (Exception e) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // INVISIBLE rather than GONE keeps the WebView's place in the layout while the
                // progress view covers it.
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                // Each page start restarts the 90-second timeout.
                startTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    // A finished load cancels the pending timeout.
                    handler.removeCallbacks(timeoutRunnable);
                } catch (Exception e) {
                }
                if (rlProgress != null) {
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Re-applies the overlay and map position once, after the first page load.
                if (!retryScheduled) {
                    retryScheduled = true;
                    // After 2500 ms applyTemperatureAndReload runs and schedules one more refresh
                    // 1500 ms later, so the last refresh comes about 4 seconds after the first
                    // load finished.
                    handler.postDelayed(() -> applyTemperatureAndReload(), 2500);
                }
            }

            private void applyTemperatureAndReload() {
                if (rlProgress != null) {
                    // When the active layer is not temperature, only the temperature layer's
                    // metric is set here; its overlay is not selected.
                    if (!radarType.equalsIgnoreCase(RadarConfig.RadarLayer.TEMPERATURE.toString())) {
                        changeMetric(RadarConfig.RadarLayer.TEMPERATURE.toString());
                    }

                    // setMapView also reapplies the active layer through changeLayer.
                    setMapView(latitude, longitude);
                    handler.postDelayed(() -> reloadMapView(), 1500);
                }
            }

            private void reloadMapView() {
                setMapView(latitude, longitude);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Cancelling makes the WebView abort a load whose certificate check fails instead
                // of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                DebugLog.loge("");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void startTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing first keeps only one timeout pending; 90000 ms is 90 seconds.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 90000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (FeatureFlags.ADS_ENABLED) {
            // The banner is attached on each resume while ads are enabled.
            AdHelper.attachAdView(frAdsRadar, AppConfig.bannerAd);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions are swallowed so super.onDestroy() always runs.
            // Pending timeouts and map updates are dropped with the page.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            webViewRadar.stopLoading();
            presenter.detachView();
            webViewRadar.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
