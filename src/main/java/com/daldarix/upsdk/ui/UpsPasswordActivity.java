/*
 * Runs the password reset screen: the user asks for a verification code by phone number, then
 * submits phone, code and new password. Both buttons validate input locally, then go through
 * sendRequest, which shows a loading dialog and queues an HTTP task carrying one of two
 * PasswordHandler instances. The handler closes the dialog, reads the JSON reply and shows a
 * toast; only a successful reset closes the activity.
 */
package com.daldarix.upsdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarix.upsdk.R;
import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.UPSUtils;
import com.daldarix.upsdk.utils.common.TextStringUtils;
import com.daldarix.upsdk.utils.view.LoadingDialog;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpsPasswordActivity extends Activity {

	/**
	 * Created during field initialisation on the main thread, so both handlers run on the main
	 * looper and may show toasts and finish the activity.
	 */
	private PasswordHandler mCodeHandler = new PasswordHandler(true);

	private PasswordHandler mPasswordHandler = new PasswordHandler(false);

	private EditText mEtPhone, mEtCode, mEtPassword;

	private Dialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ups_activity_password);
		UPSUtils.setColor(this, R.color.ups_title);
		TextView title = (TextView) findViewById(R.id.ups_tv_head_title);
		title.setText(getString(R.string.ups_title_password));
		findViewById(R.id.ups_tv_head_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mEtPhone = (EditText) findViewById(R.id.ups_et_password_phone);
		mEtCode = (EditText) findViewById(R.id.ups_et_password_code);
		mEtPassword = (EditText) findViewById(R.id.ups_et_password_new);

		// Only the phone is needed here; an empty or malformed number stops with a toast before
		// any request is sent.
		findViewById(R.id.ups_btn_password_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String phoneNumber = mEtPhone.getText().toString();
						if (TextUtils.isEmpty(phoneNumber)) {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_login_phone_empty), Toast.LENGTH_SHORT).show();
						} else if (!TextStringUtils.isRightPhone(phoneNumber)) {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_login_phone_right), Toast.LENGTH_SHORT).show();
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("phone", phoneNumber);
							sendRequest("http://api.service.example/user/password/code",
									params, mCodeHandler);
						}
					}
				});

		findViewById(R.id.ups_btn_password_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String phoneNumber = mEtPhone.getText().toString();
						String code = mEtCode.getText().toString();
						String password = mEtPassword.getText().toString();

						// Any empty field shows the same message as an empty phone number; the
						// phone format check runs next, before the request.
						if (TextUtils.isEmpty(phoneNumber)
								|| TextUtils.isEmpty(code)
								|| TextUtils.isEmpty(password)) {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_login_phone_empty), Toast.LENGTH_SHORT).show();
						} else if (!TextStringUtils.isRightPhone(phoneNumber)) {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_login_phone_right), Toast.LENGTH_SHORT).show();
						} else {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("phone", phoneNumber);
							params.put("code", code);
							params.put("password", password);
							sendRequest("http://api.service.example/user/password",
									params, mPasswordHandler);
						}
					}
				});
	}

	/**
	 * Each call replaces mLoadingDialog with a new dialog; the handler dismisses whichever one is
	 * stored when the reply arrives.
	 */
	private void sendRequest(String url, HashMap<String, String> params,
			Handler handler) {
		mLoadingDialog = LoadingDialog.createLoadingDialog(
				UpsPasswordActivity.this,
				getString(R.string.ups_net_request_data));
		mLoadingDialog.show();
		// handleMessage below expects what to be MSG_FAILED or HTTP_OK, with the reply body in
		// obj.
		UpsHttpRunnableTask task = new UpsHttpRunnableTask(
				UpsPasswordActivity.this, url, params, handler);
		UpsHttpManager.getInstance(UpsPasswordActivity.this).addRequest(task);
	}

	/**
	 * mIsCode: true 为获取验证码的回调，false 为修改密码的回调
	 */
	private class PasswordHandler extends Handler {
		/**
		 * Chooses the success path: true only toasts that the code was sent, false toasts success
		 * and finishes the activity.
		 */
		private boolean mIsCode;

		public PasswordHandler(boolean isCode) {
			this.mIsCode = isCode;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes for every message, including
			// what codes the switch ignores.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case UpsHttpRunnableTask.MSG_FAILED:
				Toast.makeText(UpsPasswordActivity.this,
						getString(R.string.ups_net_data_exception), Toast.LENGTH_SHORT).show();
				break;

			case HttpURLConnection.HTTP_OK:
				try {
					// A body that is not a JSON object throws JSONException and ends in the
					// generic data-error toast.
					JSONObject jsonObj = new JSONObject(msg.obj.toString());
					// optInt returns 0 when "code" is absent or not numeric, so such a reply takes
					// the success branch.
					int code = jsonObj.optInt("code");
					if (code == 0) {
						if (mIsCode) {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_password_code_sent), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(UpsPasswordActivity.this,
									getString(R.string.ups_password_succeed), Toast.LENGTH_SHORT)
									.show();
							finish();
						}
					} else {
						JSONObject err = jsonObj.optJSONObject("err");
						// A missing "err" object or an empty "msg" both end with the generic
						// data-error text, e.g. {"code":1} shows that fallback.
						String errMsg = err == null ? "" : err.optString("msg");
						if (TextStringUtils.isEmpty(errMsg)) {
							errMsg = getString(R.string.ups_net_data_exception);
						}
						Toast.makeText(UpsPasswordActivity.this, errMsg, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					Toast.makeText(UpsPasswordActivity.this,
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
