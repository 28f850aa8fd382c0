/*
 * Queries a content Uri once, at construction, and keeps its display name, MIME type and file
 * path. When the query gives nothing, the getters fall back to the Uri: the path becomes
 * Uri.getPath(), and the name becomes the text after the path's last slash. Static helpers build
 * Uris through FileProvider or in the external cache.
 */
package com.melretia.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class UriFileUtils {

    private Uri FileUri = null;
    private String FileDisplay_Name = null, FileMime_Type = null, FilePath = null;

    /**
     * A null Uri leaves every field null. Only the first row is read, and the cursor is closed in
     * finally. A failure, such as a missing column from getColumnIndexOrThrow, is printed and
     * leaves the remaining fields unset.
     */
    public UriFileUtils(Context context, Uri mUri) {
        FileUri = mUri;
        if (FileUri == null) {
            return;
        }

        try {
            String[] proj = {
                    MediaStore.MediaColumns.TITLE,
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.MIME_TYPE,
                    MediaStore.MediaColumns.DATA
            };

            Cursor cursor = context.getContentResolver().query(FileUri, proj, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        FileDisplay_Name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                        FileMime_Type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE));
                        FilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    }
                } finally {
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With no display name and path "/a/b/pic.jpg", the last slash is at index 4 and the result is
     * "pic.jpg".
     */
    public String getFileDisplay_Name() {
        try {
            if (TextUtils.isEmpty(FileDisplay_Name)) {
                if (!TextUtils.isEmpty(getFilePath())) {
                    int index = getFilePath().lastIndexOf("/");
                    if (index >= 0) {
                        return getFilePath().substring(index + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return FileDisplay_Name;
    }

    public String getFileMime_Type() {
        return FileMime_Type;
    }

    public String getFilePath() {
        if (TextUtils.isEmpty(FilePath) && FileUri != null) {
            return FileUri.getPath();
        }
        return FilePath;
    }

    public static Uri getUriWithFileProvider(Context context, File file) {
        // The authority string must match a FileProvider declared in the app manifest, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.melretia.iredarca.provider", file);
    }

    public static Uri getUri(Context context, String filename) {
        File file = new File(context.getExternalCacheDir(),filename);
        return Uri.fromFile(file);
    }
}
