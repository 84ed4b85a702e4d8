/*
 * Turns a Uri into a filesystem path: file or scheme-less Uris give their path directly, content
 * Uris are looked up through the resolver's data column, and any other scheme, failed query or
 * missing column yields null.
 */
package com.daldarix.upsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Uri转换为文件路径：file或无scheme直接取路径，content从媒体库查询；无法解析时返回null
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        String data = null;
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Only the first row is read; exceptions are swallowed, leaving data null, and the
                // finally block closes the cursor in every case.
                cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return data;
    }
}
