/*
 * Binds each SceneResult.Facings of the list to an adapter_scene_detail_two row. The product image
 * is loaded with Glide when a URL is present, and the loading placeholder is shown otherwise.
 */
package com.melretia.feedbackscene;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.feedbackscene.model.SceneResult;

import java.util.ArrayList;

/**
 * One row per product facing of a scene or session result: product image, name, category and
 * facing count.
 */
public class SceneDetailTwoAdapter extends RecyclerView.Adapter<SceneDetailTwoAdapter.ViewHolder> {

    private ArrayList<SceneResult.Facings> mFacingList;

    /**
     * The list is kept by reference, so notifyDataSetChanged shows changes made to it.
     */
    public SceneDetailTwoAdapter(ArrayList<SceneResult.Facings> facingList) {
        mFacingList = facingList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, so the adapter keeps no Context of its own.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_scene_detail_two, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SceneResult.Facings facings = mFacingList.get(position);
        // The sku stands in for a product without a name.
        holder.mNameTextView.setText(!TextUtils.isEmpty(facings.name) ? facings.name : facings.sku);
        holder.mCategoryTextView.setText(facings.category);
        // String.valueOf is needed because setText with an int is read as a string resource id and
        // fails for a count such as 3.
        holder.mCountTextView.setText(String.valueOf(facings.count));

        if (!TextUtils.isEmpty(facings.productImageUrl)) {
            // Loads through the image view's own context, with the placeholder shown until the
            // image arrives.
            Glide.with(holder.mProductImageView.getContext())
                    .load(facings.productImageUrl)
                    .placeholder(R.drawable.ic_big_loading_placeholder)
                    .into(holder.mProductImageView);
        } else {
            // Clearing cancels any Glide request still running for this recycled view, so an image
            // from the row it showed before cannot replace the placeholder set next.
            Glide.clear(holder.mProductImageView);
            holder.mProductImageView.setImageResource(R.drawable.ic_big_loading_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of a NullPointerException.
        return mFacingList != null ? mFacingList.size() : 0;
    }

    /**
     * Finds the four views once per inflated row, so onBindViewHolder only sets them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mProductImageView;
        private TextView mNameTextView;
        private TextView mCategoryTextView;
        private TextView mCountTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mProductImageView = (ImageView) itemView.findViewById(R.id.product_imageview);
            mNameTextView = (TextView) itemView.findViewById(R.id.product_name_textview);
            mCategoryTextView = (TextView) itemView.findViewById(R.id.product_category_textview);
            mCountTextView = (TextView) itemView.findViewById(R.id.product_count_textview);
        }
    }
}
