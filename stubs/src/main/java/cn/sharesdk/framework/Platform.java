// Stand-in for ShareSDK: a share target. share() keeps the last params (getLastShareParams) and
// reports onComplete to the listener on the main thread; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private PlatformActionListener mListener;
	private ShareParams mLastShareParams;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		mLastShareParams = params;
		final PlatformActionListener listener = mListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The result map is always empty and onError or onCancel never fire here, unlike
				// ShareSDK, which reports onError when a share fails, such as when the target
				// client is missing.
				listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public ShareParams getLastShareParams() {
		return mLastShareParams;
	}

	public static class ShareParams {

		private String mTitle;
		private String mTitleUrl;
		private String mText;
		private String mImageUrl;
		private String mSiteUrl;
		private String mUrl;
		private int mShareType;

		public void setTitle(String title) {
			mTitle = title;
		}

		public String getTitle() {
			return mTitle;
		}

		public void setTitleUrl(String titleUrl) {
			mTitleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return mTitleUrl;
		}

		public void setText(String text) {
			mText = text;
		}

		public String getText() {
			return mText;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}

		public String getImageUrl() {
			return mImageUrl;
		}

		public void setSiteUrl(String siteUrl) {
			mSiteUrl = siteUrl;
		}

		public String getSiteUrl() {
			return mSiteUrl;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}

		public void setShareType(int shareType) {
			mShareType = shareType;
		}

		public int getShareType() {
			return mShareType;
		}
	}
}
