/*
 * Shows one thumbnail per image model and passes row clicks to a listener as the row position.
 * Each bind turns the stored file path into a file URL and lets Glide load it, with a camera icon
 * as the error image. The adapter itself is the click handler for every row; the position is read
 * back from the view tag set during binding.
 */
package com.melretia.feedbackscene;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.database.model.SceneImageDataModel;

import java.util.List;

public class SceneImageAdapter extends RecyclerView.Adapter<SceneImageAdapter.ViewHolder> implements View.OnClickListener {

    private List<SceneImageDataModel> mSceneImageList;
    private SceneImageAdapterListener mSceneImageAdapterListener;

    public SceneImageAdapter(List<SceneImageDataModel> sceneImageList, SceneImageAdapterListener sceneImageAdapterListener) {
        mSceneImageList = sceneImageList;
        mSceneImageAdapterListener = sceneImageAdapterListener;
    }

    @NonNull
    @Override
    public SceneImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_scene_image, parent, false);
        return new SceneImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneImageAdapter.ViewHolder holder, int position) {

        // Prefixing the file scheme makes Glide read imagePath as a path on the device, so
        // imagePath is expected to be absolute.
        final String imageURL = "file://" + mSceneImageList.get(position).imagePath;
        Log.i(SceneImageAdapter.class.getSimpleName(), "imageUrl: " + imageURL);

        // The tag holds the position as of this bind; onClick reads it back, so one listener
        // object can serve all rows.
        holder.mRootLayout.setTag(position);
        holder.mRootLayout.setOnClickListener(this);

        // Load the local image file, falling back to the camera icon
        Glide
                .with(holder.mSceneImageView.getContext())
                .load(imageURL)
                .error(R.drawable.camera_icon)
                .into(holder.mSceneImageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                if (mSceneImageAdapterListener != null) {
                    // The tag is an Integer set in onBindViewHolder, and the cast unboxes it; a
                    // null listener makes clicks do nothing.
                    mSceneImageAdapterListener.onSceneImageClick((int) v.getTag());
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return mSceneImageList != null ? mSceneImageList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mSceneImageView;
        private LinearLayout mRootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mSceneImageView = (ImageView) itemView.findViewById(R.id.scene_imageview);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);

        }
    }

    /**
     * Implemented by the screen that owns the adapter; it receives the clicked row's position in
     * the list.
     */
    public interface SceneImageAdapterListener {
        void onSceneImageClick(int position);
    }
}
