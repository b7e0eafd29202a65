/*
 * Changes the logged-in user's password. onClick checks the three input fields in order, Modifypwd
 * builds the request URL from stored login data and runs ModifypwdRequest in the background, and
 * onPostExecute sets PF before calling initResult, which reads it. On success the new password is
 * stored in the application object, the login screen is opened, and this screen and the two held
 * in static fields are finished, so the user has to sign in again.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ModifyPwdActivity extends BaseActivity implements
		View.OnClickListener {
	public static ModifyPwdActivity activityInstance;// 全局实例对象
	private Dialog dialog;
	private SP sp;
	/**
	 * titlebar的相关属性
	 */
	private RelativeLayout titlebar_btn_back;// 标题栏左边按钮
	private TextView titlebar_title;// 标题栏文本

	private String token = "";
	private EditText password_old;
	private EditText pwd_new;
	private EditText pwd_newtwo;
	private Button sure_btn;
	private String oldpwd;
	private String newpwd;
	private String surenewpwd;
	private static final int OK = 1001;
	private static final int FailServer = 1002;// 服务器响应超时
	private static final int Fail = 1003;// 服务器响应异常
	/**
	 * Result code shared by the task and initResult; its starting value of 1000 matches none of
	 * the constants, so nothing happens until a response sets it.
	 */
	private int PF = 1000;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_modifypwd);
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);

		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("修改登录密码");// 界面标题
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		password_old = (EditText) findViewById(R.id.password_old);
		pwd_new = (EditText) findViewById(R.id.pwd_new);
		pwd_newtwo = (EditText) findViewById(R.id.pwd_newtwo);
		sure_btn = (Button) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(this);

	}

	/**
	 * 实现点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:// 返回
			finish();
			break;
		case R.id.sure_btn:
			oldpwd = password_old.getText().toString();
			newpwd = pwd_new.getText().toString();
			surenewpwd = pwd_newtwo.getText().toString();
			// The checks stop at the first failure: empty old password, then empty new password,
			// then mismatch. An empty confirmation fails the equality test, e.g. new "abc" with
			// confirmation "" shows the mismatch toast.
			if (TextUtils.isEmpty(oldpwd)) {
				CommonUtils.ShowToast(activityInstance, "请输入旧密码");
			} else if (TextUtils.isEmpty(newpwd)) {
				CommonUtils.ShowToast(activityInstance, "请输入新密码");
			} else if (!surenewpwd.equals(newpwd)) {
				CommonUtils.ShowToast(activityInstance, "两次密码不一致!");
			} else {
				Modifypwd();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 修改密码
	 */
	private void Modifypwd() {
		// When offline only a toast is shown and no request is sent.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			String uid = sp.getLoginMessage().get("id").toString();
			String nickname = sp.getLoginMessage().get("nickname").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			ModifypwdRequest modifypwdRequest = new ModifypwdRequest();
			// The URL carries uid, the new password, the old password and oxhidetkn, in that order
			// of arguments.
			String url = HttpManager.urleditPwd(uid, newpwd, oldpwd, oxhidetkn);
			modifypwdRequest.execute(url);
		} else {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}
	}

	/**
	 * 数据刷新
	 * 
	 * @param returnMessage
	 *            反馈的错误信息
	 * @param returnData
	 *            JSON数据源
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			// The new password is saved in the application object before the login screen starts.
			MyApplication.getInstance().setPassword(newpwd);
			CommonUtils.ShowToast(activityInstance, returnMessage);
			Intent intent = new Intent(activityInstance, LoginActivity.class);
			intent.putExtra("istomain", true);
			startActivity(intent);
			// Either static instance may be null, and then the call throws and is caught, so one
			// missing screen does not stop the rest of the cleanup or the final finish.
			try {
				MainActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				PersonalMoreActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
		}
	}

	/**
	 * 修改密码
	 */
	private class ModifypwdRequest extends AsyncTask<Object, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		private String url;

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the literal "ERROR" are both treated as a server timeout.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 leaves PF unchanged and skips initResult; the login-expired
					// error opens the re-login dialog, and any other error is toasted.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						int status = jo.optInt("status");// 状态信息
						if (status == 1) {
							PF = OK;
							String msg = jo.optString("msg");
							// A missing "data" entry throws here and is caught below, so a status
							// of 1 then neither redirects nor shows a message.
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Dismissed after every branch, including parse failures.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
