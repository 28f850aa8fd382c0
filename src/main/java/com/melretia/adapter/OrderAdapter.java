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
public class OrderAdapter extends PagerAdapter {

    private static final String TAG = OrderAdapter.class.getName();
    private Context context = null;
    private LayoutInflater layoutinflater = null;
    private List<LocationImageModel> locationImages = new ArrayList<>();

/**
 * It is used to set constructor of OrderAdapter.
 *
 * @param context it is a handle to access resources.
 * @param locationImages it is used to set locationImages.
 */
    public OrderAdapter(Context context, List<LocationImageModel> locationImages) {
        this.context = context;
        layoutinflater = LayoutInflater.from(this.context);
        this.locationImages = locationImages;
    }
/**
 * It is used to get count.
 *
 */
    @Override
    public int getCount() {
        // A null list yields zero pages. instantiateItem assumes position is below this count.
        return (locationImages == null) ? 0 : locationImages.size();
    }
/**
 * It is used to instantiateItem.
 *
 * @param container it is used to get ViewGroup.
 * @param position it is used to get position of list item.
 */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view is inflated per page, and that same view serves as the page's key object.
        View view_zoom = layoutinflater.inflate(R.layout.row_mediagallery, null, false);
        final ViewHolder holder = new ViewHolder();
        final LocationImageModel locationImageModel = locationImages.get(position);
        holder.img_zoom = (ImageViewTouch) view_zoom.findViewById(R.id.img_zoom);
        holder.img_zoom.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // MATCH_PARENT on both sides lets FIT_TO_SCREEN scale to the full page.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        holder.img_zoom.setLayoutParams(parms);
        if (!TextUtils.isEmpty(locationImageModel.getLocationImageUrl())) {
            setZoomImage(locationImageModel.getLocationImageUrl(), holder.img_zoom);
        }
        // The insert index is irrelevant, since pages are matched by identity.
        container.addView(view_zoom, 0);
        return view_zoom;
    }
/**
 * It is used to remove the page view from the container.
 *
 * @param container it is used to get ViewGroup.
 * @param  position it is used to get position.
 * @param Object it is used set Object.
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
        // True only for the exact view instance that instantiateItem returned.
        return view == ((View) Object);
    }
/**
 * It is used to load the image into the zoom view once it is measured.
 *
 * @param view_img it is used to get the image url.
 * @param img_zoom it is used to set img_zoom.
 */
    private synchronized void setZoomImage(final String view_img, final ImageViewTouch img_zoom) {
        if (!TextUtils.isEmpty(view_img)) {
            // Loading waits until the zoom view is measured, so Glide gets a target of known size.
            // Null or empty URLs never reach here.
            img_zoom.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing itself at once keeps the load to a single run per page instead of
                    // one per frame.
                    img_zoom.getViewTreeObserver().removeOnPreDrawListener(this);
                    int finalHeight = img_zoom.getMeasuredHeight();
                    int finalWidth = img_zoom.getMeasuredWidth();
                    // The width and height only go to the log and play no part in the request.
                    MyBugfender.Log.d(TAG, "Zoom width = " + finalWidth + " " + "Zoom height = " + finalHeight);
                    Context context_image = null;
                    try {
                        context_image = context;
                        // A failure is only printed, which leaves the page without placeholder or
                        // image. Returning true lets this draw continue.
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
 * It is used to get ItemPosition.
 *
 * @param  object it is used set Object.
 */
    @Override
    public int getItemPosition(Object object) {
        // Every page is destroyed and recreated on notifyDataSetChanged, so replaced images always
        // show.
        return POSITION_NONE;
    }
/**
 * It is used to saveState.
 *
 */
    @Override
    public Parcelable saveState() {
        // The pager keeps no adapter state across restore.
        return null;
    }

    private class ViewHolder {
        ImageViewTouch img_zoom = null;
    }
}
