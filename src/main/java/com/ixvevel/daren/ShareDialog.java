/*
 * Bottom sheet that lists five share targets in a grid. The constructor inflates the layout, fills
 * the grid from two parallel arrays, pins the window to the bottom at full width and shows itself.
 * Callers therefore attach the cancel and item listeners after construction.
 */
package com.ixvevel.daren;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享面板：构造时即从底部弹出，调用方随后设置取消按钮和平台点击的监听。
 */
public class ShareDialog extends Dialog {

	/**
	 * Images and labels are paired by index and the loop runs over the labels, so both arrays must
	 * keep the same length and order. The position passed to the item listener is that index.
	 */
	private static final int[] SHARE_IMAGES = { R.drawable.share_qq,
			R.drawable.share_qzone, R.drawable.share_qrcode,
			R.drawable.share_wechat, R.drawable.share_moments };

	private static final String[] SHARE_TEXTS = { "QQ", "QQ空间", "二维码", "微信",
			"朋友圈" };

	private GridView mGridView;

	private Button mBtnCancel;

	public ShareDialog(Context context) {
		super(context, R.style.share_dialog);
		setContentView(R.layout.dialog_share);

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < SHARE_TEXTS.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// These keys are the ones the adapter maps to each cell's icon and text views.
			item.put("ItemImage", SHARE_IMAGES[i]);
			item.put("ItemText", SHARE_TEXTS[i]);
			items.add(item);
		}
		mGridView = (GridView) findViewById(R.id.gv_share);
		mGridView.setAdapter(new SimpleAdapter(context, items,
				R.layout.item_share, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.iv_share_icon, R.id.tv_share_text }));
		mBtnCancel = (Button) findViewById(R.id.btn_share_cancel);

		Window window = getWindow();
		// Gravity and size are set before show, so the sheet appears at the bottom, screen-wide
		// and only as tall as its content.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		show();
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		mBtnCancel.setOnClickListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGridView.setOnItemClickListener(listener);
	}
}
