// Stand-in for com.soundcloud.android.crop.CropUtil (image crop library; the form the app calls is not published).
package com.soundcloud.android.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the crop library: EXIF rotation, Uri to file and bitmap, fitting a size into
 * bounds and drawing a text stamp.
 */
public class CropUtil {
    private static final String TAG = CropUtil.class.getName();

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            // nothing to do
        }
    }

    /**
     * Degrees the image must be turned clockwise to stand upright: 0, 90, 180 or 270. A null or
     * unreadable file gives 0.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error getting Exif data", e);
            return 0;
        }
    }

    /**
     * The file behind a file:// Uri, or behind a content:// Uri whose provider reports a data
     * path; null otherwise.
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (columnIndex != -1) {
                        String filePath = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(filePath)) {
                            return new File(filePath);
                        }
                    }
                }
            } catch (Exception e) {
                // The provider has no data column.
                Log.d(TAG, "no file path for " + uri);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Decodes the image behind the Uri, or null when it can't be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Error reading image " + uri, e);
            return null;
        } finally {
            closeSilently(inputStream);
        }
    }

    /**
     * Width and height of the source scaled by one factor so that it just fits inside maxWidth x
     * maxHeight, e.g. 1440x2560 into 720x1280 gives 720x1280 and 2000x1000 into 720x1280 gives
     * 720x360. Each side is at least 1.
     */
    public static int[] calculateAspectRatioFit(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        float ratio = Math.min((float) maxWidth / srcWidth, (float) maxHeight / srcHeight);
        return new int[]{Math.max(1, Math.round(srcWidth * ratio)), Math.max(1, Math.round(srcHeight * ratio))};
    }

    /**
     * A copy of the bitmap with the text in white on a dark band at the bottom left, one line per
     * "\n". The text size follows the image width.
     */
    public static Bitmap drawTextOnBitmap(Context context, Bitmap bitmap, String text) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = bitmap.copy(config, true);
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(Math.max(12f, result.getWidth() / 28f));

        String[] lines = text.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float padding = lineHeight / 3;
        float bandTop = result.getHeight() - lines.length * lineHeight - 2 * padding;

        Paint bandPaint = new Paint();
        bandPaint.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, bandTop, result.getWidth(), result.getHeight(), bandPaint);

        float y = bandTop + padding - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line.trim(), padding, y, textPaint);
            y += lineHeight;
        }
        return result;
    }
}
