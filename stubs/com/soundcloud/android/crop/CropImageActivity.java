// Stand-in for com.soundcloud.android.crop.CropImageActivity (image crop library; the form the app calls is not published).
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Does the work of a {@link Crop} request at once, with no crop screen: turns the source upright,
 * cuts the centre to the aspect ratio when cropping is enabled, scales it into the maximum size,
 * draws the overlay text and writes a JPEG to the output Uri.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            saveOutput(intent, source, output);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
        }
        finish();
    }

    private void saveOutput(Intent intent, Uri source, Uri output) throws IOException {
        if (output == null) {
            throw new IOException("No output Uri");
        }
        Bitmap bitmap = CropUtil.getBitmapFromUri(this, source);
        if (bitmap == null) {
            throw new IOException("The image could not be loaded");
        }

        int rotation = CropUtil.getExifRotation(CropUtil.getFromMediaUri(this, getContentResolver(), source));
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, 0);
        if (intent.getBooleanExtra(Crop.EXTRA_CROP_ENABLE, true) && aspectX > 0 && aspectY > 0) {
            // The largest centred rectangle of that ratio.
            int[] cut = CropUtil.calculateAspectRatioFit(aspectX, aspectY, bitmap.getWidth(), bitmap.getHeight());
            int width = Math.min(cut[0], bitmap.getWidth());
            int height = Math.min(cut[1], bitmap.getHeight());
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }

        int maxX = intent.getIntExtra(Crop.EXTRA_MAX_X, 0);
        int maxY = intent.getIntExtra(Crop.EXTRA_MAX_Y, 0);
        if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
            int[] size = CropUtil.calculateAspectRatioFit(bitmap.getWidth(), bitmap.getHeight(), maxX, maxY);
            bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
        }

        String overlayText = intent.getStringExtra(Crop.EXTRA_OVERLAY_TEXT);
        if (overlayText != null) {
            bitmap = CropUtil.drawTextOnBitmap(this, bitmap, overlayText);
        }

        OutputStream outputStream = null;
        try {
            outputStream = getContentResolver().openOutputStream(output);
            if (outputStream == null) {
                throw new IOException("Cannot write " + output);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(Crop.EXTRA_QUALITY, 90), outputStream);
        } finally {
            CropUtil.closeSilently(outputStream);
        }
    }
}
