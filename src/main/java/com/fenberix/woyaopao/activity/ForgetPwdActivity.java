/*
 * Resets a forgotten password through a phone verification code. Entering an 11-character phone
 * number enables the code button. Tapping it sends the number to the server on a background task,
 * and a successful reply starts a 60-second countdown that locks the button. The confirm button
 * checks every field locally, then sends the password, phone number and code in a second task.
 * Both tasks record their outcome in PF and pass the server message to a handler that shows it;
 * when the reset succeeds, the phone number is saved as the user name and the screen closes.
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

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener{
	private TextView titlebar_title,titlebartv_left;
	private RelativeLayout titlebar_btn_tv;
	private Button sure_btn,yzm_btn;
	private MyEditText  tel_fgt,firstpwd,twopwd_edit;
	private EditText yzm_edit;
	private Dialog dialog;
	/**
	 * Counts down 60000 ms in 1000 ms ticks. It is started only after the server accepts a code
	 * request.
	 */
	private TimeCount time;
	/**
	 * Shared between onClick and FindPwd. mytel is set when a code is requested; password and
	 * yzmstr are set when confirm is tapped.
	 */
	private String mytel="", password="", yzmstr="";
	// outcome of the last request, read by the result handlers
	private int PF = 1000;
	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		dialog = new Dialog(this,R.style.MyDialog);
		time = new TimeCount(60000,1000);
		initView();
	}

	private void initView() {
		titlebartv_left=(TextView)findViewById(R.id.titlebartv_left);
		titlebartv_left.setText("取消");
		titlebartv_left.setTextColor(getResources().getColor(
				R.color.bottom_text_normal));
		titlebar_btn_tv=(RelativeLayout)findViewById(R.id.titlebar_btn_tv);
		titlebar_btn_tv.setOnClickListener(this);
		titlebar_btn_tv.setVisibility(View.VISIBLE);
		titlebar_title=(TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText(getString(R.string.forgetpwdtitle));
		tel_fgt=(MyEditText)findViewById(R.id.tel_fgt);
		yzm_edit=(EditText)findViewById(R.id.yzm_edit);
		firstpwd=(MyEditText)findViewById(R.id.firstpwd);
		twopwd_edit=(MyEditText) findViewById(R.id.twopwd_edit);
		sure_btn=(Button)findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);
		yzm_btn=(Button)findViewById(R.id.yzm_btn);
		yzm_btn.setOnClickListener(this);
		tel_fgt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Exactly 11 characters enable the code button, while 10 or 12 leave it grey and
				// unclickable. The characters are not checked to be digits.
				if (s.length() == 11) {
					yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
					yzm_btn.setClickable(true);
				} else {
					yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
					yzm_btn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.titlebar_btn_tv){
			finish();
		}else if(v.getId() == R.id.sure_btn){
			// The checks run in this order and stop at the first problem, so each tap shows at
			// most one toast.
			password=firstpwd.getText().toString();
			yzmstr=yzm_edit.getText().toString();
			if (TextUtils.isEmpty(tel_fgt.getText())) {
				CommonUtils.ShowToast(this, "请输入手机号码!");
			} else if(TextUtils.isEmpty(yzm_edit.getText())){
				CommonUtils.ShowToast(this, "请输入验证码!");
			}else if(TextUtils.isEmpty(firstpwd.getText())){
					CommonUtils.ShowToast(this, "请输入密码!");					
			} else if (TextUtils.isEmpty(twopwd_edit.getText())) {
				CommonUtils.ShowToast(this, "请输入确认密码!");
			}else if(!twopwd_edit.getText().toString().equals(firstpwd.getText().toString())){
				CommonUtils.ShowToast(this, "两次密码不一致!");
			} else {
				FindPwd();
			}			
		}else if(v.getId() == R.id.yzm_btn){
			// Captured only here, so FindPwd uses the number the code was sent to, even if the
			// phone box is edited later.
			mytel=tel_fgt.getText().toString();
			//  验证码
			if(HttpManager.isNetworkAvailable(this)){
				YZMRequest yzmRequest = new YZMRequest();
				String url = HttpManager.urlfyzm(mytel);
				yzmRequest.execute(url);
			}else{
				CommonUtils.ShowToast(this, getString(R.string.net_error));
			}
		}
	}
	
	// 倒计时类
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			yzm_btn.setClickable(false);
			yzm_btn.setText(millisUntilFinished / 1000 + "秒");
			yzm_btn.setBackgroundResource(R.drawable.yzm_gray_shape);
		}

		@Override
		public void onFinish() {
			yzm_btn.setText("重新获取");
			yzm_btn.setClickable(true);
			yzm_btn.setBackgroundResource(R.drawable.yzm_orange_shape);
		}
	}

	// 请求获取验证码方式
    private class YZMRequest extends AsyncTask<Object, Void, String> {

     private  String urlyzm;

		@Override
		protected void onPreExecute() {
			 // The shared progress dialog is shown before the request starts and closed in
			 // onPostExecute once the reply has been handled.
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
						// status is compared as the string "1", so a numeric 1 and a string "1" in
						// the JSON both count as success.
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
						// Unparseable JSON shows a parse-error toast, leaves PF unchanged and
						// calls no result handler.
						CommonUtils.ShowToast(ForgetPwdActivity.this, "解析错误");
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
    private void inityzmResult(String returnMessage) {
		if (PF == FailServer) {

			CommonUtils.ShowToast(ForgetPwdActivity.this, "服务器响应超时,获取验证码失败!");
		} else if (PF == Fail) {

			CommonUtils.ShowToast(ForgetPwdActivity.this, returnMessage);
		} else if (PF == OK) {
			// The countdown starts only when the server reports success, so a failed request
			// leaves the button free for an immediate retry.
			time.start();
			CommonUtils.ShowToast(ForgetPwdActivity.this, "验证码已经发送至您的手机,请注意查收");
		}
	}
  //忘记密码
	private void FindPwd() {
		if (HttpManager.isNetworkAvailable(this)) {
			FindPwdRequest findPwdRequest = new FindPwdRequest();
			// Combines the phone number captured when the code was requested with the password and
			// code read when confirm was tapped.
			String url = HttpManager.urlfindPwd(password,mytel,yzmstr);
			findPwdRequest.execute(url);
		} else {
			CommonUtils.ShowToast(ForgetPwdActivity.this,
					getString(R.string.net_error));
		}
	}

	private class FindPwdRequest extends AsyncTask<Object, Void, String> {

		private String url;;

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

			if (result == null) {
				PF = FailServer;
				initFindPwdResult("");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initFindPwdResult("");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							initFindPwdResult(msg);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initFindPwdResult(message);
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(ForgetPwdActivity.this, "解析错误");
						e.printStackTrace();
					}

				}
			}
			// Runs after every branch, including parse failures, so the dialog closes whichever
			// path was taken.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	
	private void initFindPwdResult(String returnMessage) {
		if (PF == FailServer) {

			CommonUtils.ShowToast(ForgetPwdActivity.this, "服务器响应超时!");
		} else if (PF == Fail) {

			CommonUtils.ShowToast(ForgetPwdActivity.this, returnMessage);
		} else if (PF == OK) {
			CommonUtils.ShowToast(ForgetPwdActivity.this, "修改成功");
			// Saves the phone number the reset was made for as the application's user name before
			// closing.
			MyApplication.getInstance().setUserName(mytel);
			finish();
		}
	}

	
}
