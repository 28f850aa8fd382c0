/*
 * Builds and recycles rows for a list of previous orders and forwards a tap on a row to a
 * PreviousOrderClickListener. getView fills the status, the order number and an amount-with-date
 * line from an Order. It then stores that Order as the tag of the row's orderRow layout and
 * registers this object as its click listener. onClick reads the tag back and passes the Order on,
 * so one listener instance serves every row.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.modelretailer.order.Order;
import com.melretia.utility.TextViewUtils;

public class RetailersPreviousOrderRowView implements View.OnClickListener {

    private Context context;
    /**
     * May be null; taps are then ignored.
     */
    PreviousOrderClickListener previousOrderClickListener;

    public interface PreviousOrderClickListener {
        void onPreviousOrderClickListener(Order order);
    }

    public RetailersPreviousOrderRowView(Context context, PreviousOrderClickListener previousOrderClickListener) {
        this.context = context;
        this.previousOrderClickListener = previousOrderClickListener;
    }

    private class OrderViewHolder {
        private TextView txtOrderStatus;
        private TextView txtOrderNumber;
        private TextView txtOrderAmountAndDate;
        private LinearLayout orderRow;

        public OrderViewHolder(View row) {
            txtOrderStatus = (TextView) row.findViewById(R.id.txtOrderStatus);
            txtOrderNumber = (TextView) row.findViewById(R.id.txtOrderNumber);
            txtOrderAmountAndDate = (TextView) row.findViewById(R.id.txtOrderAmountAndDate);
            orderRow = (LinearLayout) row.findViewById(R.id.orderRow);
        }
    }

    /**
     * The holder is saved both as the plain tag and under the key R.id.orderRow, and recycled rows
     * read the keyed one. A null order returns the row unchanged.
     */
    public synchronized View getView(final LayoutInflater inflator, View row, final ViewGroup parent, Order order) {

        OrderViewHolder orderviewHolder = null;

        if (row == null) {
            row = inflator.inflate(R.layout.row_retailers_not_peding_previous_order_item, parent, false);
            orderviewHolder = new OrderViewHolder(row);
            row.setTag(orderviewHolder);
            row.setTag(R.id.orderRow, orderviewHolder);
        } else {
            orderviewHolder = (OrderViewHolder) row.getTag(R.id.orderRow);
        }

        if (order != null) {
            orderviewHolder.orderRow.setTag(order);
            // The Order travels with the view as its tag, so this shared listener can tell which
            // row was tapped.
            orderviewHolder.orderRow.setOnClickListener(this);

            TextViewUtils.setText(orderviewHolder.txtOrderStatus, order.getStatus());
            TextViewUtils.setText(orderviewHolder.txtOrderNumber, context.getResources().getString(R.string.retailers_previous_order_number), order.getOrderNumber());

            int amount = order.getAmount();
            String orderDate = order.getFormatedOrderDate();
            // isEmpty also covers null, so a missing date becomes "" and the formatted line never
            // shows the word "null".
            if (TextUtils.isEmpty(orderDate)) {
                orderDate = "";
            }

            // The pattern receives the rupee symbol, the amount as text and the date, in that
            // order; an amount of 450 becomes "450" wherever the resource pattern places it.
            orderviewHolder.txtOrderAmountAndDate.setText(
                    String.format(context.getResources().getString(R.string.retailers_previous_order_amount_date),
                    context.getResources().getString(R.string.rupee_symbol), String.valueOf(amount), orderDate));
        }

        return row;
    }


    @Override
    public void onClick(View v) {
        // Acts only on a view with id orderRow and a non-null tag, and that tag must be the Order
        // set in getView.
        if (v.getTag() != null) {
            if (v.getId() == R.id.orderRow) {
                Order order = (Order) v.getTag();
                if (order != null) {
                    if (previousOrderClickListener != null) {
                        previousOrderClickListener.onPreviousOrderClickListener(order);
                    }
                }
            }
        }
    }
}
