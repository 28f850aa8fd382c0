/*
 * Follows an employee from the home screen to the nearest-outlets screen. A network-provider
 * location is simulated, the list and the map are checked page by page, and a name search narrows
 * the list. Picking the outlet from the list, or from a map marker's info window, starts the visit
 * screen with that outlet. nextStartedOf skips other screens started in between, rowTag lays the
 * RecyclerView out so that its rows exist, and markers walks the map's view tree for views tagged
 * with a Marker.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;
import com.melretia.model.LocationModel;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

public class NearestStoreTest extends ServerTestCase {

    @Test
    public void listsNearbyOutletsOnListAndMapPagesSearchesAndOpensTheVisit() {
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        // The network provider is enabled before the home screen is built, so that the screen can
        // take locations from it.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        // The device's position is already known when the screen opens.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(10.7745);
        here.setLongitude(106.7040);
        here.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(here);
        click(home, R.id.llay_you_are_at);
        Intent opened = nextStartedOf(home, NearestStoreActivity.class);
        ActivityController<NearestStoreActivity> controller = Robolectric.buildActivity(NearestStoreActivity.class, opened).setup();
        NearestStoreActivity stores = controller.get();
        RecyclerView list = stores.findViewById(R.id.recyclerView);

        // First page: the two outlets nearest to the device, nearest first, on the list and the map.
        waitUntil("first page", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Corner Mart", ((LocationModel) rowTag(list, 0)).getLocationName());
        List<View> markers = markers(stores.findViewById(R.id.map));
        assertEquals(2, markers.size());

        // Load more appends the next page.
        click(stores, R.id.txt_loadmore);
        // Load more adds one outlet, 3 in all, and its marker is shown next to the first two
        // rather than replacing them.
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 3);
        waitUntil("markers of both pages", () -> markers(stores.findViewById(R.id.map)).size() == 3);

        // Search by name (the default filter).
        SearchView searchView = stores.findViewById(R.id.searchView);
        // The lower-case query "riverside" finds "Riverside Cafe", so the name search ignores
        // case.
        searchView.setQuery("riverside", true);
        waitUntil("search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Riverside Cafe", ((LocationModel) rowTag(list, 0)).getLocationName());

        // Choosing the outlet on the list opens the visit for it.
        shadowOf(stores).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llay_row_rootview).performClick();
        Intent visit = nextStartedOf(stores, FeedbackActivity.class);
        assertEquals("Riverside Cafe", ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationName());

        // Its marker's info window does the same on the map page.
        View marker = markers(stores.findViewById(R.id.map)).get(0);
        // Clicking the marker opens its info window, added as the last child of the marker's
        // parent; clicking that window starts the visit.
        marker.performClick();
        ViewGroup map = (ViewGroup) marker.getParent();
        map.getChildAt(map.getChildCount() - 1).performClick();
        visit = nextStartedOf(stores, FeedbackActivity.class);
        assertEquals("Riverside Cafe", ((LocationModel) visit.getSerializableExtra("key_locationmodel")).getLocationName());
        // Each choice started exactly one visit, and nothing else is left queued.
        assertNull(nextStarted(stores));

        // After re-creation the screen loads again: the list comes back with the first page's two
        // outlets, and no server-down message is shown.
        RecyclerView restored = controller.recreate().get().findViewById(R.id.recyclerView);
        waitUntil("the outlets after re-creation", () -> restored.getAdapter().getItemCount() == 2);
        assertFalse(latestDialogText().contains(app.getString(R.string.server_down_message)));
    }

    /**
     * Takes started intents one by one through waitForStart and drops every one whose target is
     * not the wanted screen; the loop has no bound of its own, so a matching start must come.
     */
    private Intent nextStartedOf(android.app.Activity activity, Class<?> screen) {
        Intent intent;
        do {
            intent = waitForStart(activity);
        } while (!screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static Object rowTag(RecyclerView list, int position) {
        // A RecyclerView creates no view holders until it is measured and laid out, so it is given
        // an exact 1080x1920 size first; the row's root view then exists and its tag holds the
        // LocationModel.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.llay_row_rootview).getTag();
    }

    /** The marker views the map stand-in shows. */
    private static List<View> markers(View view) {
        // Depth-first: a view tagged with a Marker is collected without looking inside it, and any
        // other group is searched child by child, so the markers come out in view-tree order.
        List<View> found = new ArrayList<>();
        if (view.getTag() instanceof Marker) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(markers(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
