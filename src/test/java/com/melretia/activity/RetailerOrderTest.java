/*
 * Drives a retailer's ordering flow from start to finish through Robolectric activities: sign in,
 * open the order page from the navigation menu, fill the cart, remove one line, place the order,
 * then check the empty cart and the previous-orders tab. Activities the app starts are not
 * launched for the test, so each next screen is built by hand from the intent that nextStarted
 * returns for the current activity. Helpers drive a row's quantity dialog, read a TextView by id,
 * and flatten a dialog's view tree into text, so a message can be found without knowing its
 * layout.
 */
package com.melretia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melretia.testsupport.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RetailerOrderTest extends ServerTestCase {

    @Test
    public void retailerOrdersProductsAndSeesTheOrderAmongPreviousOrders() {
        // signIn supplies the intent that home is started with, here for the retailer account;
        // setup runs the activity through creation and resume before the menu is used.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn("retailer@example.com", "secret2")).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_retailer_order, 0);
        // The product container only exists once the order page is shown, so the condition checks
        // it for null before counting its three rows.
        waitUntil("the products", () -> home.findViewById(R.id.allProductContainer) != null
                && ((LinearLayout) home.findViewById(R.id.allProductContainer)).getChildCount() == 3);
        LinearLayout products = home.findViewById(R.id.allProductContainer);

        // Cola (30) x2 and water (20) x1 into the cart
        addToCart(products.getChildAt(0), "2");
        // Row 1 is left out of the cart. The expected cart is 2 + 1 = 3 items at 2 × 30 + 1 × 20 =
        // 80.
        addToCart(products.getChildAt(2), "1");
        // Pressing the dialog's add-to-cart button is what starts the cart, which is then picked
        // up as home's next started intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAddToCart).performClick();
        RetailerAddToCartActivity cart = Robolectric.buildActivity(RetailerAddToCartActivity.class, nextStarted(home)).setup().get();
        assertEquals("3", text(cart, R.id.txtCartItemsCount));
        assertEquals("₹80", text(cart, R.id.txtCartItemsTotalPrice));

        // removing the water changes the cart's quantities and amount
        ((ViewGroup) cart.findViewById(R.id.addToCartContainer)).getChildAt(1).findViewById(R.id.btnAddToCartRemove).performClick();
        // The removal asks for confirmation before it takes effect, so the cart is only read after
        // pressOk.
        pressOk();
        // Removing the water leaves 3 − 1 = 2 items and 80 − 20 = 60.
        assertEquals("2", text(cart, R.id.txtCartItemsCount));
        assertEquals("₹60", text(cart, R.id.txtCartItemsTotalPrice));

        cart.findViewById(R.id.btnPlaceOrder).performClick();
        // Two orders in the store means one was there before and the placed order was added. The
        // condition also waits for an AlertDialog to be showing, so the pressOk below targets the
        // reply and not an older dialog.
        waitUntil("the order reply", () -> server.store.list("orders").size() == 2
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Index 1 is the order just placed, counting on the store listing orders in the order they
        // were added.
        JsonObject order = server.store.list("orders").get(1).getAsJsonObject();
        assertEquals(60, order.get("amount").getAsInt());
        pressOk();
        // Confirming the reply closes the cart and reports RESULT_OK.
        assertTrue(cart.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());

        // the cart is now empty: opening it is refused
        home.findViewById(R.id.llayaddtocart).performClick();
        // Clicking home's cart link starts a fresh cart activity. With the cart emptied by the
        // order, it hides the place-order button and shows the not-available message.
        RetailerAddToCartActivity emptyCart = Robolectric.buildActivity(RetailerAddToCartActivity.class, nextStarted(home)).setup().get();
        assertEquals(View.GONE, emptyCart.findViewById(R.id.btnPlaceOrder).getVisibility());
        // dialogText searches every text in the dialog's view tree, so this check holds whichever
        // view the message sits in.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(emptyCart.getString(R.string.retailers_cart_product_not_available)));

        // previous orders, newest first, and the new order's lines
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).select();
        LinearLayout orders = home.findViewById(R.id.layoutNotPendingOrder);
        waitUntil("the previous orders", () -> orders.getChildCount() == 2);
        String number = order.get("orderNumber").getAsString();
        // Row 0 carrying the new order's number is what shows that the newest order comes first.
        assertEquals("Order No: " + number, ((TextView) orders.getChildAt(0).findViewById(R.id.txtOrderNumber)).getText().toString());
        orders.getChildAt(0).findViewById(R.id.orderRow).performClick();
        // Clicking a row starts that order's detail activity, built from home's next started
        // intent.
        PreviousOrderDetailActivity details = Robolectric.buildActivity(PreviousOrderDetailActivity.class, nextStarted(home)).setup().get();
        LinearLayout lines = details.findViewById(R.id.previousOrderDetailsLayout);
        // The order has one line because the water was removed before ordering. Its total matches
        // the stored amount of 60.
        waitUntil("the order's lines", () -> lines.getChildCount() == 1);
        assertEquals("Cola 330ml can", ((TextView) lines.getChildAt(0).findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("₹60", text(details, R.id.txtPreviousOrderDetailItemsTotalPrice));
    }

    /** Presses the latest alert's positive button (the press is delivered through the main looper). */
    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the click's effect stays queued on the main looper, and the assertions
        // that follow would still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The steps run in a fixed order: the quantity dialog is opened, filled and submitted before
     * the row's add button is pressed.
     */
    private static void addToCart(View row, String quantity) {
        row.findViewById(R.id.txt_Quantity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_quantity)).setText(quantity);
        dialog.findViewById(R.id.txt_submit).performClick();
        row.findViewById(R.id.btnAddToCart).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder all = new StringBuilder();
        // Starting from the window's decor view covers the title, the message and the buttons
        // alike.
        collect(dialog.getWindow().getDecorView(), all);
        return all.toString();
    }

    /**
     * Walks the tree depth first. A TextView adds its text followed by a newline, a group recurses
     * into its children in layout order, and any other view adds nothing.
     */
    private static void collect(View view, StringBuilder all) {
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
