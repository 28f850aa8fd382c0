/*
 * PagerAdapter that shows a list of LocationImageModel as full-screen, zoomable pages.
 * instantiateItem inflates a page, sets its ImageViewTouch to fit the screen, and defers the Glide
 * load until the view's first pre-draw. destroyItem removes the page again. getItemPosition
 * returns POSITION_NONE, so every notifyDataSetChanged rebuilds all pages, and saveState returns
 * null, so no adapter state is kept.
 */
package com.melretia.iredarca.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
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
import com.melretia.iredarca.R;
import com.melretia.iredarca.common.model.LocationImageModel;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryAdapter extends PagerAdapter {

    private static final String TAG = MediaGalleryAdapter.class.getName();
    private Context context = null;
    private LayoutInflater layoutinflater = null;
    /**
     * The default empty list is replaced by the constructor argument. That list is held by
     * reference and may be null, which getCount treats as zero pages.
     */
    private List<LocationImageModel> locationImages = new ArrayList<>();

    public MediaGalleryAdapter(Context context, List<LocationImageModel> locationImages) {
        this.context = context;
        this.layoutinflater = LayoutInflater.from(context);
        this.locationImages = locationImages;
    }

    @Override
    public int getCount() {
        return (locationImages == null) ? 0 : locationImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as its key, so comparing identities is
        // enough.
        return view == ((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {


        View view = layoutinflater.inflate(R.layout.row_mediagallery, null, false);
        ViewHolder viewHolder = new ViewHolder();
        // The ViewHolder is local and not stored on the view, so it only groups the lookup for
        // this call.
        final LocationImageModel objImg = locationImages.get(position);
        viewHolder.img_zoom = (ImageViewTouch) view.findViewById(R.id.img_zoom);
        viewHolder.img_zoom.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        viewHolder.img_zoom.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // With a null or empty URL no load starts, and the page stays without an image or
        // placeholder.
        if (!TextUtils.isEmpty(objImg.getLocationImageUrl())) {
            setZoomImage(objImg.getLocationImageUrl(), viewHolder.img_zoom);
        }

        // The page is inserted at index 0 of the container; ViewPager places pages by their own
        // layout data.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so pages are destroyed and recreated on each
        // data change instead of being kept.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Waits until the view is laid out before loading. onPreDraw removes itself first, so the load
     * runs once per view. It then logs the measured size and starts Glide with a placeholder and
     * full disk caching. Returning true lets the current draw go on. Exceptions from Glide are
     * printed and not passed on.
     */
    private synchronized void setZoomImage(final String imageUrl, final ImageViewTouch img_zoom) {

        if (!TextUtils.isEmpty(imageUrl)) {

            img_zoom.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    img_zoom.getViewTreeObserver().removeOnPreDrawListener(this);
                    MyBugfender.Log.d(TAG, "Zoom width = " + img_zoom.getMeasuredWidth() + " Zoom height = " + img_zoom.getMeasuredHeight());
                    try {
                        Glide.with(context)
                                .load(imageUrl)
                                .placeholder(R.drawable.ic_big_loading_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(img_zoom);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            });
        }
    }

    private class ViewHolder {
        ImageViewTouch img_zoom = null;
    }

}
