/*
 * ImageView that loads its picture from a URL by starting a new ImageLoadTask on each loadImage
 * call.
 */
package com.daldarix.upsdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldarix.upsdk.net.task.ImageLoadTask;

/**
 * 加载网络图片的ImageView，地址为空时保持原样
 */
public class NetWorkImageView extends ImageView {

    public NetWorkImageView(Context context) {
        super(context);
    }

    public NetWorkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadImage(String url) {
        // A null or empty URL starts no task and leaves the current image in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new ImageLoadTask(url, this).execute();
    }
}
