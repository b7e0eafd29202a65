/*
 * Shows three push-notification toggles (match, activity, news) and an "all off" toggle, all
 * backed by server state. onCreate builds the views, then getPushSetting runs GetSettingRequest,
 * whose reply goes through initCResult to fill the int flags and check boxes. Each click in
 * onClick works out the full proposed triple and passes it to SavePushSetting, which runs
 * SaveSettingRequest. initResult then either commits the value into the matching field or rolls
 * the check box back to it. The async tasks set PF before calling the result handlers, and the
 * handlers branch on it.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;

	/**
	 * activity, match and news hold the last server-confirmed values, 1 for on and 0 for off.
	 * disturb is 1 exactly when all three are 0. PF starts at 1000, which matches none of the
	 * outcome codes, so a handler reached before any request would do nothing.
	 */
	private int  PF = 1000, activity = 1, match = 1, news = 1, disturb = 0;
	/**
	 * Outcome codes written into PF by the async tasks and read by initCResult and initResult.
	 */
	private static final int OK = 1001, FailServer = 1002, Fail = 1003;
	/**
	 * One progress dialog shared by the load and save tasks.
	 */
	private Dialog dialog;
	private SP sp;

	private CheckBox all_tixing, tour_tixing, active_tixing, news_tixing;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pushsetting);

		sp = new SP(this);
		dialog = new Dialog(this, R.style.MyDialog);

		initView();
		getPushSetting();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("推送设置");

		all_tixing = (CheckBox) findViewById(R.id.all_tixing);
		// This first state comes from local preferences, and initCResult overwrites it once the
		// server reply is parsed.
		all_tixing.setChecked(sp.getNoDisturb());
		all_tixing.setOnClickListener(this);
		tour_tixing = (CheckBox) findViewById(R.id.tour_tixing);
		tour_tixing.setOnClickListener(this);
		active_tixing = (CheckBox) findViewById(R.id.active_tixing);
		active_tixing.setOnClickListener(this);
		news_tixing = (CheckBox) findViewById(R.id.news_tixing);
		news_tixing.setOnClickListener(this);

		// The toggles start checked to match the field defaults of 1 until the server reply
		// arrives.
		tour_tixing.setChecked(true);
		active_tixing.setChecked(true);
		news_tixing.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == tour_tixing.getId()) {
			if (match == 0) {
				SavePushSetting(activity, 1, news, "match", 1);
			} else {
				SavePushSetting(activity, 0, news, "match", 0);
			}
		} else if (v.getId() == active_tixing.getId()) {
			if (activity == 0) {
				SavePushSetting(1, match, news, "activity", 1);
			} else {
				SavePushSetting(0, match, news, "activity", 0);
			}
		} else if (v.getId() == news_tixing.getId()) {
			if (news == 0) {
				SavePushSetting(activity, match, 1, "news", 1);
			} else {
				SavePushSetting(activity, match, 0, "news", 0);
			}
		} else if (v.getId() == all_tixing.getId()) {
			// The all-off toggle sends either all three as 0 (value 1) or all three as 1 (value
			// 0), keyed "disturb".
			if (disturb == 0) {
				SavePushSetting(0, 0, 0, "disturb", 1);
			} else {
				SavePushSetting(1, 1, 1, "disturb", 0);
			}
		}
	}

	/**
	 * Needs network and a non-zero isLogin entry. The request URL carries the stored id and token.
	 */
	private void getPushSetting() {

		if (!HttpManager.isNetworkAvailable(this)) {
			CommonUtils.ShowToast(this, getString(R.string.net_error));
		} else {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(this);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				GetSettingRequest getListRequest = new GetSettingRequest();
				String url = HttpManager.urlmobileSelectSet(uid, oxhidetkn);
				getListRequest.execute(url);
			}

		}

	}

	/**
	 * Fetches the current settings with a POST that has no body.
	 */
	private class GetSettingRequest extends AsyncTask<Object, Void, String> {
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
			// A null reply or a literal "ERROR" counts as a server failure. errorcode 1 shows a
			// login-timeout dialog or the error text, and in that case PF is not touched and
			// initCResult is not called.
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initCResult("", "");
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String status = jo.optString("status");
						if (jo.optInt("errorcode") == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(PushSettingActivity.this);
							} else {
								CommonUtils.ShowToast(PushSettingActivity.this, error);
							}
						} else if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws if "data" is absent, and the catch below then shows
							// a parse-error toast.
							String data = jo.getString("data");
							initCResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initCResult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(PushSettingActivity.this, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Reached on every path because the JSONException is caught, so the progress dialog is
			// always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}

	/**
	 * "data" holds a "result" member that is parsed again as its own JSON object. optInt yields 0
	 * for a missing key, so an absent flag reads as off. Example: result
	 * {"activity":1,"match":0,"news":0} leaves only active_tixing checked and sets disturb to 0.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {
			try {

				JSONObject jo = new JSONObject(returnData);

				String result = jo.optString("result");
				JSONObject resultjo = new JSONObject(result);
				activity = resultjo.optInt("activity");
				match = resultjo.optInt("match");
				news = resultjo.optInt("news");

				if (activity == 1) {
					active_tixing.setChecked(true);
				} else {
					active_tixing.setChecked(false);
				}

				if (match == 1) {
					tour_tixing.setChecked(true);
				} else {
					tour_tixing.setChecked(false);
				}

				if (news == 1) {
					news_tixing.setChecked(true);
				} else {
					news_tixing.setChecked(false);
				}
				
				// disturb is derived here and never read from the server: it is 1 only when all
				// three flags are 0.
				if(match == 0 && news == 0 && activity == 0){
					all_tixing.setChecked(true);
					disturb = 1 ;
				}else{
					all_tixing.setChecked(false);
					disturb = 0 ;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Carries the key and value of the change so that initResult knows which toggle to commit or
	 * roll back.
	 */
	private class SaveSettingRequest extends AsyncTask<Object, Void, String> {
		private String url;
		private String key;
		private int value;

		/**
		 * key is one of "activity", "match", "news" or "disturb". value is the new setting for
		 * that key.
		 */
		public SaveSettingRequest(String key, int value) {
			this.key = key;
			this.value = value;

		}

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
				initResult("", "", key, value);
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initResult("", "", key, value);
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String status = jo.optString("status");
						if (jo.optInt("errorcode") == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(PushSettingActivity.this);
							} else {
								CommonUtils.ShowToast(PushSettingActivity.this, error);
							}
						} else if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initResult(msg, data, key, value);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "", key, value);
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(PushSettingActivity.this, "解析错误");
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
	 * On either failure code, the check box named by key is reset to its stored field, which
	 * undoes the visual flip from the click. On OK, the value is written into the field and
	 * disturb is recomputed.
	 */
	private void initResult(String returnMessage, String returnData,
			String key, int value) {

		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时,修改失败!");
			if (key.equals("activity")) {
				if (activity == 1) {
					active_tixing.setChecked(true);
				} else {
					active_tixing.setChecked(false);
				}
			} else if (key.equals("match")) {
				if (match == 1) {
					tour_tixing.setChecked(true);
				} else {
					tour_tixing.setChecked(false);
				}
			} else if (key.equals("news")) {
				if (news == 1) {
					news_tixing.setChecked(true);
				} else {
					news_tixing.setChecked(false);
				}
			} else if (key.equals("disturb")) {
				all_tixing.setChecked(disturb == 1);
			}
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage + ",修改失败!");
			if (key.equals("activity")) {
				if (activity == 1) {
					active_tixing.setChecked(true);
				} else {
					active_tixing.setChecked(false);
				}
			} else if (key.equals("match")) {
				if (match == 1) {
					tour_tixing.setChecked(true);
				} else {
					tour_tixing.setChecked(false);
				}
			} else if (key.equals("news")) {
				if (news == 1) {
					news_tixing.setChecked(true);
				} else {
					news_tixing.setChecked(false);
				}
			} else if (key.equals("disturb")) {
				all_tixing.setChecked(disturb == 1);
			}
		} else if (PF == OK) {
			if (key.equals("activity")) {
				activity = value;
				// Example: match 0, news 0, and activity saved as 0 makes all three 0, so the
				// all-off box becomes checked and disturb becomes 1.
				if(match == 0 && news == 0 && activity == 0){
					all_tixing.setChecked(true);
					disturb = 1 ;
				}else{
					disturb = 0 ;
					all_tixing.setChecked(false);
				}
			} else if (key.equals("match")) {
				match = value;
				if(match == 0 && news == 0 && activity == 0){
					all_tixing.setChecked(true);
					disturb = 1 ;
				}else{
					disturb = 0 ;
					all_tixing.setChecked(false);
				}
			} else if (key.equals("news")) {
				news = value;
				if(match == 0 && news == 0 && activity == 0){
					all_tixing.setChecked(true);
					disturb = 1 ;
				}else{
					disturb = 0 ;
					all_tixing.setChecked(false);
				}
			} else if (key.equals("disturb")) {
				// Confirming disturb sets all three flags and boxes to the opposite of disturb,
				// which keeps the invariant without another server read.
				disturb = value ;
				if(value == 1){
					all_tixing.setChecked(true);
					active_tixing.setChecked(false);
					tour_tixing.setChecked(false);
					news_tixing.setChecked(false);
					activity = 0;
					match = 0 ;
					news = 0;
				}else{
					all_tixing.setChecked(false);
					active_tixing.setChecked(true);
					tour_tixing.setChecked(true);
					news_tixing.setChecked(true);
					activity = 1;
					match = 1 ;
					news = 1 ;
				}
			}
		}
	}

	/**
	 * The parameters shadow the fields. The parameters are the proposed values sent to the server,
	 * while this.activity and the others are the confirmed values used for rollback.
	 */
	private void SavePushSetting(int activity, int match, int news,
			String key, int value) {

		// When offline, nothing is sent and the clicked box is reverted at once.
		if (!HttpManager.isNetworkAvailable(this)) {
			CommonUtils.ShowToast(this, "网络没连接好,修改失败!");
			if (key.equals("activity")) {
				if (this.activity == 1) {
					active_tixing.setChecked(true);
				} else {
					active_tixing.setChecked(false);
				}
			} else if (key.equals("match")) {
				if (this.match == 1) {
					tour_tixing.setChecked(true);
				} else {
					tour_tixing.setChecked(false);
				}
			} else if (key.equals("news")) {
				if (this.news == 1) {
					news_tixing.setChecked(true);
				} else {
					news_tixing.setChecked(false);
				}
			} else if (key.equals("disturb")) {
				all_tixing.setChecked(this.disturb == 1);
			}
		} else {

			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(this);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				SaveSettingRequest saveSettingRequest = new SaveSettingRequest(
						key, value);
				// The URL builder takes the values in the order match, news, activity, which
				// differs from this method's parameter order.
				String url = HttpManager.urlmobileSetstaus(uid, oxhidetkn,
						match, news, activity);
				saveSettingRequest.execute(url);
			}

		}
	}

}
