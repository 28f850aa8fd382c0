/*
 * Builds and recycles the rows of the cart list and lets the user remove an entry from the cart.
 * getView inflates or reuses a row, fills it from a Product, loads the thumbnail with Glide and
 * wires the remove button. A tap on that button opens a confirmation dialog, and only a positive
 * answer reaches RemoveItem. The cart is stored as a Gson-serialised AddToCartModel string in
 * GlobalSettings. RemoveItem reads that string, edits it, writes it back and then calls
 * OnUpdateCartList so the owner can refresh the list.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.support.bugfender.MyBugfender;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.config.GlobalSettings;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.MyAlertDialog;
import com.google.gson.Gson;

import java.util.List;

public class RetailersAddToCartRowView {

    private static final String TAG = RetailersAddToCartRowView.class.getName();

    private Context context;
    /**
     * Called after a removal has rewritten the stored cart; when it is null, the removal still
     * happens but nobody is told.
     */
    private OnUpdateCartList onUpdateCartList;

    /**
     * Implemented by the owner of the list; updateCart runs only after the cart JSON in
     * GlobalSettings has been rewritten.
     */
    public interface OnUpdateCartList {
        void updateCart();
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups; it is stored
     * as the row's plain tag.
     */
    class AddToCartViewHolder {

        TextView txtAddToCartProductName;
        TextView txtAddToCartProductCategory;
        TextView txtAddToCartProductPrice;
        ImageView imgAddToCartProductImageView;
        ImageView btnAddToCartRemove;
        TextView txtAddToCartQuantity;
        LinearLayout productRowLayout;

        public AddToCartViewHolder(View row) {
            txtAddToCartProductName = (TextView) row.findViewById(R.id.txtAddToCartProductName);
            txtAddToCartProductCategory = (TextView) row.findViewById(R.id.txtAddToCartProductCategory);
            txtAddToCartProductPrice = (TextView) row.findViewById(R.id.txtAddToCartProductPrice);
            txtAddToCartQuantity = (TextView) row.findViewById(R.id.txtAddToCartQuantity);
            imgAddToCartProductImageView = (ImageView) row.findViewById(R.id.imgAddToCartProductImageView);
            btnAddToCartRemove = (ImageView) row.findViewById(R.id.btnAddToCartRemove);
            productRowLayout = (LinearLayout) row.findViewById(R.id.productRowLayout);
        }
    }

    public RetailersAddToCartRowView(Context context, OnUpdateCartList onUpdateCartList) {

        this.context = context;

        this.onUpdateCartList = onUpdateCartList;

        // Prepares GlobalSettings with this context before any cart read or write made by the row
        // actions.
        GlobalSettings.createSharedPref(context);
    }

    /**
     * A non-null row is reused on the assumption that its tag is an AddToCartViewHolder, so
     * recycled rows must come from this method. With a null product, the row is returned still
     * showing whatever it last displayed.
     */
    public synchronized View getView(final LayoutInflater inflator, View row, final ViewGroup parent, final Product product, int listBackgroundColor) {

        AddToCartViewHolder holder = null;
        if (row == null) {
            row = inflator.inflate(R.layout.row_retailers_add_to_cart_item, parent, false);
            holder = new AddToCartViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (AddToCartViewHolder) row.getTag();
        }

        if (product != null) {

            row.setBackgroundColor(listBackgroundColor);
            holder.productRowLayout.setTag(product);

            // Gives a per-unit breakdown, e.g. category "Soap", quantity 3 and price 20 read "Soap
            // 3 x " followed by the rupee symbol and 20.
            holder.txtAddToCartProductCategory.setText(product.getProductCategory() +
                    " " + product.getQuantity() + " x " +
                    context.getResources().getString(R.string.rupee_symbol) + product.getPrice());
            holder.txtAddToCartProductName.setText(product.getProductName());
            // The multiplication binds before string concatenation, so this shows the line total:
            // price 20 and quantity 3 display the symbol followed by 60.
            holder.txtAddToCartProductPrice.setText(context.getResources().getString(R.string.rupee_symbol) + product.getPrice() * product.getQuantity());
            holder.txtAddToCartQuantity.setText(String.valueOf(product.getQuantity()));

            setProductThumbnailUrl(holder.imgAddToCartProductImageView, product);

            // The listener is replaced on every bind, so a recycled row always removes the product
            // it currently shows, captured through the final parameter.
            holder.btnAddToCartRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wantToRemove(product);
                }
            });


        }
        return row;
    }

    /**
     * With a URL, Glide loads it and falls back to the default icon on error. With no URL, the
     * default icon is loaded explicitly so a recycled row does not keep the previous product's
     * image. Exceptions are printed, not rethrown.
     */
    private void setProductThumbnailUrl(ImageView imageView, Product product) {
        if (product != null) {
            if (!TextUtils.isEmpty(product.getThumbnailUrl())) {
                try {
                    Glide.with(context).load(product.getThumbnailUrl()).error(R.drawable.ic_retailers_product_default_icon).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Glide.with(context).load(R.drawable.ic_retailers_product_default_icon).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entries are matched by product id, not by object, because the deserialised list holds new
     * objects. If the stored string is empty, or the model or list parses to null, nothing is
     * written and no callback fires. If no id matches, the unchanged cart is saved again and the
     * callback still runs.
     */
    private void RemoveItem(Product product) {
        GlobalSettings.createSharedPref(context);
        String response = GlobalSettings.getCartResponse();

        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            AddToCartModel addToCartModel = gson.fromJson(response, AddToCartModel.class);

            if (addToCartModel != null) {
                List<Product> cartList = addToCartModel.getCartList();
                if (cartList != null) {
                    for (int i = 0; i < cartList.size(); i++) {
                        if (product.getProductId() == cartList.get(i).getProductId()) {
                            MyBugfender.Log.d(TAG, "Cart: Remove ProductId => " + product.getProductId());
                            cartList.remove(i);
                            // Stopping at the first match removes at most one entry and avoids
                            // walking a list whose indices just shifted.
                            break;
                        }
                    }

                    addToCartModel.setCartList(cartList);
                    String json = gson.toJson(addToCartModel);

                    if (!TextUtils.isEmpty(json)) {
                        GlobalSettings.setCartResponse(json);
                        MyBugfender.Log.d(TAG, "onClick: delete cart json : " + json);
                    }

                    if (onUpdateCartList != null) {
                        onUpdateCartList.updateCart();
                    }
                }
            }
        }
    }

    /**
     * Removal happens only in the positive-click branch; the back and negative handlers are left
     * empty, so dismissing the dialog leaves the cart untouched.
     */
    private void wantToRemove(Product product) {

        MyAlertDialog f_myAlertDialog = new MyAlertDialog(context);
        f_myAlertDialog.setMyAlertDialog(0, null, context.getString(R.string.do_you_want_to_remove_from_cart), true, context.getString(R.string.alert_REMOVE), true, context.getString(R.string.alert_CANCEL), false, null, new MyAlertDialog.OnAlertActivityListener() {
            @Override
            public void onPositiveClick(boolean isCheckboxCheck, Object data) {
                RemoveItem(product);
            }

            @Override
            public void onBackPressedAlert(boolean isCheckBoxChecked, Object data) {

            }

            @Override
            public void onNegativeClick(Object data) {

            }
        });
        f_myAlertDialog.show();
    }
}
