/*
 * Checks the My Cooler screen for two retailers. For one with readings, the test checks the latest
 * record's time, door count, stock and purity, plus a summary of three days. For one without
 * readings, it checks that a dialog refuses the screen. Both helpers read views directly, and
 * contains searches a view tree depth first for a TextView whose text matches exactly.
 */
package com.melretia.fragment.retailer;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.activity.HomeActivity;
import com.melretia.activity.R;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RetailerCoolerStatusTest extends ServerTestCase {

    @Test
    public void myCoolerShowsTheLatestRecordAndTheDailySummary() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        click(home, R.id.rl_my_cooler);
        waitUntil("the cooler status screen", () -> home.findViewById(R.id.llay_status_parentcontainer) != null);
        ViewGroup days = home.findViewById(R.id.llay_status_parentcontainer);
        // The daily summary rows are added after the screen appears; the second of the three shows
        // a door count of 55.
        waitUntil("the daily summary", () -> days.getChildCount() == 3);
        assertEquals("55", ((TextView) days.getChildAt(1).findViewById(R.id.txt_doorcount)).getText().toString());
        // The latest record's time is shown as day, month abbreviation and year separated by bars,
        // followed by a 12-hour time.
        assertEquals("12 | DEC | 2026 10:30AM", text(home, R.id.txt_datetime));
        assertEquals("8", text(home, R.id.txt_door));
        assertEquals("72%", text(home, R.id.txt_stock));
        assertEquals("90%", text(home, R.id.txt_purity));
    }

    @Test
    public void anOutletWithoutReadingsIsRefused() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer2@example.com", "secret4")).setup().get();
        click(home, R.id.rl_my_cooler);
        // Every dialog shown so far is searched, not only the latest, so the check still passes if
        // another dialog opened after the refusal.
        waitUntil("the refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                contains(dialog.getWindow().getDecorView(), "No cooler readings for this outlet yet.")));
    }

    /**
     * A missing id or a view that is not a TextView fails with an exception rather than returning
     * empty text.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Unlike RetailerHomeTest's containsText, this needs the whole text to be equal, so a message
     * with extra words does not match.
     */
    private static boolean contains(android.view.View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
