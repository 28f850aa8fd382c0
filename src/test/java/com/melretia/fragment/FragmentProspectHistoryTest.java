/*
 * Seeds one saved prospect for the employee in the server store, then checks that the history list
 * shows it with a formatted time and that tapping the row opens a detail screen showing its fields
 * and answer.
 */
package com.melretia.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonParser;
import com.melretia.activity.HomeActivity;
import com.melretia.activity.ProspectHistoryDetailActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

public class FragmentProspectHistoryTest extends ServerTestCase {

    @Test
    public void historyListsSavedProspectsAndShowsOne() {
        // The record is added before the home is built, so the first history load already includes
        // it. The compact time 20240502143000000 is shown below as "May 02 2024 02:30PM", with
        // hour 14 turned into 02 PM.
        server.store.list("prospects").add(JsonParser.parseString("{\"prospectId\": 900, \"email\": \"employee@example.com\","
                + " \"outletName\": \"Sunrise Kiosk\", \"contactName\": \"Lan Tran\", \"contactNumber\": \"0901234567\","
                + " \"contactAddress\": \"5 Ton Duc Thang\", \"note\": \"Call after 5\", \"prospectDateTime\": \"20240502143000000\","
                + " \"prospectImage\": [], \"prospectDetail\": [{\"question\": \"How big is the outlet?\", \"response\": \"Large\"}]}"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("employee@example.com", "secret1")).setup().get();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_employee_prospect_history));
        // The list fills asynchronously; exactly one row means only the seeded prospect was
        // listed.
        waitUntil("the prospect list", () -> home.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildCount() == 1);
        View row = ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Lan Tran", text(row, R.id.tvContactName));
        assertEquals("May 02 2024 02:30PM", text(row, R.id.tvProspectTime));

        row.findViewById(R.id.llProspectHistoryItem).performClick();
        // Tapping the row starts the detail activity; that intent, with whatever it carries, is
        // used to build the detail screen.
        Intent open = waitForStart(home);
        ProspectHistoryDetailActivity detail = Robolectric.buildActivity(ProspectHistoryDetailActivity.class, open).setup().get();
        assertEquals("Sunrise Kiosk", text(detail.getWindow().getDecorView(), R.id.edtOutLetName));
        ViewGroup answers = detail.findViewById(R.id.llAdditionalInfo);
        // The answer rows are filled after the detail screen opens, so the count is polled before
        // reading the single answer.
        waitUntil("the prospect detail", () -> answers.getChildCount() == 1);
        assertEquals("Large", text(answers.getChildAt(0), R.id.tvAnswer));
    }
}
