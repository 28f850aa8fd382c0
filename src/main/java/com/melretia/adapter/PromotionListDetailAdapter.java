/*
 * Fills a list of promotion detail rows, each showing a date, a notification value and a
 * redemption value. Row 0 is styled as a black bold header, and every later row is reset to the
 * styles its views had when they were inflated. getView inflates a row only when no recycled view
 * is passed in. It caches the child views, along with their original colors, typefaces and
 * bottom-line background, in a ViewHolder stored as the view's tag.
 */
package com.melretia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melretia.activity.PromotionDetailActivity;
import com.melretia.activity.R;
import com.melretia.model.PromotionListModel;

import java.util.ArrayList;

public class PromotionListDetailAdapter extends BaseAdapter {

    /**
     * Rows are read by index in getView; index 0 holds the header texts.
     */
    private ArrayList<PromotionListModel.PromotionListDetailModel> arrayList;
    private Context context;

    public PromotionListDetailAdapter(Context context, ArrayList<PromotionListModel.PromotionListDetailModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index itself rather than the model at that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // The inflater is looked up on every call, even when a recycled view makes it unnecessary.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.row_promotion_detail_list, null);
            holder = new ViewHolder();
            holder.tv_date = view.findViewById(R.id.tv_date);
            holder.tv_notification = view.findViewById(R.id.tv_notification);
            holder.tv_redemption = view.findViewById(R.id.tv_redemption);
            holder.view_item_bottom_line = view.findViewById(R.id.view_item_bottom_line);
            // The defaults are captured right after inflation, before any header styling, so they
            // always hold the layout's own styles. A recycled view that last showed row 0 can then
            // be restored to normal in the else branch.
            holder.default_date_colors = holder.tv_date.getTextColors();
            holder.default_notification_colors = holder.tv_notification.getTextColors();
            holder.default_redemption_colors = holder.tv_redemption.getTextColors();
            holder.default_date_typeface = holder.tv_date.getTypeface();
            holder.default_notification_typeface = holder.tv_notification.getTypeface();
            holder.default_redemption_typeface = holder.tv_redemption.getTypeface();
            holder.default_bottom_line = holder.view_item_bottom_line.getBackground();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_notification.setText(arrayList.get(i).promotion_detail_notification);
        holder.tv_redemption.setText(arrayList.get(i).promotion_detail_redemption);

        // First row is the header row
        if (i == 0) {
            holder.tv_date.setText(arrayList.get(i).promotion_detail_date);
            holder.tv_date.setTextColor(Color.BLACK);
            holder.tv_notification.setTextColor(Color.BLACK);
            holder.tv_redemption.setTextColor(Color.BLACK);
            // Adds bold to the current typeface. The else branch resets the typeface first, so
            // bold does not carry over to later rows when views are reused.
            holder.tv_date.setTypeface(holder.tv_date.getTypeface(), Typeface.BOLD);
            holder.tv_notification.setTypeface(holder.tv_date.getTypeface(), Typeface.BOLD);
            holder.tv_redemption.setTypeface(holder.tv_date.getTypeface(), Typeface.BOLD);
            holder.view_item_bottom_line.setBackground(context.getResources().getDrawable(R.drawable.dotted_line_red));
        } else {
            holder.tv_date.setTextColor(holder.default_date_colors);
            holder.tv_notification.setTextColor(holder.default_notification_colors);
            holder.tv_redemption.setTextColor(holder.default_redemption_colors);
            holder.tv_date.setTypeface(holder.default_date_typeface);
            holder.tv_notification.setTypeface(holder.default_notification_typeface);
            holder.tv_redemption.setTypeface(holder.default_redemption_typeface);
            // The date is reformatted only when it is non-null and non-empty. The header row's
            // date text is shown as is.
            if (arrayList.get(i).promotion_detail_date != null && arrayList.get(i).promotion_detail_date.length() > 0 && !arrayList.get(i).promotion_detail_date.equals("")) {
                holder.tv_date.setText(PromotionDetailActivity.ChangeDateFormateHasNoTime(arrayList.get(i).promotion_detail_date));
            }
            // Even rows get the red dotted divider and odd rows get the inflated background. For
            // example, rows 2 and 4 are red, and rows 1 and 3 keep the default; row 0 is red from
            // the header branch.
            if (i % 2 == 0)
                holder.view_item_bottom_line.setBackground(context.getResources().getDrawable(R.drawable.dotted_line_red));
            else
                holder.view_item_bottom_line.setBackground(holder.default_bottom_line);
        }

        return view;
    }

    /**
     * The default fields keep the layout's original look so the header styling can be undone on
     * reused views.
     */
    public class ViewHolder {
        TextView tv_date;
        TextView tv_notification;
        TextView tv_redemption;
        View view_item_bottom_line;
        ColorStateList default_date_colors;
        ColorStateList default_notification_colors;
        ColorStateList default_redemption_colors;
        Typeface default_date_typeface;
        Typeface default_notification_typeface;
        Typeface default_redemption_typeface;
        Drawable default_bottom_line;
    }
}
