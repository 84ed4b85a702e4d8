/*
 * Downloads one image with GET in doInBackground and, back on the main thread in onPostExecute,
 * puts it in the ImageView. Every failure ends as a null bitmap, which onPostExecute ignores: an
 * empty URL, a non-200 status, an I/O error, or data BitmapFactory cannot decode.
 */
package com.daldarix.upsdk.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载图片，成功后显示在ImageView上；失败时不改变ImageView
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;
    private String mUrl;
    private ImageView mImageView;

    public ImageLoadTask(String url, ImageView imageView) {
        mUrl = url;
        mImageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoInput(true);
            // Any status but 200, for example 404 or 304, yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The view may be null; the decoded bitmap is then simply dropped.
        if (bitmap != null && mImageView != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
