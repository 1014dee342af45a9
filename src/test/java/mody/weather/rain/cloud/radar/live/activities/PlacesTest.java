/*
 * Exercises the saved-places screen opened from the home title: opening a saved place, the
 * current-place switch, deletion in edit mode, and the search screen with its local and server
 * results. homeWith saves addresses before AppRun.home builds the home, so the home starts with
 * them. open and search move to the next activity through AppRun, and back and pick hand a
 * finishing screen's result to the screen that opened it with receiveResult, since Robolectric
 * does not deliver it. pages reads the home pager adapter's private addresses by reflection to
 * give the page order, which in each case checked here ends with an Advertisement entry.
 */
package mody.weather.rain.cloud.radar.live.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mody.weather.rain.cloud.radar.live.AppRun;
import mody.weather.rain.cloud.radar.live.MainActivity;
import mody.weather.rain.cloud.radar.live.R;
import mody.weather.rain.cloud.radar.live.database.Preference;
import mody.weather.rain.cloud.radar.live.models.Location.Address;
import mody.weather.rain.cloud.radar.live.models.Location.Geometry;
import mody.weather.rain.cloud.radar.live.models.Location.Location;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Test
    public void savedPlacesListATapOpensThatPageAndTheCurrentPlaceFollowsItsSwitch() throws Exception {
        MainActivity home = homeWith("Paris, France", "Tokyo, Japan");
        Activity places = open(home);
        assertEquals("Paris, France\nTokyo, Japan\n", AppRun.texts(places.findViewById(R.id.rv_my_location)));

        // Tapping the second row finishes the places screen, and after its result reaches home the
        // title shows that place.
        row(places, 1).performClick();
        back(home, places);
        assertEquals("Tokyo, Japan", AppRun.text(home.getWindow().getDecorView(), R.id.tvTitle));

        places = open(home);
        // Turning the switch off and leaving with the Back key removes the current place, so the
        // pager starts with the saved places.
        places.findViewById(R.id.tg_current_location).performClick();
        pressBack(places);
        back(home, places);
        assertEquals("[Paris, France, Tokyo, Japan, Advertisement]", pages(home));
        places = open(home);
        // Switching it back on and leaving by the toolbar's navigation button puts the current
        // place back as the first page.
        places.findViewById(R.id.tg_current_location).performClick();
        navigationButton(places).performClick();
        back(home, places);
        assertEquals("[London,United Kingdom, Paris, France, Tokyo, Japan, Advertisement]", pages(home));
    }

    @Test
    public void editModeDeletesTheSelectionARowIconItsPlaceAndLeavingWithNoPlaceIsRefused() throws Exception {
        MainActivity home = homeWith("Paris, France", "Tokyo, Japan", "Berlin, Germany");
        Activity places = open(home);
        places.findViewById(R.id.iv_edit_location).performClick();
        // In edit mode these taps select the first and last rows, Paris and Berlin, and the
        // confirmed delete leaves only Tokyo.
        row(places, 0).performClick();
        row(places, 2).performClick();
        places.findViewById(R.id.iv_delete_location).performClick();
        confirm();
        assertEquals("Tokyo, Japan\n", AppRun.texts(places.findViewById(R.id.rv_my_location)));

        places.findViewById(R.id.iv_delete_location).performClick();
        // The row's own ivDelete icon removes that place after the same confirmation, emptying the
        // stored list.
        row(places, 0).findViewById(R.id.ivDelete).performClick();
        confirm();
        assertEquals(0, Preference.getAddressList(places).size());
        assertEquals("", AppRun.texts(places.findViewById(R.id.rv_my_location)));

        // With no saved place, turning the current place off and leaving is refused: the screen
        // stays open and shows the txt_detele_back toast.
        places.findViewById(R.id.tg_current_location).performClick();
        pressBack(places);
        navigationButton(places).performClick();
        assertFalse(places.isFinishing());
        assertEquals(places.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsKnownPlacesAsksTheServerAndSavesThePickedPlaceOnce() throws Exception {
        MainActivity home = homeWith();
        Activity places = open(home);
        // Typing alone already lists Manila, with the recent-searches label shown.
        Activity search = search(places, "Man");
        assertEquals("Manila, Philippines\n", results(search));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        // A tap whose handling takes the focus from the field leaves nothing to hide the keyboard for
        EditText field = search.findViewById(R.id.et_search_location);
        View list = search.findViewById(R.id.lv_search_location);
        // Robolectric's activity reports the focus that the test gives it
        shadowOf(search).setCurrentFocus(field);
        // Returning false lets the list go on handling the touch after focus has been taken away.
        list.setOnTouchListener((view, event) -> {
            field.clearFocus();
            shadowOf(search).setCurrentFocus(null);
            return false;
        });
        tap(search, list);
        // The server's places show for the typed text, a trailing space and all
        field.setText("Man ");
        AppRun.run(600);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The server's answer arrives later, so the test waits until Manchester shows; it is
        // listed before Manila.
        assertTrue(AppRun.until(() -> results(search).contains("Manchester")));
        assertEquals("Manchester, United Kingdom\nManila, Philippines\n", results(search));
        pick(places, search, 0);
        assertEquals("Manchester, United Kingdom\n", AppRun.texts(places.findViewById(R.id.rv_my_location)));

        // Picking the same place found by a capitalised search leaves one stored address, so
        // differing case makes no duplicate.
        pick(places, search(places, "MANCHESTER"), 0);
        assertEquals(1, Preference.getAddressList(places).size());

        Activity nothing = search(places, "Zzyzx");
        // A text with no match gives the lbl_no_result_found toast; after the count is reset, an
        // empty search gives the same toast.
        assertTrue(AppRun.until(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(places.getString(R.string.lbl_no_result_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) nothing.findViewById(R.id.et_search_location)).setText("");
        ((EditText) nothing.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.until(() -> ShadowToast.shownToastCount() > 0));
        assertEquals(places.getString(R.string.lbl_no_result_found), ShadowToast.getTextOfLatestToast());

        navigationButton(places).performClick();
        back(home, places);
        // Leaving by the navigation button brings the current place and the picked place into the
        // pager, in that order.
        assertEquals("[London,United Kingdom, Manchester, United Kingdom, Advertisement]", pages(home));
    }

    /** Opens the search from the saved places and types the text. */
    private static Activity search(Activity places, String text) {
        places.findViewById(R.id.ll_add_location).performClick();
        Activity search = AppRun.next(places);
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        // The wait ends on either results or a toast, so a search with no match still returns its
        // screen.
        AppRun.until(() -> results(search).length() > 0 || ShadowToast.shownToastCount() > 0);
        return search;
    }

    /** Taps a search result and hands the search screen's result back to the saved places. */
    private static void pick(Activity places, Activity search, int index) {
        ListView list = search.findViewById(R.id.lv_search_location);
        list.getChildAt(index).findViewById(R.id.ll_item_search).performClick();
        assertTrue(search.isFinishing());
        // The search screen's result code and intent are handed to places, which then shows the
        // picked place.
        shadowOf(places).receiveResult(new Intent(places, SearchLocationActivity.class),
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        AppRun.run(300);
    }

    /** A finger down and up on the middle of the view. */
    private static void tap(Activity screen, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre is the on-screen position plus half the size, for example a view at (0,100)
        // sized 200 by 50 gives x=100 and y=125.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String results(Activity search) {
        return AppRun.texts(search.findViewById(R.id.lv_search_location));
    }

    private static void confirm() {
        AppRun.run(100);
        // Presses the positive button of the latest alert dialog, with AppRun.run before and after
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.run(300);
    }

    private static MainActivity homeWith(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            Address address = new Address();
            address.setFormatted_address(names[i]);
            // Place i gets coordinates (10 + i, 20 + i), so the first is (10,20) and the second
            // (11,21).
            address.setGeometry(new Geometry(new Location(10 + i, 20 + i)));
            Preference.saveAddress(RuntimeEnvironment.getApplication(), address);
        }
        return AppRun.home();
    }

    /** The title tap opens the saved places screen. */
    private static Activity open(MainActivity home) {
        AppRun.run(1100);
        home.findViewById(R.id.llTitleToolbar).performClick();
        Activity places = AppRun.next(home);
        AppRun.run(100);
        return places;
    }

    /** Hands the finished screen's result back to the home screen as Android does. */
    private static void back(MainActivity home, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(new Intent(home, screen.getClass()),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppRun.run(300);
    }

    /** The Back key, pressed and released. */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static View navigationButton(Activity screen) {
        ViewGroup toolbar = screen.findViewById(R.id.toolbar_edit);
        for (int i = 0; ; i++) {
            // Returns the first ImageButton child of toolbar_edit, which the tests press as the
            // navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
    }

    private static View row(Activity places, int index) {
        AppRun.run(100);
        RecyclerView list = places.findViewById(R.id.rv_my_location);
        // Returns the row's ll_my_location view, where row taps are made and the delete icon is
        // looked up.
        return list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ll_my_location);
    }

    /** The places of the home pager's pages. */
    private static String pages(MainActivity home) {
        List<String> names = new ArrayList<>();
        // The adapter keeps its places in a private field named addresses, read here by reflection
        // in page order.
        List<Address> addresses = ReflectionHelpers.getField(((ViewPager) home.findViewById(R.id.pager)).getAdapter(), "addresses");
        for (Address address : addresses) names.add(address.getFormatted_address());
        return names.toString();
    }
}
