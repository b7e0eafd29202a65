/*
 * Shows the detail screen for one activity the user launched, identified by the "modeid" intent
 * extra. On creation it checks the network and the stored login state, then runs an AsyncTask that
 * posts to the detail URL. In onPostExecute the task sorts the response into one of the PF codes
 * and calls initResult. initResult either shows an error toast or parses the nested "info" object
 * into the title, times, status label, run-number panel and banner image. The parsed title and
 * file_path are kept in fields so the run-number row can pass them on, and the progress dialog
 * opened in onPreExecute is closed at the end of onPostExecute whichever branch ran.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActiveInfoActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Set in onCreate and used as the Context for SP, the dialog, toasts and intents; it points at
	 * the most recently created instance.
	 */
	public static LaunchActiveInfoActivity activityInstance = null;
	// 数据加载
	private static final int OK = 1001; // 正常
	private static final int Fail = 1003;
	private static final int FailServer = 1002;
	/**
	 * Starts at 1000, which matches none of the three codes, so initResult does nothing until
	 * onPostExecute has set PF.
	 */
	private int PF = OK - 1;
	private Dialog dialog;
	private SP sp;
	private RelativeLayout titlebar_btn_back;
	private ImageView titlebar_img;
	private TextView titlebar_title, titletv, createtimetv, begintimetv,
			btn_state;
	private RelativeLayout toinfo;
	private RelativeLayout allmember;
	private RelativeLayout waittoverify;
	private LinearLayout queryrunnumview;
	private RelativeLayout runnumview;
	private ImageView img;
	private String modeid;
	private BitmapUtils bitmapUtils;
	private String file_path;
	private String activitytitle;
	private String activityappyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launchactiveinfo);
		activityInstance = this;
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		// Only a starting value; a successful detail load overwrites it from the response.
		activityappyid = getIntent().getStringExtra("activityappyid");
		bitmapUtils = new BitmapUtils(activityInstance);
		initView();

	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.upload);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("详情");

		// 活动标题
		titletv = (TextView) findViewById(R.id.title);
		// 创建时间
		createtimetv = (TextView) findViewById(R.id.createtimetv);
		// 开始时间
		begintimetv = (TextView) findViewById(R.id.begintime);
		// 状态
		btn_state = (TextView) findViewById(R.id.btn_state);

		// 图片
		img = (ImageView) findViewById(R.id.img);
		// 活动内容
		toinfo = (RelativeLayout) findViewById(R.id.toinfo);
		toinfo.setOnClickListener(this);
		allmember = (RelativeLayout) findViewById(R.id.allmember);
		allmember.setOnClickListener(this);

		waittoverify = (RelativeLayout) findViewById(R.id.waittoverify);
		waittoverify.setOnClickListener(this);
		runnumview = (RelativeLayout) findViewById(R.id.runnumview);
		runnumview.setOnClickListener(this);

		queryrunnumview = (LinearLayout) findViewById(R.id.queryrunnumview);
		// The request starts only after every view above has been found, because initResult writes
		// into those views when the response arrives.
		getActivityDetail();
	}

	// 活动详情
	private void getActivityDetail() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {

			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));

		} else {
			// The stored "isLogin" value is parsed as an int; 0 opens the login dialog and returns
			// before any request is built, so no progress dialog is shown.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				return;
			}

			// The three login values from SP and the modeid extra are what HttpManager builds the
			// detail URL from.
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
					.toString();
			String uid = sp.getLoginMessage().get("id").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			GetActiveInfoRequest getlistRequest = new GetActiveInfoRequest();
			String url = HttpManager.urlsendActivityDetail(uid, oxhidetkn,
					accesstoken, modeid);

			getlistRequest.execute(url);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.toinfo) {
			Intent intent = new Intent(activityInstance,
					ActiveInfoActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.allmember) {
			Intent intent = new Intent(activityInstance,
					ActiveMemberActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.waittoverify) {
			Intent intent = new Intent(activityInstance,
					WaitToVerifyActiveMemberActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);

		} else if (v.getId() == R.id.runnumview) {
			Intent intent = new Intent(activityInstance,
					ActiveRunnumActivty.class);
			intent.putExtra("modeid", modeid);
			// The title and file_path come from the last successful detail load and stay null if
			// no load has succeeded.
			intent.putExtra("activitytitle", activitytitle);
			intent.putExtra("file_path", file_path);
			startActivity(intent);

		}
	}

	/**
	 * returnMessage is used only for Fail and returnData only for OK; the FailServer case shows a
	 * fixed timeout text.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				// optString returns a nested object as its JSON text, so re-parsing works whether
				// "info" arrives as an object or as a string; a missing "info" gives an empty
				// string, the JSONObject constructor throws, and the parse-error toast is shown.
				String info = new JSONObject(returnData).optString("info");
				JSONObject joinfo = new JSONObject(info);
				activitytitle = joinfo.optString("activitytitle");
				String activitycreatetime = joinfo
						.optString("activitycreatetime");
				String activitystartdate = joinfo.optString("activitystartdate");
				int activitystatus = joinfo.optInt("activitystatus");
				int isrunactivity = joinfo.optInt("isrunactivity");
				joinfo.optInt("isapplyaudited");

				file_path = joinfo.optString("file_path");
				activityappyid = joinfo.optString("activityappyid");
				titletv.setText(activitytitle);
				createtimetv.setText(activitycreatetime);
				begintimetv.setText(activitystartdate);

				// Status 6 means ended and 5 means in progress; any other value, including 0 for a
				// missing key, means not started. Example: status 5 with isrunactivity 1 shows
				// "进行中" and reveals the run-number panel, while status 3 hides it whatever
				// isrunactivity is.
				if (activitystatus == 6) {
					btn_state.setText("已结束");
					if (isrunactivity == 0) {
						queryrunnumview.setVisibility(View.GONE);
					} else {
						queryrunnumview.setVisibility(View.VISIBLE);
					}
				} else if (activitystatus == 5) {
					btn_state.setText("进行中");
					if (isrunactivity == 0) {
						queryrunnumview.setVisibility(View.GONE);
					} else {
						queryrunnumview.setVisibility(View.VISIBLE);
					}
				} else {
					btn_state.setText("未开始");
					queryrunnumview.setVisibility(View.GONE);
				}

				// With an empty path no display call is made, so img keeps the drawable from the
				// layout; otherwise the image is loaded from the server address joined to
				// file_path, decoded as RGB_565.
				if (Util.isEmpty(file_path)) {
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
				} else {
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(img, HttpManager.m_serverAddress
							+ file_path);
				}

			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the URL as its first execute argument and returns the raw response text from doPost.
	 */
	private class GetActiveInfoRequest extends AsyncTask<Object, Void, String> {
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
			// A null result and a body of "ERROR" are both reported as a server timeout.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// The status is compared as a string, so a numeric 1 also matches because
					// optString turns it into "1". getString("data") throws when data is missing,
					// so initResult is then skipped and the parse-error toast appears instead.
					if (jo.optString("status").equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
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

}
