/*
 * Signs in as an employee, adds the earnings-points fragment to the home activity's container,
 * waits for its three rows and checks fields of the first two rows; row 0 must hold the newest
 * record.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentEarningsPointsTest extends ServerTestCase {

    @Test
    public void pointsListShowsTheUsersRecordsNewestFirst() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        // FragmentProfile creates this page but never adds it; shown here in the home's container as its pages are.
        home.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, FragmentEarningsPoints.newInstance(null), "FragmentEarningsPoints").commitNow();
        waitUntil("the points", () -> ((ViewGroup) home.findViewById(R.id.llay_earningspoints_container)).getChildCount() == 3);
        ViewGroup rows = home.findViewById(R.id.llay_earningspoints_container);
        assertEquals("10", text(rows.getChildAt(0), R.id.txt_points));
        assertEquals("Corner Mart", text(rows.getChildAt(0), R.id.txt_locationName));
        assertEquals("Outlet visit", text(rows.getChildAt(1), R.id.txt_reason));
        // The creation time is shown as month, day, year and 12-hour time with AM or PM.
        assertEquals("Apr 20, 2024 03:45 PM", text(rows.getChildAt(1), R.id.txt_formatedCreatedOn));
    }
}
