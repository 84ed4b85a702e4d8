/*
 * Splash screen that waits one second and then opens the UPS user system set up in onCreate. It
 * also receives that system's share and exit callbacks. When UPS asks to share, onShare builds a
 * ShareDialog and stores its context. Picking an item runs ShareItemOnClickListener, which fills
 * one Platform.ShareParams and sends it through ShareSDK to QQ, QZone, WeChat or Moments, or shows
 * a QR code dialog instead. mShareContext and mShareDialog carry state between these callbacks, so
 * an item click depends on onShare having run first.
 */
package com.ixvevel.daren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.daldarix.upsdk.UPS;
import com.daldarix.upsdk.UPSExitListener;
import com.daldarix.upsdk.UPSListener;

import java.util.HashMap;

public class SplashActivity extends Activity implements UPSExitListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The user system is initialised first, before the setters below are called on
		// UPS.getInstance(). Those setters configure the title, channel, version code and colours.
		UPS.initUserSystem(this, "YOUR_UPS_APP_ID", "999999");
		UPS.getInstance().setUpsTitleText(APP_NAME);
		UPS.getInstance().setUpsChannel("daren");
		UPS.getInstance().setAppVersionCode(BuildConfig.VERSION_CODE);

		UPS.getInstance().setUpsMainBg("#f9692c", "#FFFFFF");
		// The update and task-finished callbacks are left empty, so only onShare does any work.
		UPS.getInstance().setUpsListener(new UPSListener() {
			@Override
			public void onUpdateApk(Context context) {
			}

			@Override
			public void onTaskFinished(String arg0) {
			}

			@Override
			public void onShare(Context context, String url, String imagePath,
					String title, String text) {
				// Kept in fields because the item listener needs this context for ShareSDK init
				// and the QR dialog, and needs the dialog to dismiss it.
				mShareContext = context;
				mShareDialog = new ShareDialog(context);
				mShareDialog
						.setCancelButtonOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mShareDialog.dismiss();
							}
						});
				mShareDialog
						.setOnItemClickListener(new ShareItemOnClickListener(
								url, imagePath, title, text));
			}

		});

		UPS.getInstance().setUpsExitListener(this);

		// The delay keeps the splash layout on screen for 1000 ms before MSG_SHOW_UPS reaches
		// SplashHandler.
		mSplashHandler.sendEmptyMessageDelayed(MSG_SHOW_UPS, 1000);

	}

	/**
	 * Share outcomes are ignored except errors, which are logged together with their throwable.
	 */
	private class MyShareCallback implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			Log.e("test", "share error", arg2);
		}

	}

	private class ShareItemOnClickListener implements
			AdapterView.OnItemClickListener {

		private String mShareTitle;
		private String url;
		private String mShareSubTitle;
		private String mImagePath;

		public ShareItemOnClickListener(String url, String imagePath,
				String shareTitle, String shareSubTitle) {
			this.url = url;
			this.mImagePath = imagePath;
			this.mShareTitle = shareTitle;
			this.mShareSubTitle = shareSubTitle;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Uses the context passed to onShare, not the activity. ShareSDK is initialised on
			// every click, just before the platform lookup.
			ShareSDK.initSDK(mShareContext.getApplicationContext());
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(mShareTitle);
			sp.setTitleUrl(url);
			sp.setText(mShareSubTitle);
			sp.setImageUrl(mImagePath);
			// Each adapter item is a map, and its "ItemText" value selects the branch. Text that
			// matches none of the five labels shows the toast in the final else.
			HashMap<String, Object> item = (HashMap<String, Object>) arg0
					.getItemAtPosition(position);
			if (item.get("ItemText").equals(
					"QQ")) {
				Platform qq = ShareSDK.getPlatform(QQ.NAME);
				qq.setPlatformActionListener(new MyShareCallback());
				qq.share(sp);
			} else if (item.get("ItemText").equals(
					"QQ空间")) {
				Platform qzone = ShareSDK.getPlatform(QZone.NAME);
				qzone.setPlatformActionListener(new MyShareCallback());
				// 设置QQ空间分享时，才用到的分享URL
				sp.setSiteUrl(url);
				qzone.share(sp);
			} else if (item.get("ItemText").equals(
					"二维码")) {
				Dialog qrcodeDialog = DarenUtils.getQrcodeDialog(mShareContext,
						url, APP_NAME);
				qrcodeDialog.show();
			} else if (item.get("ItemText").equals(
					"微信")) {
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(new MyShareCallback());
				// The WeChat targets get the link through setUrl with type SHARE_WEBPAGE. The QQ
				// targets rely on the setTitleUrl call above.
				sp.setUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				wechat.share(sp);
			} else if (item.get("ItemText").equals(
					"朋友圈")) {
				Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(new MyShareCallback());
				sp.setUrl(url);
				sp.setShareType(Platform.SHARE_WEBPAGE);
				wechatMoments.share(sp);
			} else {
				Toast.makeText(SplashActivity.this, "您选择了不合法平台",
						Toast.LENGTH_SHORT).show();
			}
			// Reached after every branch, including the invalid-platform toast, so the dialog
			// always closes on a click.
			mShareDialog.dismiss();

		}

	}

	@Override
	public boolean onProcessExit() {
		// With mExitTime starting at 0, the first call always passes this check: it shows the
		// toast, records the time, finishes the activity and returns false. A call within 2000 ms
		// of the recorded time returns true without updating it. For example, calls at t and
		// t+1500 return false, then true.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
			finish();
			return false;
		}
		return true;
	}

	private static final int MSG_SHOW_UPS = 1001;
	private final String APP_NAME = "红包达人";

	private class SplashHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// There is no break here, so control falls into default, which only breaks.
			case MSG_SHOW_UPS:
				UPS.getInstance().showUserSystem(SplashActivity.this);
			default:
				break;
			}
		}
	}

	private Context mShareContext;
	private ShareDialog mShareDialog;

	/**
	 * Created while the activity is constructed on the main thread, so delayed messages are
	 * handled on that thread's looper.
	 */
	private SplashHandler mSplashHandler = new SplashHandler();
	private long mExitTime = 0;
}
