package com.melretia.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.bugfender.MyBugfender;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.R;
import com.melretia.model.LocationImageModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

/**
 * It is used to show location images in a zoomable pager.
 *
 */
public class MediaGalleryAdapter extends PagerAdapter {

    private static final String TAG = MediaGalleryAdapter.class.getName();
    private Context context = null;
    private LayoutInflater layoutinflater = null;
    private List<LocationImageModel> locationImages = new ArrayList<>();

/**
 * It is used to set constructor of MediaGalleryAdapter.
 *
 * @param context it is a handle to access resources.
 * @param locationImages it is used to locationImages.
 */
    public MediaGalleryAdapter(Context context, List<LocationImageModel> locationImages) {
        this.context = context;
        layoutinflater = LayoutInflater.from(this.context);
        this.locationImages = locationImages;
    }
/**
 * It is used to get number of gallery images count.
 *
 */
    @Override
    public int getCount() {
        // A null list counts as zero pages. instantiateItem relies on position being below this
        // count.
        return (locationImages == null) ? 0 : locationImages.size();
    }
/**
 * It is used to set zoom image for each gallery row item.
 *
 * @param container it is used to get ViewGroup.
 * @param position it is used to get position of gallery list item.
 */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Each page is a freshly inflated view. That view is also the key object returned to the
        // pager.
        View view_zoom = layoutinflater.inflate(R.layout.row_mediagallery, null, false);
        final ViewHolder holder = new ViewHolder();
        final LocationImageModel locationImageModel = locationImages.get(position);
        holder.img_zoom = (ImageViewTouch) view_zoom.findViewById(R.id.img_zoom);
        holder.img_zoom.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Filling the page in both directions gives FIT_TO_SCREEN the whole page to scale into.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.img_zoom.setLayoutParams(parms);
        if (!TextUtils.isEmpty(locationImageModel.getLocationImageUrl())) {
            setZoomImage(locationImageModel.getLocationImageUrl(), holder.img_zoom);
        }
        // The insert index does not matter, because pages are matched by identity in
        // isViewFromObject.
        container.addView(view_zoom, 0);
        return view_zoom;
    }
/**
 * It is used to remove the page view from the container.
 *
 * @param container it is used to get ViewGroup.
 * @param position it is used get position.
 * @param Object it is used get Object.
 */
    @Override
    public void destroyItem(ViewGroup container, int position, Object Object) {
        container.removeView((View) Object);
    }
/**
 * It is used to check the view.
 *
 * @param view it is used to get view.
 * @param Object it is used to get Object.
 */
    @Override
    public boolean isViewFromObject(View view, Object Object) {
        // A page matches only when it is the same view instance returned by instantiateItem.
        return view == ((View) Object);
    }
/**
 * It is used to load the image into the zoom view once it is measured.
 *
 * @param view_img it is used to get the image url.
 * @param img_zoom it is used to get ImageViewTouch.
 */
    private synchronized void setZoomImage(final String view_img, final ImageViewTouch img_zoom) {
        if (!TextUtils.isEmpty(view_img)) {
            // The image is loaded only after the zoom view has been measured, so Glide can size
            // the request to the page. Empty or null URLs leave the page blank.
            img_zoom.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first, so the image loads once per page and not
                    // on every frame.
                    img_zoom.getViewTreeObserver().removeOnPreDrawListener(this);
                    int finalHeight = img_zoom.getMeasuredHeight();
                    int finalWidth = img_zoom.getMeasuredWidth();
                    // The measured size is only logged. It does not affect the request.
                    MyBugfender.Log.d(TAG, "Zoom width = " + finalWidth + " " + "Zoom height = " + finalHeight);
                    Context context_image = null;
                    try {
                        context_image = context;
                        // Any exception from the load is only printed, and the page then shows
                        // neither placeholder nor image. Returning true lets the pending draw go
                        // ahead.
                        Glide.with(context_image).load(view_img).placeholder(R.drawable.ic_big_loading_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(img_zoom);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            });
        }
    }
/**
 * It is used get the ItemPosition.
 *
 * @param object it is used to get Object.
 */
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged, so
        // a changed image list always reloads.
        return POSITION_NONE;
    }
/**
 * It is used to saveState.
 *
 */
    @Override
    public Parcelable saveState() {
        // No adapter state is kept across save and restore.
        return null;
    }

    private class ViewHolder {
        ImageViewTouch img_zoom = null;
    }
}
