/*
 * Debug dialog that lists a fixed set of API base addresses in a ListView. The constructor builds
 * the rows, binds them with a SimpleAdapter and shows the dialog at once, so callers attach
 * setOnItemClickListener afterwards.
 */
package com.daldarix.upsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.daldarix.upsdk.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 调试用：列出 SDK 使用的接口地址。构造时即显示，调用方随后设置点击监听。
 */
public class HttpUtilsDialog extends Dialog {
    private static final String[] API_HOSTS = {
            "http://api.service.example",
            "http://api.upsdk.example",
            "http://api.sample-rewards.example",
            "http://api.sample-host.example",
            "http://api.taskhost.example",
            "http://api.app.example"
    };

    private ListView mListView;

    public HttpUtilsDialog(Context context) {
        super(context);
        setTitle("接口地址");
        setContentView(R.layout.ups_dialog_http_utils);

        // Each row is a one-entry map whose "ItemText" value the adapter copies into the item's
        // text view; rows keep the array order, so click position i is the i-th address.
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        for (String host : API_HOSTS) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemText", host);
            items.add(item);
        }
        mListView = (ListView) findViewById(R.id.ups_lv_http_utils);
        mListView.setAdapter(new SimpleAdapter(context, items, R.layout.ups_item_http_utils,
                new String[]{"ItemText"}, new int[]{R.id.ups_tv_http_item}));
        show();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }
}
