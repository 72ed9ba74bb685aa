/*
 * Turns a Uri into a filesystem path: file Uris give their own path, content Uris give the
 * provider's _data column, and every other case gives null.
 */
package com.garrenia.nativetoolkit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {
    // The file path of a file Uri or of a MediaStore content Uri (its _data column); null when
    // there is none.
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = { MediaStore.MediaColumns.DATA };
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider leaves the column out of its result.
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            // Providers without a _data column may refuse the query.
        }
        // Reached for a null or empty cursor and for a refused query.
        return null;
    }
}
