/*
 * Resolves a content or file Uri to a filesystem path. getPath returns file Uris directly, maps
 * the three system document providers by their document ids, and sends everything else to
 * getDataColumn, which reads the media DATA column through the content resolver; null means no
 * path was found.
 */
package com.pelrirel.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked document's Uri into a file path that can be uploaded.
 */
public class PathUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            // A document id such as "image:42" splits into a kind and a row id;
            // "primary:Download/a.pdf" into a volume and a relative path.
            String[] split = documentId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Always joins split[1] to the primary external storage root; an id with no
                    // colon throws here.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                case "com.android.providers.downloads.documents":
                    // The download's document id must be numeric, or Long.parseLong throws out of
                    // getPath.
                    Uri downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                    return getDataColumn(context, downloads, null, null);
                case "com.android.providers.media.documents":
                    Uri media = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Files.getContentUri("external");
                    // For "image:42" this looks up row 42 of the images table.
                    return getDataColumn(context, media, "_id=?", new String[]{split[1]});
            }
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DATA column;
                // try-with-resources closes the cursor either way.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
