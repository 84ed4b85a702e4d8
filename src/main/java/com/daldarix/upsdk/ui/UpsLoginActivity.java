/*
 * Logs the user in with a phone number and password, which are posted to the login endpoint
 * through UpsHttpManager. LoginHandler handles the reply on the main thread. On success it caches
 * the returned uid and user_id, opens UpsMainActivity with type 3001 and rechecks the ad
 * configuration; otherwise a toast shows the server or network error. Other links open the
 * password screen or a help page in the in-app browser, and a cached "user_binded" of 0 shows a
 * dialog on open.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.UpsMainActivity;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.tasks.MyTaskManager;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.BinderDialog;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsLoginActivity extends Activity {

	/**
	 * Created with the activity on the main thread, so responses are handled there.
	 */
	private LoginHandler mLoginHandler = new LoginHandler();

	private EditText mEtLoginPhone, mEtLoginPassword;

	/**
	 * Recreated for each login attempt, just before the request is queued; LoginHandler dismisses
	 * it.
	 */
	private Dialog mLoadingDialog;

	private BinderDialog mBinderDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_login);
		UPSUtils.setColor(this, R.color.ups_title);
		TextView title = (TextView) findViewById(R.id.ups_tv_head_title);
		title.setText(getString(R.string.ups_title_login));
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mEtLoginPhone = (EditText) findViewById(R.id.ups_et_login_phone);
		mEtLoginPassword = (EditText) findViewById(R.id.ups_et_login_password);
		findViewById(R.id.ups_tv_login_forget).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(UpsLoginActivity.this,
								UpsPasswordActivity.class);
						startActivity(intent);
					}
				});

		findViewById(R.id.ups_tv_login_onekey_register)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(UpsLoginActivity.this,
								UpsBrowserActivity.class);
						intent.putExtra("title",
								getString(R.string.ups_title_question));
						intent.putExtra("url",
								"http://www.sample-rewards.example/user/login/help");
						startActivity(intent);
					}
				});

		findViewById(R.id.ups_btn_login_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						String phoneNumber = mEtLoginPhone.getText().toString();
						String password = mEtLoginPassword.getText().toString();

						// Empty fields are checked first, then the phone format through
						// isRightPhone. Only when both pass is the loading dialog shown and the
						// request queued.
						if (TextUtils.isEmpty(phoneNumber)
								|| TextUtils.isEmpty(password)) {
							Toast.makeText(UpsLoginActivity.this,
									getString(R.string.ups_login_phone_empty), Toast.LENGTH_SHORT).show();
						} else if (!TextStringUtils.isRightPhone(phoneNumber)) {
							Toast.makeText(UpsLoginActivity.this,
									getString(R.string.ups_login_phone_right), Toast.LENGTH_SHORT).show();
						} else {
							mLoadingDialog = LoadingDialog
									.createLoadingDialog(
											UpsLoginActivity.this,
											getString(R.string.ups_login_loading));
							mLoadingDialog.show();
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("phone", phoneNumber);
							params.put("password", password);
							UpsHttpRunnableTask task = new UpsHttpRunnableTask(
									UpsLoginActivity.this,
									"http://api.sample-rewards.example/user/login", params,
									mLoginHandler);
							UpsHttpManager.getInstance(UpsLoginActivity.this)
									.addRequest(task);
						}
					}
				});

		// -1 is the default when nothing is cached; only 0 shows the dialog.
		int binded = Proxy_Common_CacheManager.getCache(UpsLoginActivity.this,
				"user_binded", -1);
		if (binded == 0) {
			// The click listener passed dismisses the dialog and finishes this activity, leaving
			// the login screen without logging in.
			mBinderDialog = new BinderDialog(this,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mBinderDialog.dismiss();
							UpsLoginActivity.this.finish();
						}
					},
					R.style.ups_exit_dialog,
					getString(R.string.ups_dialog_login_body),
					"暂不切换",
					"我要切换");
			mBinderDialog.show();
		}
	}

	private class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so the dialog closes for every message, including
			// unhandled codes.
			mLoadingDialog.dismiss();
			switch (msg.what) {
			case UpsHttpRunnableTask.MSG_FAILED:
				Toast.makeText(UpsLoginActivity.this,
						getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
				break;

			case HttpURLConnection.HTTP_OK:
				try {
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					// optInt gives 0 when "code" is absent, so such a reply takes the success
					// path.
					int code = jsonObj.optInt("code");
					JSONObject jsonData = jsonObj.optJSONObject("data");
					if (code == 0) {

						String uid = jsonData.optString("uid");
						String user_id = jsonData.optString("user_id");
						// Both ids are saved only when uid is non-empty; user_id is stored
						// alongside even if it is empty.
						if (!TextStringUtils.isEmpty(uid)) {
							Proxy_Common_CacheManager.saveCache(
									UpsLoginActivity.this, "ups_uid", uid, -1L);
							Proxy_Common_CacheManager.saveCache(
									UpsLoginActivity.this, "ups_user_id",
									user_id, -1L);
						}

						Intent intent = new Intent(UpsLoginActivity.this,
								UpsMainActivity.class);
						intent.putExtra("ups_main_type", 3001);
						// CLEAR_TOP finishes activities stacked above an existing UpsMainActivity
						// in its task, which includes this screen when it was opened from there.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						MyTaskManager.getInstance(UpsLoginActivity.this)
								.maybeNeedToInitAdsConfig();

						Toast.makeText(UpsLoginActivity.this,
								getString(R.string.ups_login_succeed), Toast.LENGTH_SHORT)
								.show();

					} else {
						// A non-zero code shows the server's text from err.msg.
						String errMsg = jsonObj.optJSONObject("err").optString(
								"msg");
						Toast.makeText(UpsLoginActivity.this, errMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					// An unparsable reply shows the same message as a network failure.
					Toast.makeText(UpsLoginActivity.this,
							getString(R.string.ups_net_data_exception),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}
