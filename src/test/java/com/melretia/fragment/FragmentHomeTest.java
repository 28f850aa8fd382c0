/*
 * Checks two fragments shown in the home's container. The first replaces the container's content
 * with FragmentHome, waits for three nearby outlets in any order, then uses the search panel with
 * the outlet-code filter to narrow the list to one outlet. The second calls HomeActivity's private
 * setPromotionRetailerFragment through reflection and checks that the promotion page has its list
 * view.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.fragment.retailer.FragmentRetailerPromotion;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/** The older home and the retailer's promotion page, shown in the home's container as its setters show fragments. */
public class FragmentHomeTest extends ServerTestCase {

    @Test
    public void olderHomeListsNearbyOutletsAndSearchesTheServer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        home.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentHome.newInstance(null), "FragmentHome").commitNow();
        View page = home.getSupportFragmentManager().findFragmentByTag("FragmentHome").getView();
        ViewGroup outlets = page.findViewById(R.id.llay_nearest_outlets_container);
        waitUntil("the nearby outlets", () -> outlets.getChildCount() == 3);
        // Names are compared as a set because the order of the nearby outlets is not asserted.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < outlets.getChildCount(); i++) {
            names.add(text(outlets.getChildAt(i), R.id.txt_locationName));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Corner Mart", "Riverside Cafe", "Lotus Grocery")), names);
        // The user name is expected in upper case.
        assertEquals("ERIN FIELD", text(page, R.id.txt_user_name));

        // The clicks follow the order a user would take: the search icon, then the outlet-code
        // filter, then setting the text and pressing search.
        page.findViewById(R.id.img_search).performClick();
        page.findViewById(R.id.txt_searchfilter_outletcode).performClick();
        ((EditText) page.findViewById(R.id.edt_searchfilter_searchtext)).setText("OUT-003");
        page.findViewById(R.id.txt_searchfilter_search).performClick();
        // Search results go into the same container, so the wait checks both the count and the
        // single remaining name.
        waitUntil("the search result", () -> outlets.getChildCount() == 1
                && "Lotus Grocery".equals(text(outlets.getChildAt(0), R.id.txt_locationName)));
    }

    @Test
    public void retailerPromotionPageShowsInTheHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        // getDeclaredMethod finds the private method by its name and its Bundle parameter, and
        // setAccessible must be called before invoke.
        Method show = HomeActivity.class.getDeclaredMethod("setPromotionRetailerFragment", Bundle.class);
        show.setAccessible(true);
        // The cast makes null a single Bundle argument. Without it, null would be taken as an
        // empty argument array and the call would fail.
        show.invoke(home, (Bundle) null);
        // The fragment is looked up by its tag, so the wait ends once the transaction has added
        // it.
        waitUntil("the promotion page", () -> home.getSupportFragmentManager().findFragmentByTag("FragmentRetailerPromotion") != null);
        FragmentRetailerPromotion page = (FragmentRetailerPromotion) home.getSupportFragmentManager().findFragmentByTag("FragmentRetailerPromotion");
        assertNotNull(page.getView().findViewById(R.id.lv_promotion));
    }
}
