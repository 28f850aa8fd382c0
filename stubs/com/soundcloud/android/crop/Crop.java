// Stand-in for com.soundcloud.android.crop.Crop (image crop library; the form the app calls is not published).
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Builds the request for {@link CropImageActivity}, which crops and scales the source image,
 * writes it to the destination Uri and answers REQUEST_CROP with RESULT_OK (output Uri) or
 * RESULT_ERROR (the error).
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";
    static final String EXTRA_MAX_X = "max_x";
    static final String EXTRA_MAX_Y = "max_y";
    static final String EXTRA_QUALITY = "image_quality";
    static final String EXTRA_OVERLAY_TEXT = "overlay_text";
    static final String EXTRA_CROP_ENABLE = "crop_enable";
    static final String EXTRA_ERROR = "error";

    private final Intent mCropIntent;

    private Crop(Uri source, Uri destination) {
        mCropIntent = new Intent();
        mCropIntent.setData(source);
        mCropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Aspect ratio of the cut, e.g. 10 and 10 for a square.
     */
    public Crop withAspect(int x, int y) {
        mCropIntent.putExtra(EXTRA_ASPECT_X, x);
        mCropIntent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /**
     * The output is scaled down to fit inside width x height.
     */
    public Crop withMaxSize(int width, int height) {
        mCropIntent.putExtra(EXTRA_MAX_X, width);
        mCropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    /**
     * JPEG quality of the output, 0 to 100.
     */
    public Crop withImageQuality(int quality) {
        mCropIntent.putExtra(EXTRA_QUALITY, quality);
        return this;
    }

    /**
     * Text drawn on the output image; "\n" starts a new line.
     */
    public Crop withOverlayText(String text) {
        mCropIntent.putExtra(EXTRA_OVERLAY_TEXT, text);
        return this;
    }

    /**
     * false keeps the whole image (only scaled); true cuts it to the aspect ratio.
     */
    public Crop withIsCropEnable(boolean enable) {
        mCropIntent.putExtra(EXTRA_CROP_ENABLE, enable);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(getIntent(context), REQUEST_CROP);
    }

    private Intent getIntent(Context context) {
        mCropIntent.setClass(context, CropImageActivity.class);
        return mCropIntent;
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
