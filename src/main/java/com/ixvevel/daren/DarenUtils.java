/*
 * Builds a dialog that shows a QR code for a URL together with an app name. getQrcodeDialog
 * inflates the layout, sizes the code to 200 dp in pixels and asks createQrcodeBitmap to encode
 * it. When that yields null, the image view keeps whatever the layout gives it. The dialog is
 * returned unshown, closes on an outside touch and has no title bar.
 */
package com.ixvevel.daren;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

public class DarenUtils {

	/** 二维码边长（dp） */
	private static final int QRCODE_SIZE_DP = 200;

	/**
	 * 返回一个未显示的对话框，内容为 url 的二维码和应用名称。
	 */
	public static Dialog getQrcodeDialog(Context context, String url,
			String appName) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode,
				null);
		ImageView qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
		TextView name = (TextView) view.findViewById(R.id.tv_qrcode_name);
		name.setText(appName);

		// Adding 0.5 rounds to the nearest pixel, so a product of 266.6 becomes 267 instead of
		// 266.
		int size = (int) (QRCODE_SIZE_DP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		Bitmap bitmap = createQrcodeBitmap(url, size);
		if (bitmap != null) {
			qrcode.setImageBitmap(bitmap);
		}

		Dialog dialog = new Dialog(context);
		// The no-title request has to come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * 生成二维码图片，内容为空或编码失败时返回 null
	 */
	private static Bitmap createQrcodeBitmap(String content, int size) {
		if (content == null || content.length() == 0) {
			return null;
		}
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// UTF-8 lets non-ASCII text encode, and a margin of one module keeps a thin white border.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content,
					BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row at y * width + x, matching setPixels with a
					// stride of width; set modules become black.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK
							: Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			Log.e("DarenUtils", "qrcode encode error", e);
			return null;
		}
	}
}
