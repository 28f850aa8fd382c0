/*
 * Builds and recycles product rows for an ordering list, lets the user choose a quantity, and adds
 * the product to a cart kept as Gson JSON in GlobalSettings. Tapping the quantity text opens a
 * custom dialog with a text field. Its picker area opens a second, single-choice dialog listing 0
 * to 999, which writes the choice back into the field. Submit, or the keyboard Done or Search
 * action, validates the field, sets the product's quantity and refreshes the row. The add button
 * then inserts or replaces the product in the stored cart by id and notifies OnProductRowClick;
 * because Product objects are changed in place, the quantity chosen is the one serialised.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.content.DialogInterface;
import android.support.bugfender.MyBugfender;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.config.GlobalSettings;
import com.melretia.modelretailer.order.AddToCartModel;
import com.melretia.modelretailer.order.Product;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.TextViewUtils;
import com.melretia.validator.BlankValidator;
import com.google.gson.Gson;

import java.util.List;

public class RetailersProductRowView implements View.OnClickListener {

    private static final String TAG = RetailersProductRowView.class.getName();

    private Context context;
    /**
     * May be null; every call through it is guarded.
     */
    private OnProductRowClick onProductRowClick;
    private Fragment fragment;
    /**
     * Holds "0" to "999", so each index equals the quantity it shows; showQuantityDialog relies on
     * this to turn a checked position straight into a quantity.
     */
    private String[] quantityList = null;
    private BlankValidator blankValidator = null;
    /**
     * The checked position of the single-choice dialog, shared between its item listener and its
     * OK listener; it is -1 until the first dialog opens and then keeps the last value set.
     */
    private int alertitem_quantity_position = -1;

    /**
     * onProductRowClicked is for row taps. onProductAdded fires after a cart save with a quantity
     * above zero. onProductRowAddToCartClicked fires after every press of the add button, whether
     * or not anything was saved.
     */
    public interface OnProductRowClick {
        void onProductRowClicked(Product product);

        void onProductRowAddToCartClicked(Product product);

        void onProductAdded(Product product);
    }

    /**
     * Cached child views of a product row, kept as the row's plain tag.
     */
    private class OrderViewHolder {
        private TextView txtProductCategory;
        private TextView txtProductName;
        private TextView txtProductPrice;
        private TextView txt_Quantity;
        private ImageView imgProductImageView;
        private ImageView btnAddToCart;
        private LinearLayout productRowLayout;
        private int position = -1;


        public OrderViewHolder(View row) {
            txtProductCategory = (TextView) row.findViewById(R.id.txtProductCategory);
            txtProductName = (TextView) row.findViewById(R.id.txtProductName);
            txtProductPrice = (TextView) row.findViewById(R.id.txtProductPrice);
            txt_Quantity = (TextView) row.findViewById(R.id.txt_Quantity);
            btnAddToCart = (ImageView) row.findViewById(R.id.btnAddToCart);
            imgProductImageView = (ImageView) row.findViewById(R.id.imgProductImageView);
            productRowLayout = (LinearLayout) row.findViewById(R.id.productRowLayout);
        }
    }


    public RetailersProductRowView(Context context, OnProductRowClick onProductRowClick, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.onProductRowClick = onProductRowClick;
        // Used by checkChangeUserNameValidation to reject an empty quantity field.
        blankValidator = new BlankValidator(context);

        GlobalSettings.createSharedPref(context);

        // Builds 1000 entries, indices 0 to 999, for the quantity picker.
        quantityList = new String[1000];
        for (int i = 0; i < quantityList.length; i++) {
            quantityList[i] = String.valueOf(i);
        }
    }

    /**
     * Follows the same recycling rule as the holder tag: a reused row must come from this method.
     * Both click listeners are set again on each bind, so they capture the product and holder
     * currently shown.
     */
    public synchronized View getView(final LayoutInflater inflator, View row, final ViewGroup parent, final Product product, int listBackgroundColor) {

        OrderViewHolder orderviewHolder = null;
        if (row == null) {
            row = inflator.inflate(R.layout.row_retailer_order_all_products, parent, false);
            orderviewHolder = new OrderViewHolder(row);
            row.setTag(orderviewHolder);
        } else {
            orderviewHolder = (OrderViewHolder) row.getTag();
        }

        if (product != null) {

            row.setBackgroundColor(listBackgroundColor);

            orderviewHolder.productRowLayout.setTag(product);

            setProductThumbnailUrl(orderviewHolder.imgProductImageView, product);
            TextViewUtils.setText(orderviewHolder.txtProductName, product.getProductName());
            TextViewUtils.setText(orderviewHolder.txtProductCategory, product.getProductCategory());
            TextViewUtils.setText(orderviewHolder.txtProductPrice, context.getResources().getString(R.string.rupee_symbol) + product.getPrice());
            // The empty-string prefix turns the int quantity into text for TextViewUtils.
            TextViewUtils.setText(orderviewHolder.txt_Quantity, "" + product.getQuantity());
            // A final copy lets the anonymous listener capture the holder so the dialog can
            // refresh this row's quantity text.
            final OrderViewHolder holder = orderviewHolder;
            orderviewHolder.txt_Quantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ChangeQuantity_Dialog(holder, product);
                }
            });

            orderviewHolder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A quantity of 0 shows a toast and saves nothing, yet
                    // onProductRowAddToCartClicked below still runs.
                    if (product.getQuantity() > 0) {
                        Gson gson = new Gson();
                        AddToCartModel addToCartModel;

                        String response = GlobalSettings.getCartResponse();
                        // With no stored cart, a fresh model is created, its list is used
                        // directly, and the product becomes the only entry.
                        if (TextUtils.isEmpty(response)) {
                            addToCartModel = new AddToCartModel();
                            addToCartModel.getCartList().add(product);
                            GlobalSettings.setCartResponse(gson.toJson(addToCartModel));
                        } else {
                            addToCartModel = gson.fromJson(response, AddToCartModel.class);


                            // An existing entry is replaced at its own index so cart order is
                            // kept: with cart [A, B, C], re-adding B at quantity 5 removes index 1
                            // and inserts the new B there, giving [A, B, C] with the updated B. A
                            // product not yet in the cart is appended.
                            int index = isContainProduct(product.getProductId(), addToCartModel.getCartList());
                            MyBugfender.Log.d(TAG, "onClick: index " + index);

                            if (index == -1) {
                                addToCartModel.getCartList().add(product);
                            } else {
                                addToCartModel.getCartList().remove(index);
                                addToCartModel.getCartList().add(index, product);
                            }
                            // The whole model is serialised again and replaces the stored cart
                            // string.
                            GlobalSettings.setCartResponse(gson.toJson(addToCartModel));

                        }

                        if (onProductRowClick != null) {
                            onProductRowClick.onProductAdded(product);
                        }
                    } else {
                        CommonUtils.ShowToast(context, context.getString(R.string.retailers_all_product_quantity_not_selected), Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
                    }
                    if (onProductRowClick != null) {
                        onProductRowClick.onProductRowAddToCartClicked(product);
                    }
                }
            });
        }

        return row;
    }

    /**
     * With a URL, Glide loads it and shows the default icon on error. With no URL, the default
     * icon is loaded so a recycled row drops the old image. Exceptions are only printed.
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
     * Scans linearly and returns the index of the first entry with the same id, or -1; an empty
     * list gives -1.
     */
    private int isContainProduct(int productId, List<Product> cartList) {

        for (int i = 0; i < cartList.size(); i++) {
            Product product = cartList.get(i);
            if (productId == product.getProductId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Responds only to a view with id orderRow whose tag is non-null and must then be a Product.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            if (v.getId() == R.id.orderRow) {
                Product product = (Product) v.getTag();
                if (product != null) {
                    if (onProductRowClick != null) {
                        onProductRowClick.onProductRowClicked(product);
                    }
                }
            }
        }
    }

    /**
     * Preselects the position equal to the current quantity, e.g. quantity 7 checks "7". OK copies
     * the position into the given product and the text field only when it lies within 0 to 999. A
     * quantity of 1200 therefore checks nothing, and pressing OK without picking changes nothing.
     * The product passed in is the temporary one from ChangeQuantity_Dialog, so OK updates only
     * the field, never the row's product.
     */
    private void showQuantityDialog(ChangeQuantityViewHolder changeQuantityViewHolder, Product product) {
        if (product != null) {
            alertitem_quantity_position = product.getQuantity();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.retailers_order_all_product_quantity);
            alertDialogBuilder.setSingleChoiceItems(quantityList, alertitem_quantity_position, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertitem_quantity_position = which;
                }
            });

            final ChangeQuantityViewHolder holder = changeQuantityViewHolder;
            alertDialogBuilder.setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (quantityList.length > 0) {
                        if (quantityList.length > alertitem_quantity_position && alertitem_quantity_position >= 0) {
                            product.setQuantity(alertitem_quantity_position);
                            if (holder.edt_quantity != null) {
                                // Clearing the field and then appending rewrites it with the
                                // chosen number only.
                                holder.edt_quantity.setText("");
                                holder.edt_quantity.append("" + product.getQuantity());
                            }
                        }
                    }
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.alert_Cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

            try {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                // The dialog takes half the screen width and three quarters of the height; on 1080
                // by 1920 pixels that is 540 by 1440 (1920 minus 480). Any failure here is printed
                // and the default size stays.
                alertDialog.getWindow().setLayout(displayMetrics.widthPixels / 2, displayMetrics.heightPixels - ((int) (displayMetrics.heightPixels / 4f)));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Views of dialog_changequantity_layout, created once per ChangeQuantity_Dialog call.
     */
    private class ChangeQuantityViewHolder {
        TextView txt_Title = null;
        ImageView img_close = null;
        TextInputLayout til_quantity = null;
        EditText edt_quantity = null;
        LinearLayout llay_Quantity = null;
        TextView txt_submit = null;

        public ChangeQuantityViewHolder(View changeQuantity) {
            txt_Title = (TextView) changeQuantity.findViewById(R.id.txt_Title);
            img_close = (ImageView) changeQuantity.findViewById(R.id.img_close);
            til_quantity = (TextInputLayout) changeQuantity.findViewById(R.id.til_quantity);
            edt_quantity = (EditText) changeQuantity.findViewById(R.id.edt_quantity);
            llay_Quantity = (LinearLayout) changeQuantity.findViewById(R.id.llay_Quantity);
            txt_submit = (TextView) changeQuantity.findViewById(R.id.txt_submit);

        }

    }

    /**
     * The dialog cannot be cancelled by back or an outside touch. The close icon hides the
     * keyboard and dismisses it without changing anything; only submit or the Done or Search
     * action writes the quantity to the product and the row.
     */
    private void ChangeQuantity_Dialog(final OrderViewHolder holder, final Product product) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_MyAlertDialog);
        builder.setTitle(null);
        builder.setIcon(0);
        builder.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View changeQuantity = inflater.inflate(R.layout.dialog_changequantity_layout, null);
        final ChangeQuantityViewHolder changeQuantityViewHolder = new ChangeQuantityViewHolder(changeQuantity);

        builder.setView(changeQuantity);

        final AlertDialog alertDialog = builder.create();

        //onclick close inputeMethod close dialog
        changeQuantityViewHolder.img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.alerthideSoftKeyboard(alertDialog);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

        // The field is prefilled only for a quantity above zero; with zero it starts empty, so
        // submitting straight away fails validation.
        if (product.getQuantity() > 0) {
            changeQuantityViewHolder.edt_quantity.setText("");
            changeQuantityViewHolder.edt_quantity.append("" + product.getQuantity());
        }

        //submit the quantity from the keyboard action
        changeQuantityViewHolder.edt_quantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                MyBugfender.Log.d(TAG, "onEditorAction actionId = > " + actionId);
                // Done and Search both submit. Returning true consumes those actions even when
                // validation fails; any other action returns false and is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // check all validations
                    if (checkChangeUserNameValidation(changeQuantityViewHolder)) {
                        String quantity = changeQuantityViewHolder.edt_quantity.getText().toString().trim();

                        CommonUtils.alerthideSoftKeyboard(alertDialog);
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            // The text is parsed only after a blank check; the product is changed
                            // in place, so a later add-to-cart stores this value.
                            product.setQuantity(Integer.parseInt(quantity));
                            TextViewUtils.setText(holder.txt_Quantity, ""+product.getQuantity());
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        //on click calling alertdilog for showing quantity
        changeQuantityViewHolder.llay_Quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A throwaway Product carries only the quantity into the picker, so the row's
                // product is unchanged until submit; an empty field falls back to the product's
                // current quantity.
                Product product1 = new Product();
                String cName = changeQuantityViewHolder.edt_quantity.getText().toString().trim();
                if (TextUtils.isEmpty(cName)) {
                    product1.setQuantity(product.getQuantity());
                } else {
                    product1.setQuantity(Integer.parseInt(cName));
                }
                showQuantityDialog(changeQuantityViewHolder, product1);
            }
        });

        //submit button validation check
        changeQuantityViewHolder.txt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check all validations
                if (checkChangeUserNameValidation(changeQuantityViewHolder)) {
                    String quantity = changeQuantityViewHolder.edt_quantity.getText().toString().trim();
                    CommonUtils.alerthideSoftKeyboard(alertDialog);
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        product.setQuantity(Integer.parseInt(quantity));
                        TextViewUtils.setText(holder.txt_Quantity, ""+product.getQuantity());

                    }
                }

            }
        });

        // The no-title feature is requested before show, through both the support call and the
        // framework call.
        alertDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * Returns false and shakes the quantity input layout when BlankValidator rejects the field;
     * otherwise returns true. No other check is made on the text.
     */
    private boolean checkChangeUserNameValidation(ChangeQuantityViewHolder changeQuantityViewHolder) {

        boolean validationStatus = true;

        if (!blankValidator.IsValid(changeQuantityViewHolder.edt_quantity, true)) {
            validationStatus = false;
            changeQuantityViewHolder.til_quantity.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
        }

        return validationStatus;
    }
}
