/*
 * Finds a place from typed text and adds it to the saved addresses. Each keystroke goes through a
 * debounced PublishSubject to a local search of stored earlier results. When that finds nothing,
 * or the user presses search or the recent label, a geocode request is sent. The server reply is
 * parsed and saved into the local store under WeatherUtils.toSearchKey, then read back by a local
 * search for display. A 10-second timeout falls back to local search instead. Three fields
 * coordinate this: currentQuery holds the latest text, pendingServerQuery the query in flight, and
 * awaitingServerResult whether a reply or timeout is still due.
 */
package mody.weather.rain.cloud.radar.live.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mody.weather.rain.cloud.radar.live.FeatureFlags;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.adapter.SearchResultAdapter;
import mody.weather.rain.cloud.radar.live.database.ApplicationModules;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.ResultSearch;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddress;
import mody.weather.rain.cloud.radar.live.models.search.SearchAddressEntity;
import mody.weather.rain.cloud.radar.live.network.RequestSender;
import mody.weather.rain.cloud.radar.live.network.RequestType;
import mody.weather.rain.cloud.radar.live.network.UrlBuilder;
import mody.weather.rain.cloud.radar.live.util.AdHelper;
import mody.weather.rain.cloud.radar.live.util.WeatherUtils;
import mody.weather.rain.cloud.radar.live.weather.AppConfig;
import mody.weather.rain.cloud.radar.live.weather.listener.OnItemActionListener;

public class SearchLocationActivity extends BaseActivity
        implements OnItemActionListener {
    private View container;
    private TextView recentLabel;
    private ListView resultList;
    private SearchResultAdapter resultAdapter;
    private EditText searchInput;
    private ImageView closeButton;
    /**
     * Receives each non-empty edit; the subscription built in setupQueryPublisher turns these into
     * local searches.
     */
    private PublishSubject<String> queryPublisher;
    private ArrayList<Address> results = new ArrayList<>();
    /**
     * Latest raw text, untrimmed; used to drop results for text the user has since changed.
     */
    private String currentQuery = "";
    /**
     * Set when a server request is sent and cleared by the timeout or by showLocalResults. While
     * it equals the typed text, local searches are skipped.
     */
    private String pendingServerQuery = "";
    /**
     * Maintained by onLayoutChanged; the close button uses it to decide between hiding the
     * keyboard and going back.
     */
    private boolean keyboardVisible = false;
    private LinearLayout bottomBanner;
    /**
     * True from sending a request until either the timeout or the saved reply arrives. Whichever
     * comes first clears it, so the other then does nothing.
     */
    private boolean awaitingServerResult = false;
    private ImageView darkBackground;
    private View progressBar;
    private Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_search_location);
        setupViews();
        // Focus and the keyboard are requested 250 ms after the views are set up.
        new Handler().postDelayed(() -> focusSearchInput(), 250);
    }

    private void focusSearchInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            UtilsLib.showKeyboard(this, this.searchInput);
        }
    }

    private void setupViews() {
        container = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        closeButton = findViewById(R.id.iv_close);
        recentLabel = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        resultList = findViewById(R.id.lv_search_location);
        bottomBanner = findViewById(R.id.ll_banner_bottom);
        darkBackground = findViewById(R.id.iv_dark_background);

        recentLabel.setVisibility(View.GONE);

        setupQueryPublisher();
        setupKeyboardListener();

        closeButton.setOnClickListener((view) -> onCloseClicked(view));
        recentLabel.setOnClickListener((view) -> onRecentClicked(view));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Updated on every change before any search, so late callbacks compare against the
                // newest text.
                currentQuery = searchInput.getText().toString();
                // Clearing the text empties the results at once instead of waiting for the
                // debounce; non-empty text is emitted to the publisher.
                if (searchInput.getText().toString().isEmpty()) {
                    recentLabel.setVisibility(View.GONE);
                    results.clear();
                    refreshResults();
                } else {
                    queryPublisher.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchInput.setOnEditorActionListener((textview, actionId, keyEvent) ->
                onEditorAction(textview, actionId, keyEvent));

        showBanner();
        updateDarkBackground();
    }

    private void onCloseClicked(View view) {
        // Close works in three steps: clear the text, then hide the keyboard, then go back.
        if (searchInput.getText().toString().isEmpty()) {
            if (keyboardVisible) {
                UtilsLib.hideKeyboard(getActivityContext(), searchInput);
            } else {
                onBackPressed();
            }
        } else {
            searchInput.setText("");
        }
    }

    private void onRecentClicked(View view) {
        recentLabel.setVisibility(View.GONE);
        UtilsLib.hideKeyboard(getActivityContext(), searchInput);
        // Tapping the recent label bypasses local results and asks the server for the trimmed
        // text.
        searchOnServer(searchInput.getText().toString().trim());
    }

    private boolean onEditorAction(TextView textview, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is handled and consumed; other actions fall through to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            recentLabel.setVisibility(View.GONE);
            UtilsLib.hideKeyboard(getActivityContext(), searchInput);
            searchOnServer(searchInput.getText().toString().trim());
            return true;
        }
        return false;
    }

    public void updateDarkBackground() {
        if (!SharedPreference.getBoolean(getActivityContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            darkBackground.setVisibility(View.GONE);
        } else {
            darkBackground.setVisibility(View.VISIBLE);
        }
    }

    public void showBanner() {
        if (FeatureFlags.ADS_ENABLED) {
            DebugLog.loge("");
            AdHelper.attachAdView(bottomBanner, AppConfig.bannerAd);
        }
    }

    @SuppressLint("CheckResult")
    private void setupQueryPublisher() {
        queryPublisher = PublishSubject.create();
        // Each new text restarts a 400 ms window, and only text left unchanged that long reaches
        // onQueryChanged on the main thread. Typing "Par" quickly and pausing searches "Par"
        // alone, not "P" or "Pa".
        queryPublisher.debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> onQueryChanged(query));
    }

    private void onQueryChanged(String query) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        performLocalSearch(query);
    }

    private void setupKeyboardListener() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutChanged());
    }

    private void onLayoutChanged() {
        // A large gap between root and container height means the soft keyboard is shown.
        int heightDiff = container.getRootView().getHeight() - container.getHeight();
        // A difference above 200 pixels counts as the keyboard being shown, and the banner is
        // hidden while it is.
        if (heightDiff > 200) {
            keyboardVisible = true;
            bottomBanner.setVisibility(View.GONE);
        } else {
            keyboardVisible = false;
            // The banner returns 250 ms after the keyboard goes away, and only if the keyboard has
            // not come back in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!keyboardVisible)
                        bottomBanner.setVisibility(View.VISIBLE);
                }
            }, 250);
        }
    }

    public void refreshResults() {
        // A new adapter is built over the same results list on every refresh.
        resultAdapter = new SearchResultAdapter(this, results, this);
        resultList.setAdapter(resultAdapter);
        resultAdapter.notifyDataSetChanged();
        resultList.setVisibility(View.VISIBLE);

    }

    private void performLocalSearch(String query) {
        // No local search runs while a server request for the same text is pending; the server
        // path shows results itself through showLocalResults.
        if (pendingServerQuery.equals(query))
            return;
        DebugLog.loge("searchLocal");
        // The original query is captured so that an empty local result can fall back to the server
        // with it.
        ApplicationModules.getInstants().searchLocal(this, query,
                (searchQuery, list) -> onLocalResults(query, searchQuery, list));
    }

    private void onLocalResults(String query, String searchQuery, List list) {
        // Results for text the user has since changed are dropped. The timeout searches the trimmed
        // text, so both sides are compared trimmed.
        if (!currentQuery.trim().equals(searchQuery.trim())) {
            return;
        }
        try {
            results.clear();
            // At most 50 local matches are shown. For example, 120 matches keep the first 50,
            // copied out of the subList view.
            if (list.size() >= 50) {
                results.addAll(new ArrayList<>(list.subList(0, 50)));
            } else {
                results.addAll(list);
            }
            refreshResults();
            // No local match sends the debounced text to the server. When there are matches, the
            // recent label is shown so the user can still ask the server.
            if (results.isEmpty()) {
                recentLabel.setVisibility(View.GONE);
                searchOnServer(query);
            } else {
                recentLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }
    }

    private void searchOnServer(String query) {
        // An empty query has no answer to wait for.
        if (query.isEmpty()) {
            UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
            return;
        }
        if (!UtilsLib.isNetworkConnect(this)) {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
            return;
        }

        // pendingServerQuery and awaitingServerResult are set before sending, so debounced local
        // searches and the timeout see the request as in flight.
        pendingServerQuery = query;
        progressBar.setVisibility(View.VISIBLE);
        awaitingServerResult = true;
        DebugLog.loge("searchOnServer");

        RequestSender sender = new RequestSender();
        String url = UrlBuilder.geocodeAddressUrl(query);
        // The query is passed along with the request and comes back in onSuccess, which saves the
        // reply under it.
        sender.sendTaggedRequest(url, "SEARCH_ADDRESS",
                true, this, RequestType.LOCATION_REQUEST, query);
        // Each send restarts the 10-second window, so a second search shortly after the first gets
        // its own full wait.
        restartTimeout();
    }

    public void restartTimeout() {
        if (handler == null) {
            handler = new Handler();
        }
        // Removing before posting keeps at most one timeout queued. For example, two sends 3 s
        // apart leave a single timeout firing 10 s after the second.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the reply was already handled. Otherwise it stops the spinner and
            // falls back to a local search of the trimmed current text.
            if (awaitingServerResult) {
                awaitingServerResult = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                // Cleared first, or the local search for the same text would be skipped.
                pendingServerQuery = "";
                performLocalSearch(searchInput.getText().toString().trim());
            }
        }
    };

    @SuppressLint("CheckResult")
    private void saveServerResults(String query, ResultSearch resultSearch) {
        // A missing query or result list saves nothing, and the spinner is left for the timeout to
        // clear.
        if (query == null || query.isEmpty()
                || resultSearch == null || resultSearch.getResults() == null) {
            return;
        }

        SearchAddress searchAddress = new SearchAddress();
        searchAddress.key = WeatherUtils.toSearchKey(query);
        List<SearchAddressEntity> entities = new ArrayList<>();

        // A result whose conversion throws, for example one without geometry, is skipped while the
        // rest are kept.
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address address = resultSearch.getResults().get(i);
                SearchAddressEntity addressEntity = new SearchAddressEntity();
                addressEntity.address_name = address.getFormatted_address();
                addressEntity.country_name = "";
                addressEntity.latitude = address.getGeometry().getLocation().getLat();
                addressEntity.longitude = address.getGeometry().getLocation().getLng();
                entities.add(addressEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        searchAddress.results = entities;
        // Saved off the main thread; onAddressSaved runs on the main thread afterwards.
        ApplicationModules.getInstants().saveAddressSearched(this, searchAddress)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((object) -> onAddressSaved(query, object));
    }

    private void onAddressSaved(String query, Object object) throws Exception {
        // Saved results are shown only if the text is unchanged and the timeout has not already
        // fired. Either way they stay stored for later local searches. A typed search sends the
        // trimmed text, so both sides are compared trimmed.
        if (!query.trim().equals(currentQuery.trim()) || !awaitingServerResult) {
            return;
        }
        // Cleared here so a later timeout does nothing.
        awaitingServerResult = false;
        // Results are read back through the local store, so what is shown matches what later local
        // searches return.
        ApplicationModules.getInstants().searchLocal(this, query,
                (searchQuery, list) -> showLocalResults(searchQuery, list));
    }

    private void showLocalResults(String searchQuery, List list) {
        // The spinner and pending query are always cleared. The results are replaced only if the
        // text still matches, and an empty match shows a "no result" toast.
        progressBar.setVisibility(View.GONE);
        recentLabel.setVisibility(View.GONE);
        pendingServerQuery = "";
        if (searchInput.getText().toString().trim().equals(searchQuery.trim())) {
            try {
                results.clear();
                results.addAll(list);
                refreshResults();
            } catch (Exception e) {
                DebugLog.loge(e);
            }
            if (results.isEmpty()) {
                UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the queued timeout so it cannot run after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        super.onDestroy();
    }

    @Override
    public synchronized void finishActivity() {
        closeSearch();
    }

    private void closeSearch() {
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, String response, String query) {
        super.onSuccess(requestType, response, query);
        DebugLog.logd("searchText: " + query);
        // Only location replies are handled. A reply that fails to parse saves nothing, so
        // awaitingServerResult stays true until the timeout falls back to local search.
        if (requestType.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch returnResults = parseResults(response);
            if (returnResults != null) {
                saveServerResults(query, returnResults);
            }
        }
    }

    /**
     * The reply is parsed first into a JsonObject and then into ResultSearch. Any exception,
     * including malformed JSON, returns null.
     */
    private ResultSearch parseResults(String response) {
        try {
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            TypeToken<ResultSearch> resultsTypeToken = new TypeToken<ResultSearch>() {
            };
            return gson.fromJson(jsonObject, resultsTypeToken.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onItemAction(View view, int index, boolean longClick) {
        switch (view.getId()) {
            case R.id.ll_item_search: {
                ArrayList<Address> addresses = Preference.getAddressList(this);
                boolean alreadySaved = false;
                // A null saved list means nothing has been saved yet, so any pick counts as new.
                if (addresses != null) {
                    for (int i = 0; i < Preference.getAddressList(this).size(); i++) {
                        Address address = Preference.getAddressList(this).get(i);
                        if (results.get(index).getFormatted_address().equalsIgnoreCase
                                (address.getFormatted_address()) & address.getFormatted_address() != null) {
                            alreadySaved = true;
                            break;
                        }
                    }
                }
                if (!alreadySaved) {
                    Preference.saveAddress(this, results.get(index));
                    Intent addAddress = new Intent();
                    setResult(RESULT_OK, addAddress);
                    addAddress.putExtra("KEY_ADD_ADDRESS_SEARCH", results.get(index));
                }
                finish();
            }
            break;
        }
    }
}
