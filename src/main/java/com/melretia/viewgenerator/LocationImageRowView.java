/*
 * Builds or recycles a grid or list cell showing one location image, loaded with Glide. getView
 * picks the image at the given position from the whole list. When zoom is enabled, it also tags
 * the image with a MediaGalleryModel that holds the full list and that position. Tapping a tagged
 * image checks the network and opens MediaGalleryActivity with that model, so the gallery can
 * start at the tapped picture.
 */
package com.melretia.viewgenerator;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.MediaGalleryActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationImageModel;
import com.melretia.model.MediaGalleryModel;
import com.melretia.utility.CommonUtils;

import java.util.List;

public class LocationImageRowView implements View.OnClickListener {

    private Context context = null;
    /**
     * When false, images are shown but never get a click listener or gallery tag.
     */
    private boolean zoomEnable = false;
    /**
     * Controls whether a placeholder appears while a remote image is loading.
     */
    private boolean placeholderEnable = false;

    public LocationImageRowView(Context context, boolean zoomEnable, boolean placeholderEnable) {
        this.context = context;
        this.zoomEnable = zoomEnable;
        this.placeholderEnable = placeholderEnable;
    }

    /**
     * postion indexes into locationImageModelList, and the whole list is passed so that the
     * gallery can page through every image.
     */
    public synchronized View getView(LayoutInflater inflater,
                                     View view,
                                     ViewGroup viewGroup,
                                     List<LocationImageModel> locationImageModelList,
                                     int postion) {
        LocationImageViewHolder addMoreImageViewHolder = null;

        if (view == null) {
            view = inflater.inflate(R.layout.row_locationimage, viewGroup, false);
            addMoreImageViewHolder = new LocationImageViewHolder(view);
            // The holder is stored under the llay_addmoreimage key, and the image's own tag uses a
            // different key, so the two stay apart.
            view.setTag(R.id.llay_addmoreimage, addMoreImageViewHolder);
        } else {
            addMoreImageViewHolder = (LocationImageViewHolder) view.getTag(R.id.llay_addmoreimage);
        }

        // Skips binding when the position is out of range. For example, a list of 3 with postion 3
        // fails size() > postion, so get() is never reached and the row is returned unbound.
        if (locationImageModelList != null && locationImageModelList.size() > 0 && locationImageModelList.size() > postion) {
            LocationImageModel locationImageModel = locationImageModelList.get(postion);
            if (locationImageModel != null) {
                if (zoomEnable) {
                    // A new gallery model is built on every bind, which carries the current list
                    // and position into the click handler through the view tag.
                    MediaGalleryModel mediaGalleryModel = new MediaGalleryModel();
                    mediaGalleryModel.setLocationImages(locationImageModelList);
                    mediaGalleryModel.setPosition(postion);
                    addMoreImageViewHolder.img_locationLogoUrl.setTag(R.id.img_locationLogoUrl, mediaGalleryModel);
                    addMoreImageViewHolder.img_locationLogoUrl.setOnClickListener(this);
                }
                setLocationImageUrl(addMoreImageViewHolder.img_locationLogoUrl, locationImageModel.getLocationImageUrl());
            }
        }
        return view;
    }

    /**
     * Three cases: an empty or null URL loads the placeholder drawable itself; a URL with
     * placeholderEnable shows the placeholder until the load finishes; otherwise the URL loads
     * with no placeholder. Both URL cases cache on disk with DiskCacheStrategy.ALL.
     */
    private void setLocationImageUrl(ImageView imageView, String locationLogoUrl) {
        if (imageView != null) {
            if (TextUtils.isEmpty(locationLogoUrl)) {
                // Any exception thrown while starting the Glide request is caught and printed, so
                // getView still returns the row.
                try {
                    Glide.with(context)
                            .load(R.drawable.ic_loading_placeholder)
                            .into(imageView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (placeholderEnable) {
                    try {
                        Glide.with(context)
                                .load(locationLogoUrl)
                                .placeholder(R.drawable.ic_loading_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        Glide.with(context)
                                .load(locationLogoUrl)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        CommonUtils.hideSoftKeyboard(view);

        // The switch on the view id means only the image view's taps do anything, and only when
        // getView tagged that image because zoom was enabled.
        switch (view.getId()) {
            case R.id.img_locationLogoUrl: {
                if (view.getTag(R.id.img_locationLogoUrl) != null) {
                    MediaGalleryModel mediaGalleryModel = (MediaGalleryModel) view.getTag(R.id.img_locationLogoUrl);
                    if (mediaGalleryModel != null) {
                        // The gallery is opened only when the network check passes.
                        if (CommonUtils.CheckNetwork(context, null)) {
                            goToMediaGallery(mediaGalleryModel);
                        }
                    }
                }
                break;
            }
        }
    }

    private void goToMediaGallery(MediaGalleryModel mediaGalleryModel) {
        if (context != null && mediaGalleryModel != null) {
            Intent intent = new Intent(context, MediaGalleryActivity.class);
            // MediaGalleryActivity must read the model under this extra key.
            intent.putExtra("key_model", mediaGalleryModel);
            context.startActivity(intent);
        }
    }

    private class LocationImageViewHolder {
        private ImageView img_locationLogoUrl = null;

        public LocationImageViewHolder(View addMoreImageView) {
            img_locationLogoUrl = (ImageView) addMoreImageView.findViewById(R.id.img_locationLogoUrl);
        }
    }
}
