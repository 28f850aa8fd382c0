/*
 * Exercises the retailer's promotion manager against promotions 501 and 502 held in the server's
 * store. The long test toggles activation on the list and changes a title. It then uses the detail
 * screen's toggle and finally empties the store to see an empty list. The short test opens the
 * detail of a promotion that was never activated. The asserts read both the screens and the
 * promotions' JSON objects, which the screens' requests change. row builds the ListView's rows
 * before reading one, label reads a row's activation button text, and confirmWholeDay answers the
 * hour dialog with the whole-day box.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PromotionsTest extends ServerTestCase {

    @Test
    public void retailerManagesTheOutletsPromotions() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_Promotion_manager, 0);
        PromotionsActivity promotions = Robolectric.buildActivity(PromotionsActivity.class, nextStarted(home)).setup().get();
        ListView list = promotions.findViewById(R.id.lv_promotion);
        // the outlet's two promotions (sent with the outlet id saved at login): 501 active, 502 not
        waitUntil("the promotions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The later asserts read these objects to see what the server recorded for each promotion.
        JsonObject active = promotion("501");
        JsonObject other = promotion("502");

        // the server refuses a second active promotion
        row(list, 1, R.id.tv_active_deActive).performClick();
        confirmWholeDay();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_msg)).getText().toString().startsWith("Only one promotion"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok_alert).performClick();
        assertFalse(other.get("isActive").getAsBoolean());

        // deactivate 501, then activate 502 from 9 to 17 with the hour dialog
        row(list, 0, R.id.tv_active_deActive).performClick();
        waitUntil("the reload", () -> !active.get("isActive").getAsBoolean() && "Activate".equals(label(list, 0)));
        row(list, 1, R.id.tv_active_deActive).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((Spinner) hours.findViewById(R.id.spinner_startTime)).setSelection(9);
        ((Spinner) hours.findViewById(R.id.spinner_stopTime)).setSelection(17);
        // Idling runs the spinners' selection callbacks before OK reads the chosen hours.
        shadowOf(Looper.getMainLooper()).idle();
        hours.findViewById(R.id.tv_ok_alert).performClick();
        waitUntil("the activation", () -> "Deactivate".equals(label(list, 1)));
        assertEquals(9, other.get("startTime").getAsInt());
        assertEquals(17, other.get("endTime").getAsInt());

        // change a promotion's text
        row(list, 0, R.id.tv_Edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_value)).setText("Cola winter deal");
        edit.findViewById(R.id.btn_ok).performClick();
        // The title change is confirmed by a toast, and then by the stored title.
        waitUntil("the text change", () -> "Promotion text changed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cola winter deal", active.get("title").getAsString());

        // one promotion's detail with its redemption history; deactivate and activate it there
        row(list, 1, R.id.rl_promotion_detail).performClick();
        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, nextStarted(promotions)).setup().get();
        assertEquals(2, ((ListView) detail.findViewById(R.id.lv_promotion_detail)).getAdapter().getCount());
        assertEquals("1", ((TextView) detail.findViewById(R.id.tv_total_redemptions)).getText().toString());
        ToggleButton slide = detail.findViewById(R.id.tb_slide);
        assertTrue(slide.isChecked());
        // Unchecking the toggle deactivates at once. Checking it again opens the hour dialog, and
        // an activation for the whole day is stored with startTime -1.
        slide.setChecked(false);
        waitUntil("the deactivation", () -> "Promotion deactivated".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.get("isActive").getAsBoolean());
        slide.setChecked(true);
        confirmWholeDay();
        waitUntil("the activation", () -> "Promotion activated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(other.get("isActive").getAsBoolean());
        assertEquals(-1, other.get("startTime").getAsInt());

        // an outlet without promotions: back on the list, it is reported empty
        server.store.list("promotions").remove(active);
        server.store.list("promotions").remove(other);
        // Going back from the detail starts a new PromotionsActivity, so that screen is built from
        // the started intent.
        detail.onBackPressed();
        PromotionsActivity empty = Robolectric.buildActivity(PromotionsActivity.class, nextStarted(detail)).setup().get();
        ListView emptyList = empty.findViewById(R.id.lv_promotion);
        waitUntil("the empty list", () -> emptyList.getAdapter() != null);
        assertEquals(0, emptyList.getAdapter().getCount());
        assertEquals("List is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionNeverActivatedOpensItsDetail() {
        // Changed before sign-in so that the list and detail load promotion 502 without an
        // activation time; its detail then shows an empty started-on text.
        promotion("502").addProperty("activeOn", "");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_Promotion_manager, 0);
        PromotionsActivity promotions = Robolectric.buildActivity(PromotionsActivity.class, nextStarted(home)).setup().get();
        ListView list = promotions.findViewById(R.id.lv_promotion);
        waitUntil("the promotions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        row(list, 1, R.id.rl_promotion_detail).performClick();
        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, nextStarted(promotions)).setup().get();
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_started_on)).getText().toString());
        String created = ((TextView) detail.findViewById(R.id.tv_created_on)).getText().toString();
        // Only the ending of the created-on text is checked, and the text itself is the failure
        // message.
        assertTrue(created, created.endsWith(" 15/26"));
    }

    private JsonObject promotion(String id) {
        return server.store.find("promotions", "promotionId", id);
    }

    /** A view of the list's row at that position, the rows laid out as the list shows them. */
    private static View row(ListView list, int position, int id) {
        // populateItems makes the ListView create its row views, so getChildAt finds a row at that
        // position.
        shadowOf(list).populateItems();
        return list.getChildAt(position).findViewById(id);
    }

    private static String label(ListView list, int position) {
        return ((TextView) row(list, position, R.id.tv_active_deActive)).getText().toString();
    }

    private static void confirmWholeDay() {
        Dialog hours = ShadowDialog.getLatestDialog();
        ((CheckBox) hours.findViewById(R.id.rb_hole_day)).setChecked(true);
        hours.findViewById(R.id.tv_ok_alert).performClick();
    }
}
