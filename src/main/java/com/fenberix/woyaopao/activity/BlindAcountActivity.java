/*
 * Binds a third-party login to a phone number, reusing the registration layout and taking the
 * login type, third-party id, nickname and avatar URL from the launching intent. Typing an
 * 11-digit number starts a number check, the code button requests a verification code, and the
 * bind button sends the binding request. Each server call is its own AsyncTask that POSTs a URL
 * built by HttpManager, writes the outcome into the shared PF field and then calls a handler that
 * branches on PF. The number check sets isCanblind and isNeedPassword, which decide whether
 * binding can be enabled, which code endpoint is used and which vcodetype is sent.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.MyEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 第三方登录绑定手机
 */
public class BlindAcountActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titlebar_btn_tv;
	private TextView titlebartv_left;
	private TextView titlebar_title;
	private MyEditText tel_reg; 
	private EditText yzm_edit;
	private Button yzm_btn; 
	private MyEditText firstpwd;
	private MyEditText twopwd_edit;
	private Button register_btn;
	private String mytel = "";
	private String password = "";
	private String yzmstr = "";
	/**
	 * Outcome of the latest request: each onPostExecute sets it to OK, Fail or FailServer just
	 * before calling its handler. The starting value 1000 matches none of the three codes, so a
	 * handler would do nothing with it.
	 */
	private int PF = 1000;
	private Dialog dialog;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private TimeCount time;
	private boolean isCanblind = false;//根据手机号校验结果决定能否绑定
	private String logintype;//登录类型 
	private String threeid;//记录的第三方id
	private String nickname;
	private String headurl;
	/**
	 * Starts true, so until a number check says the number is already registered, binding requires
	 * both password fields and codes come from urlyzm.
	 */
	private boolean isNeedPassword = true;
	private LinearLayout passwordview;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// One dialog is shared by all three request tasks; each shows it in onPreExecute and
		// dismisses it in onPostExecute.
		dialog = new Dialog(this, R.style.MyDialog);
		// The four extras are stored once here and used only when Binding builds its URL.
		logintype = getIntent().getStringExtra("logintype");
		threeid = getIntent().getStringExtra("threeid");
		nickname = getIntent().getStringExtra("nickname");
		headurl = getIntent().getStringExtra("headurl");
		initView();
	}


	private void initView() {
		// Sixty-second countdown with one-second ticks, started only when a code request succeeds.
		time = new TimeCount(60000, 1000);
		titlebartv_left = (TextView) findViewById(R.id.titlebartv_left);
		titlebartv_left.setText("取消");
		titlebartv_left.setTextColor(getResources().getColor(
				R.color.bottom_text_normal));
		titlebar_btn_tv = (RelativeLayout) findViewById(R.id.titlebar_btn_tv);
		titlebar_btn_tv.setOnClickListener(this);
		titlebar_btn_tv.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("绑定手机");
		tel_reg = (MyEditText) findViewById(R.id.tel_reg);
		yzm_edit = (EditText) findViewById(R.id.yzm_edit);
		firstpwd = (MyEditText) findViewById(R.id.firstpwd);
		twopwd_edit = (MyEditText) findViewById(R.id.twopwd_edit);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
		register_btn.setText("绑定");
		yzm_btn = (Button) findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		// Bind starts disabled; only the code watcher below enables it again.
		register_btn.setClickable(false);
		register_btn.setBackgroundResource(R.drawable.loginbtn_unclick);
		
		passwordview = (LinearLayout) findViewById(R.id.passwordview);
		passwordview.setVisibility(View.GONE);//先隐藏(核实有无密码后显示)
		
		tel_reg.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reaching exactly 11 characters enables the code button and fires a number check,
				// so deleting one digit and typing it again sends a second check.
				if (s.length() == 11) {
					yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
					yzm_btn.setClickable(true);
					
					mytel = tel_reg.getText().toString();
					if (HttpManager.isNetworkAvailable(BlindAcountActivity.this)) {
						CheckTelLocRequest checkTelLocRequest = new CheckTelLocRequest();
						String url = HttpManager.urlcheckTelLoc(mytel);
						checkTelLocRequest.execute(url);
						System.out.println(url);
					} else {
						CommonUtils.ShowToast(BlindAcountActivity.this,
								getString(R.string.net_error));
					}
					
				} else {
					// Any other length disables the code button and the bind button and hides the
					// password section until a new check answers.
					yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
					yzm_btn.setClickable(false);
					tel_reg.requestFocus();
					passwordview.setVisibility(View.GONE);//根据手机号展示或隐藏
					register_btn.setClickable(false);
					register_btn.setBackgroundResource(R.drawable.loginbtn_unclick);
					CommonUtils.showKeyboard(tel_reg);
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

		yzm_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The code must be at least 5 characters, for example "12345", and the last number
				// check must have allowed binding.
				if (s.length() > 4 && isCanblind) {
					register_btn.setClickable(true);
					register_btn.setBackgroundResource(R.drawable.loginbtn);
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
		// The title-bar button, labelled as cancel, finishes without setting a result.
		if (v.getId() == R.id.titlebar_btn_tv) {
			finish();
		} else if (v.getId() == R.id.register_btn) {
			// Field values are captured before validation because Binding reads password and
			// yzmstr from these fields.
			password = firstpwd.getText().toString();
			yzmstr = yzm_edit.getText().toString();
			
			if (TextUtils.isEmpty(tel_reg.getText())) {
				CommonUtils.ShowToast(this, "请输入手机号码!");
			} else if (TextUtils.isEmpty(yzm_edit.getText())) {
				CommonUtils.ShowToast(this, "请输入验证码!");
			} else {
				// Password checks run only for a new number: both fields filled, at least 6
				// characters, so "12345" is rejected, and equal to each other.
				if (isNeedPassword) {
					if (TextUtils.isEmpty(firstpwd.getText())) {
						CommonUtils.ShowToast(this, "请输入密码!");
					} else if (TextUtils.isEmpty(twopwd_edit.getText())) {
						CommonUtils.ShowToast(this, "请输入确认密码!");
					} else if (password.length() < 6) {
						CommonUtils.ShowToast(this, "密码过短!");
					} else if (!(twopwd_edit.getText().toString())
							.equals(firstpwd.getText().toString())) {
						CommonUtils.ShowToast(this, "两次密码不一致!");
					} else {
						Binding();//密码一致向后台发送绑定请求
					}
				} else {
					Binding();
				}
			}

		} else if (v.getId() == R.id.yzm_btn) { 
			mytel = tel_reg.getText().toString();
			if (HttpManager.isNetworkAvailable(this)) {
				YZMRequest yzmRequest = new YZMRequest();
				String url = "";
				// A new number gets its code from urlyzm; an already-registered one from
				// urlgetBindingCode.
				if(isNeedPassword){
					url = HttpManager.urlyzm(mytel);
					
				}else {
					url = HttpManager.urlgetBindingCode(mytel);
				}
				
				yzmRequest.execute(url);
			} else {
				CommonUtils.ShowToast(this, getString(R.string.net_error));
			}
		}

	}

	/**
	 * On OK the countdown starts, which keeps the code button unclickable until onFinish; on Fail
	 * the server's own message is shown.
	 */
	private void inityzmResult(String returnMessage) {
		if (PF == FailServer) {		//服务器超时
			CommonUtils.ShowToast(this, "服务器响应超时,获取验证码失败!");
		} else if (PF == Fail) {	//服务器响应的错误信息
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {		
			time.start();			//验证码获取成功,按钮开始计时
			CommonUtils.ShowToast(this, "验证码已经发送至您的手机,请注意查收");
		}		
	}
	
	//对手机的绑定判断
	private void initCResult(String returnMessage) {
		if (PF == FailServer) {
			isCanblind = false;
			CommonUtils.ShowToast(this, "服务器响应超时");
		} else if (PF == Fail) {
			// A Fail whose message is exactly this text means the number is already registered:
			// binding is allowed and no password is asked. Any other Fail message blocks binding
			// and is shown to the user.
			if("手机号重复！".equals(returnMessage)){
				isCanblind = true;
				passwordview.setVisibility(View.GONE);//手机号已注册,无需设置密码
				isNeedPassword = false;
			}else {
				isCanblind = false;
				CommonUtils.ShowToast(this, returnMessage);				
			}			
		} else if (PF == OK) {
			// OK means the number is new, so the password section is shown and must be filled.
			isCanblind = true;
			passwordview.setVisibility(View.VISIBLE);//密码显示,输入密码
			isNeedPassword = true;
		}
	}
	
	/*
	 * 绑定帐号请求
	 */
	private void Binding() {
		if (HttpManager.isNetworkAvailable(this)) {
			BlindRequest blindRequest = new BlindRequest();
			// vcodetype tells the server which path applies: 0 when a password is being set, 1
			// when the number already has an account.
			int vcodetype = 0;//需要设置密码时为0,否则为1
			if(isNeedPassword){
				vcodetype = 0;
			}else {
				vcodetype = 1;
			}
			// If encoding throws, the nickname is sent as it was given.
			String encodedNickname = nickname;
			try {
				encodedNickname = URLEncoder.encode(nickname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// mytel is passed in two argument positions; when no password is needed, password
			// still holds whatever firstpwd contained at the click.
			String url = HttpManager.urlloginBinding(mytel, password, mytel, yzmstr, logintype, threeid, encodedNickname, headurl, vcodetype);
			blindRequest.execute(url);
		} else {
			CommonUtils.ShowToast(this, getString(R.string.net_error));
		}
	}


	/**
	 * On OK the phone number is stored as the user name in MyApplication, and RESULT_OK with an
	 * empty intent goes back to the caller before finishing.
	 */
	private void initBResult(String returnMessage) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {
			CommonUtils.ShowToast(this, returnMessage);			
			MyApplication.getInstance().setUserName(mytel);
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Sends the binding URL and routes the reply to initBResult.
	 */
	private class BlindRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and a reply that trims to "ERROR" are both treated as a server timeout.
			if (result == null) {
				PF = FailServer;
				initBResult("");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initBResult("");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						// A status of "1" is success; any other status, including a missing one,
						// is Fail with the server's msg.
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							initBResult(msg);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initBResult(message);
						}
					} catch (JSONException e) {
						// A reply that is not JSON only shows a toast; PF is left unchanged and no
						// handler is called.
						CommonUtils.ShowToast(BlindAcountActivity.this,"解析错误");
						e.printStackTrace();
					}
				}
			}
			// Sits after every branch, so the dialog is dismissed even when parsing fails.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	//校验手机号
	private class CheckTelLocRequest extends AsyncTask<Object, Void, String> {
		private String urlyzm;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// Like the other tasks, it expects exactly one String URL as its first parameter.
			urlyzm = (String) params[0];
			return HttpManager.doPost(urlyzm, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initCResult("");
			} else {
				// For the number check, a timeout-style reply sets isCanblind to false through
				// initCResult.
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initCResult("");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							initCResult(msg);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initCResult(message);
						}
					} catch (JSONException e) {
						// A parse failure here leaves isCanblind and the password section as the
						// previous check set them.
						CommonUtils.ShowToast(BlindAcountActivity.this,"解析错误");
						e.printStackTrace();
					}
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
	
	/**
	 * Same reply mapping again, feeding inityzmResult so a successful code request starts the
	 * countdown.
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
			return HttpManager.doPost(urlyzm, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				inityzmResult("");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					inityzmResult("");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						// Only status "1" starts the countdown; any other status shows msg and
						// leaves the button clickable for another try.
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							inityzmResult(msg);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							inityzmResult(message);
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(BlindAcountActivity.this,"解析错误");
						e.printStackTrace();
					}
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

	// 发送验证码获取cd计时器
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { 
			// After the countdown ends the button is clickable again and offers to resend.
			yzm_btn.setText("重新获取");
			yzm_btn.setClickable(true);
			yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) { 
			yzm_btn.setClickable(false);
			// Integer division shows whole seconds, for example 45300 ms remaining becomes "45秒".
			yzm_btn.setText(millisUntilFinished / 1000 + "秒");
			yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
		}
	}

}
