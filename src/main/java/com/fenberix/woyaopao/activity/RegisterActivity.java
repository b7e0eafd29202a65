/*
 * Runs a phone-number sign-up screen: the user requests an SMS verification code for the number
 * typed, then submits code and a twice-entered password to register. Each request goes through an
 * AsyncTask that shows the shared progress dialog, posts the built URL and maps the reply onto the
 * shared PF result code, which inityzmResult or initRegisterResult then reads to choose the toast
 * and next step. A successful code request starts a 60-second countdown that keeps the code button
 * disabled. A successful registration stores the phone number as the application user name and
 * closes the screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.MyEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private MyEditText tel_reg;
	private EditText yzm_edit;
	private MyEditText firstpwd;
	private MyEditText twopwd_edit;
	private Button register_btn;
	private RelativeLayout titlebar_btn_tv;
	private TextView titlebar_title, titlebartv_left;
	private Button yzm_btn;
	/**
	 * Set only when the code button is pressed, and reused by Register for both phone arguments
	 * and by initRegisterResult as the saved user name.
	 */
	private String mytel = "";
	private String password = "";
	private String yzmstr = "";
	private TimeCount time;
	private Dialog dialog;
	/**
	 * OK, FailServer and Fail are the values the request tasks write into PF; the starting value
	 * 1000 matches none of them, so a result handler called before any assignment shows nothing.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		dialog = new Dialog(this, R.style.MyDialog);
		initView();
	}

	private void initView() {
		// 验证码重新获取倒计时
		time = new TimeCount(60000, 1000);
		titlebartv_left = (TextView) findViewById(R.id.titlebartv_left);
		titlebartv_left.setText("取消");
		titlebartv_left.setTextColor(getResources().getColor(
				R.color.bottom_text_normal));
		titlebar_btn_tv = (RelativeLayout) findViewById(R.id.titlebar_btn_tv);
		titlebar_btn_tv.setOnClickListener(this);
		titlebar_btn_tv.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(getString(R.string.register));
		tel_reg = (MyEditText) findViewById(R.id.tel_reg);
		yzm_edit = (EditText) findViewById(R.id.yzm_edit);
		firstpwd = (MyEditText) findViewById(R.id.firstpwd);
		twopwd_edit = (MyEditText) findViewById(R.id.twopwd_edit);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		yzm_btn = (Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);

		tel_reg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a length of exactly 11 characters enables the code button; typing a tenth
				// or a twelfth character turns it gray and unclickable.
				if (s.length() == 11) {
					yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
					yzm_btn.setClickable(true);
				} else {
					yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
					yzm_btn.setClickable(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_tv) {
			finish();
		} else if (v.getId() == R.id.register_btn) {
			// Captured before validation so that Register, which takes no arguments, can build its
			// URL from these fields.
			password = firstpwd.getText().toString();
			yzmstr = yzm_edit.getText().toString();
			// Checks run in a fixed order (phone, code, password, confirmation, length, match) and
			// only the first failing one shows a toast, so each press reports a single problem.
			if (TextUtils.isEmpty(tel_reg.getText())) {
				CommonUtils.ShowToast(RegisterActivity.this, "请输入手机号码!");
			} else {
				if (TextUtils.isEmpty(yzm_edit.getText())) {
					CommonUtils.ShowToast(RegisterActivity.this, "请输入验证码!");
				} else {
					if (TextUtils.isEmpty(firstpwd.getText())) {
						CommonUtils.ShowToast(RegisterActivity.this, "请输入密码!");
					} else {
						if (TextUtils.isEmpty(twopwd_edit.getText())) {
							CommonUtils.ShowToast(RegisterActivity.this,
									"请输入确认密码!");
						} else {
							// The length rule applies to the first password only; a 5-character
							// password is rejected here before the two entries are compared.
							if (password.length() < 6) {
								CommonUtils.ShowToast(RegisterActivity.this,
										"密码过短!");
							} else {
								if (!twopwd_edit.getText().toString()
										.equals(firstpwd.getText().toString())) {
									CommonUtils.ShowToast(RegisterActivity.this,
											"两次密码不一致!");
								} else {
									Register();
								}
							}

						}
					}
				}
			}
		} else if (v.getId() == R.id.yzm_btn) {
			mytel = tel_reg.getText().toString();

			if (HttpManager.isNetworkAvailable(this)) {
				YZMRequest yzmRequest = new YZMRequest();
				String url = HttpManager.urlyzm(mytel);
				yzmRequest.execute(url);
			} else {
				CommonUtils.ShowToast(this, getString(R.string.net_error));
			}
		}

	}

	/**
	 * Posts the code-request URL with no body on a background thread and handles the reply on the
	 * UI thread, bracketed by the shared progress dialog.
	 */
	private class YZMRequest extends AsyncTask<Object, Void, String> {
		private String urlyzm;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			urlyzm = (String) params[0];
			String result = HttpManager.doPost(urlyzm, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and a literal "ERROR" body are treated alike as a server failure, with
			// an empty message.
			if (result == null) {
				PF = FailServer;
				inityzmResult("");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				inityzmResult("");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					// optString returns an empty string for a missing key, so a reply without
					// "status" falls into the Fail branch and shows its "msg" (or an empty toast).
					if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						inityzmResult(msg);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						inityzmResult(message);
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(RegisterActivity.this, "解析错误");
					e.printStackTrace();
				}
			}
			// Runs after every branch, including the parse-error one, so the dialog is always
			// dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Must be called right after PF is assigned, since it decides purely from PF; only OK starts
	 * the countdown.
	 */
	private void inityzmResult(String returnMessage) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时,获取验证码失败!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {
			time.start();
			CommonUtils.ShowToast(this, "验证码已经发送至您的手机,请注意查收");
		}

	}

	private void Register() {
		if (HttpManager.isNetworkAvailable(this)) {
			RegisterRequest registerRequest = new RegisterRequest();
			// The phone number fills both the first and third arguments of the registration URL.
			String url = HttpManager.urlRegister(mytel, password, mytel, yzmstr);
			registerRequest.execute(url);
		} else {
			CommonUtils.ShowToast(this, getString(R.string.net_error));
		}
	}

	private class RegisterRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		/**
		 * Uses the same classification as the code request: null or "ERROR" is a server failure,
		 * status "1" is success, anything else is a failure with the server's message.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initRegisterResult("");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initRegisterResult("");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						initRegisterResult(msg);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initRegisterResult(message);
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(RegisterActivity.this, "解析错误");
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void initRegisterResult(String returnMessage) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {
			// On success the server's message is shown, the phone number becomes the stored user
			// name, and the activity finishes.
			CommonUtils.ShowToast(this, returnMessage);
			MyApplication.getInstance().setUserName(mytel);
			finish();
		}
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			yzm_btn.setText("重新获取");
			yzm_btn.setClickable(true);
			yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			yzm_btn.setClickable(false);
			yzm_btn.setText(millisUntilFinished / 1000 + "秒");
			yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
		}
	}
}
