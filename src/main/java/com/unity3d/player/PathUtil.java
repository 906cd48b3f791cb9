/*
 * Turns a content or file Uri into a filesystem path string, or null when no path is found.
 * getPath uses the document-aware resolver. That resolver first sorts document Uris by provider
 * authority into media, downloads and external storage cases, and otherwise treats the Uri as a
 * plain content or file Uri. Every content lookup goes through getDataColumn, which reads the
 * _data column of the first row a ContentResolver query returns.
 */
package com.unity3d.player;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

public class PathUtil {

    /**
     * The result can be null for unknown schemes, unmatched providers or failed queries, so
     * callers must check it.
     */
    public static String getPath(Context context, Uri uri) {
        return getRealPathFromUriAboveApi19(context, uri);
    }


    /**
     * 4.4以下获取路径的方式
     *
     * @param context
     * @param uri
     * @return
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        // A Uri without a scheme is taken as a bare path; schemes other than file and content
        // return null.
        String filePath = null;
        String uriScheme = uri.getScheme();
        if (uriScheme == null)
            filePath = uri.getPath();
        else if ("file".equals(uriScheme)) {
            filePath = uri.getPath();
        } else if ("content".equals(uriScheme)) {
            filePath = getDataColumn(context, uri, null, null);
        }
        return filePath;
    }

    /**
     * 4.4及以上获取路径的方式
     *
     * @param context
     * @param uri
     * @return
     */
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        // isDocumentUri is checked first, so a document Uri from a provider other than the three
        // below returns null instead of falling through to the plain content query.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            //如果是document类型的uri,获取ID表示,然后解析
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // 使用':'分割
                String id = documentId.split(":")[0];
                Uri mediaUri;
                if ("image".equals(id)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(id)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(id)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                String selection = MediaStore.Images.Media._ID + "=?";
                // For image:42 this selects _id=? with argument 42 in the images table. The images
                // _ID name is the shared _id column, so video and audio use it too. A media id
                // without a colon throws here.
                String[] selectionArgs = {documentId.split(":")[1]};
                filePath = getDataColumn(context, mediaUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                // Newer providers give "raw:" and a path, or an id with another prefix, which has
                // no row here.
                if (documentId.startsWith("raw:")) {
                    return documentId.substring("raw:".length());
                } else if (!TextUtils.isDigitsOnly(documentId)) {
                    return null;
                }
                Uri contentUri = Uri.parse("content://downloads/public_downloads");
                Uri dowUri = ContentUris.withAppendedId(contentUri, Long.valueOf(documentId));
                filePath = getDataColumn(context, dowUri, null, null);
            } else if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider
                final String[] split = documentId.split(":");
                // An id like primary:DCIM/a.jpg maps to DCIM/a.jpg under the external storage
                // directory; other volumes, or ids without a colon, leave filePath null.
                if (split.length >= 2) {
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            }
        } else {
            //不是document类型的URI ,获取方式跟之前一样
            if ("content".equalsIgnoreCase(uri.getScheme())) { //如果URI的schema 是 content
                filePath = getDataColumn(context, uri, null, null);
            } else if ("file".equals(uri.getScheme())) {
                filePath = uri.getPath();
            }
        }
        return filePath;
    }

    /**
     * 查询Uri对应记录的"_data"列（文件路径）
     *
     * @param uri
     * @return
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            // Only the first row is read; a null cursor, no rows, or any query exception all give
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            // 查询失败时返回null
        } finally {
            // Closing in finally releases the cursor both on the return path and after a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

}
