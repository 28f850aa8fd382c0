/*
 * Shows one card per scene in a RecyclerView. Each card has a localized title and type, an upload
 * status or a no-network note, and a nested horizontal list of the scene's images. Card clicks
 * come back through onClick, which finds the scene by the position stored in the card's tag. Image
 * clicks go through a lambda given to SceneImageAdapter, and both kinds end in the
 * FeedbackSceneAdapterListener. notifyImageUploaded changes a scene's status in place in the list
 * and redraws only that row. The constructor keeps the caller's list by reference, so both sides
 * see the same items.
 */
package com.melretia.feedbackscene;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.bugfender.MyBugfender;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.database.model.SceneImageDataModel;
import com.melretia.feedbackscene.model.SceneItem;
import com.melretia.language.Language;
import com.zendeto.androidlelibrary.Utils;

import java.util.List;

/**
 * The adapter is its own click listener for every card, so one instance handles all rows.
 */
public class FeedbackSceneAdapter extends RecyclerView.Adapter<FeedbackSceneAdapter.ViewHolder>
        implements View.OnClickListener{
    /**
     * onSceneButtonClick receives the tapped scene; onSceneImageClick receives the tapped image
     * index and that scene's full image list.
     */
    public interface FeedbackSceneAdapterListener {
        void onSceneButtonClick(SceneItem sceneItem);

        void onSceneImageClick(int position,List<SceneImageDataModel> sceneImageModels);
    }

    private FeedbackSceneAdapterListener mFeedbackSceneAdapterListener;

    /**
     * May be null; getItemCount and notifyImageUploaded both allow for that.
     */
    private List<SceneItem> mSceneList;

    private Language mLanguage;

    public FeedbackSceneAdapter(List<SceneItem> sceneAttributeList, FeedbackSceneAdapterListener sceneIDListener) {
        mSceneList = sceneAttributeList;
        mFeedbackSceneAdapterListener = sceneIDListener;
        mLanguage = Language.getInstance();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_scene_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // Any category other than Cooler, compared ignoring case, is shown as Ambient.
        String sceneTypeCategory =mSceneList.get(position).sceneTypeCategory.equalsIgnoreCase( "Cooler")?
                mLanguage.get("Cooler","Cooler")
                :mLanguage.get("Ambient","Ambient");
        viewHolder.mSceneTypeTextview.setText("(" + sceneTypeCategory + ")");
        // Scenes are numbered from 1, so position 0 is titled "Scene 1".
        viewHolder.mSceneTitleTextview.setText(String.format(mLanguage.get("Scene","Scene"))+" " + (position + 1));

        viewHolder.mNoNetworkTextview.setText(mLanguage.get("NoNetwork",":No Network"));
        // Network state is read at each bind, so the note changes only when the row is bound
        // again, for example after notifyItemChanged.
        if(Utils.isNetworkAvailable(viewHolder.mNoNetworkTextview.getContext())) {
            viewHolder.mNoNetworkTextview.setVisibility(View.GONE);
            viewHolder.mSceneStatusTextview.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mNoNetworkTextview.setVisibility(View.VISIBLE);
            viewHolder.mSceneStatusTextview.setVisibility(View.GONE);
        }
        // The status is set even while hidden, so it is ready when the row is next bound with the
        // network up.
        viewHolder.mSceneStatusTextview.setText(":" + mSceneList.get(position).sceneStatus);

        // onClick reads this tag back as the position. It is reset on every bind because a holder
        // is reused for other rows.
        viewHolder.mSceneCardView.setTag(position);
        viewHolder.mSceneCardView.setOnClickListener(this);

        viewHolder.mResultTextView.setText(mLanguage.get("Results","Results"));
        // Each bind sets a new layout manager and image adapter, replacing those left from the row
        // the holder showed before.
        viewHolder.mImageRecyclerview.setLayoutManager(new LinearLayoutManager(viewHolder.mImageRecyclerview.getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        setSceneImageAdapter(position, viewHolder.mImageRecyclerview);
    }

    //To set Scene image adapter
    private void setSceneImageAdapter(int mSceneAttributePosition, RecyclerView recyclerView) {
        // The scene position is fixed at bind time, but the image list is read again from
        // mSceneList when an image is clicked.
        final FeedbackSceneAdapter mFeedbackSceneAdapter = this;
        recyclerView.setAdapter(new SceneImageAdapter(mSceneList.get(mSceneAttributePosition).sceneImageItems,imageIndex ->  {
            if (mFeedbackSceneAdapterListener != null) {
                mFeedbackSceneAdapterListener.onSceneImageClick(imageIndex,
                        mFeedbackSceneAdapter.mSceneList.get(mSceneAttributePosition).sceneImageItems);
            }
        }));
    }

    //Notify when image is uploaded
    public synchronized void notifyImageUploaded(Context context, String sceneUidWhoseImageIsUploaded, String status) {

        if(mSceneList != null) {
            // The loop stops at the first scene whose uid matches ignoring case, leaving index on
            // it. For uids [a, b] and "B", index ends at 1. With no match nothing changes.
            boolean sceneFound = false;
            int index = 0;
            for (SceneItem sceneItem : mSceneList) {
                if (sceneItem.sceneUid.equalsIgnoreCase(sceneUidWhoseImageIsUploaded)) {
                    sceneFound = true;
                    break;
                }
                index++;
            }
            // A scene already in the localized Processed status keeps it, so a later upload notice
            // cannot replace that status.
            if (sceneFound && !mSceneList.get(index).sceneStatus.equals(
                    mLanguage.get("ProcessedStatus","Processed"))) {

                MyBugfender.Log.d(FeedbackSceneAdapter.class.getSimpleName(),"notifyImageUploaded: " + status);

                mSceneList.get(index).sceneStatus = status;
                // Only this row is bound again, which also repeats its network check.
                notifyItemChanged(index);
            }
        }
    }

    /**
     * listen for click event on scene button layout and call the FeedbackSceneAdapterListener
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Only scene_layout clicks are handled, using the position tag set in onBindViewHolder.
        switch (view.getId()) {
            case R.id.scene_layout:
                if (mFeedbackSceneAdapterListener != null) {
                    mFeedbackSceneAdapterListener.onSceneButtonClick(mSceneList.get((int) view.getTag()));
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows when no list was given.
        return mSceneList != null ? mSceneList.size() : 0;
    }

    /**
     * Finds each view once per holder, so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mSceneTypeTextview;
        private TextView mSceneTitleTextview;
        private TextView mSceneStatusTextview;
        private TextView mNoNetworkTextview;
        private RecyclerView mImageRecyclerview;
        private CardView mSceneCardView;
        private TextView mResultTextView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mSceneTypeTextview = itemView.findViewById(R.id.scene_type_textview);
            mSceneTitleTextview = itemView.findViewById(R.id.scene_title_textview);
            mSceneStatusTextview = itemView.findViewById(R.id.scene_status_textview);
            mImageRecyclerview = itemView.findViewById(R.id.scene_image_recyclerview);
            mNoNetworkTextview = itemView.findViewById(R.id.no_internet_status_textview);

            mSceneCardView = itemView.findViewById(R.id.scene_layout);
            mResultTextView = itemView.findViewById(R.id.result_textview);
        }
    }
}
