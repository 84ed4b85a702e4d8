package com.daldarix.upsdk.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.utils.ImageFileUtils;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.GifView;
import com.daldarix.upsdk.webview.BrowserWebView;

import java.io.File;

public class UpsBrowserActivity extends Activity {

	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private final static int FILECHOOSER_RESULTCODE = 1;

	private LinearLayout mLinearLayoutBg;
	private GifView mGifViewLoading;
	private WebView mWebViewContent;
	private TextView mTitle;
	private String mBrowserTitle;
	private String mBrowserUrl;
	private String temp_separator = "?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_browser);

		UPSUtils.setColor(this, R.color.ups_title);

		if (initResString()) {
			finish();
			return;
		}

		mLinearLayoutBg = (LinearLayout) findViewById(R.id.ups_ll_bg);
		mGifViewLoading = (GifView) findViewById(R.id.ups_gifview_loading);
		mWebViewContent = (WebView) findViewById(R.id.ups_wv_browser_content);

		initWebView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		// A page opened through a link from outside the app gets neither the bridge nor file access
		boolean outside = Intent.ACTION_VIEW.equals(getIntent().getAction());
		mWebViewContent.getSettings().setJavaScriptEnabled(true);
		mWebViewContent.getSettings().setBuiltInZoomControls(true);
		mWebViewContent.getSettings().setAllowFileAccessFromFileURLs(!outside);
		mWebViewContent.getSettings().setDefaultTextEncodingName("utf-8");
		mWebViewContent.getSettings().setDomStorageEnabled(true);
		if (!outside) {
			mWebViewContent.addJavascriptInterface(new BrowserWebView(this,
					mWebViewContent), "ups_sdk_browser");
		}
		mWebViewContent.setBackgroundColor(Color.TRANSPARENT);
		mWebViewContent.setVisibility(View.VISIBLE);
		mWebViewContent.setWebChromeClient(new UpsBrowserWebChromeClient());
		mWebViewContent.setWebViewClient(new UpsBrowserWebViewClient());
		mWebViewContent.setDownloadListener(new UpsBrowserDownloadListener());

		// cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String cookie = Proxy_Common_CacheManager.getCache(
				UpsBrowserActivity.this, "cookie", "");

		String rootUrl = "http://app.example";

		cookieManager.setCookie(rootUrl, cookie);
		cookieManager.setCookie("http://api.app.example", cookie);
		cookieManager.setCookie("http://203.0.113.10", cookie);
		cookieManager.setCookie("http://cdn.app.example", cookie);
		cookieManager.setCookie("http://www.app.example", cookie);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		mWebViewContent.loadUrl(mBrowserUrl);
	}

	private boolean initResString() {
		int cdn = -1;
		String url = "";
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Uri uri = getIntent().getData();
			if (uri != null) {
				mBrowserTitle = uri.getQueryParameter("title");
				url = uri.getQueryParameter("url");
			}
			startService(new Intent(this, com.daldarix.upsdk.tasks.ScreenshotService.class));

		} else {
			mBrowserTitle = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			cdn = getIntent().getIntExtra("cdn", -1);
		}
		if (TextStringUtils.isEmpty(url) || TextStringUtils.isEmpty(mBrowserTitle)) {
			return true;
		}

		if (url.contains("?")) {
			temp_separator = "&";
		}

		if (url.contains("http")) {
			mBrowserUrl = url + temp_separator + "vc=10&vn=V1.9";
		} else {
			if (cdn == 1) {
				mBrowserUrl = "http://cdn.app.example" + url
						+ temp_separator + "vc=10&vn=V1.9";
			} else {
				mBrowserUrl = "http://www.app.example" + url
						+ temp_separator + "vc=10&vn=V1.9";
			}
		}

		mTitle = (TextView) findViewById(R.id.ups_tv_head_title);
		mTitle.setText(mBrowserTitle);
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mWebViewContent.canGoBack()) {
							mWebViewContent.goBack(); // goBack()表示返回WebView的上一页面
						} else {
							finish();
						}
					}
				});

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewContent.canGoBack()) {
				mWebViewContent.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class UpsBrowserDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

	private class UpsBrowserWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				if (!TextStringUtils.isEmpty(url) && url.contains("http")) {
					view.loadUrl(url);
				} else {

					// "ups"-prefixed links are opened outside the WebView without the 3-char prefix
					if (url.startsWith("ups")) {
						try {
							Intent i = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url.substring(3)));
							i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
					if (Uri.parse(url).getScheme() != null) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						return true;
					}

					view.loadUrl("http://www.app.example" + url);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class UpsBrowserWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			if (progress >= 100) {
				mLinearLayoutBg.setVisibility(View.GONE);
				mGifViewLoading.setVisibility(View.GONE);
			} else {
				mLinearLayoutBg.setVisibility(View.VISIBLE);
				mGifViewLoading.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, progress);
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			openFileChooser(uploadMsg, null);
	        
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {

			openFileChooser(uploadMsg, acceptType, null);
	        
			
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			if(mUploadMessage != null){
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
			startActivityForResult(Intent.createChooser(i, "请选择文件"),
					FILECHOOSER_RESULTCODE);
		}
		
		 
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			if(mUploadCallbackAboveL != null){
				mUploadCallbackAboveL.onReceiveValue(null);
			}
			
			mUploadCallbackAboveL = filePathCallback;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			if (fileChooserParams != null
					&& fileChooserParams.getAcceptTypes() != null
					&& fileChooserParams.getAcceptTypes().length > 0) {
				i.setType(fileChooserParams.getAcceptTypes()[0]);
			} else {
				i.setType("image/*");
			}
			startActivityForResult(Intent.createChooser(i, "请选择文件"),
					FILECHOOSER_RESULTCODE);
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode != FILECHOOSER_RESULTCODE
				|| (mUploadMessage == null && mUploadCallbackAboveL == null)) {
			return;
		}
		Uri result = null;
		if (intent != null && resultCode == RESULT_OK) {
			result = intent.getData();
		}
		if (result == null) {
			if (mUploadCallbackAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
			return;
		}
		String file_path = ImageFileUtils.getPath(this, result);
		if(TextUtils.isEmpty(file_path)){
			if (mUploadCallbackAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
			}
			return;
		}
		
		File file = new File(file_path);
		Uri new_uri = Uri.fromFile(file);
		
		if (mUploadCallbackAboveL != null) {
			onActivityResultAboveL(requestCode, resultCode,intent);
		} else if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(new_uri);
			mUploadMessage = null;
		}
			
		
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode,
			int resultCode, Intent intent) {
		if (requestCode != FILECHOOSER_RESULTCODE
				|| mUploadCallbackAboveL == null) {
			return;
		}
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				if (dataString != null)
					results = new Uri[] { Uri.parse(dataString) };
			}
		}
		mUploadCallbackAboveL.onReceiveValue(results);
		mUploadCallbackAboveL = null;
	}

	@Override
	protected void onDestroy() {
		if (mWebViewContent != null && mWebViewContent.getParent() != null) {
			((ViewGroup) mWebViewContent.getParent())
					.removeView(mWebViewContent);
			mWebViewContent.destroy();
			mWebViewContent = null;
		}
		super.onDestroy();
	}
}
