/*
 * Screen for rating an activity on four five-step scales and writing a comment, then submitting it
 * over HTTP. onCreate reads the activity's details from Intent extras and wires every view to
 * onClick, while a text watcher enables the title-bar submit button only after enough text is
 * typed. onClick stores each chosen rating as a string such as "3.0"; addCommentinfo validates
 * those strings and the text, builds a request URL and runs AddCommentinfoRequest. The task's
 * onPostExecute parses the JSON reply, records the outcome in the shared PF field and calls
 * initResult, which shows a toast and, on success, sets refresh flags on two other activities and
 * finishes.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActiveCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used as the Context for dialogs, toasts, SP and Intents
	 * throughout the class.
	 */
	public static AddActiveCommentActivity activityInstance;
	private Dialog dialog;
	private SP sp;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;
	private TextView titlebar_title, titlebar_text;
	private TextView titletv, createtimetv, begintimetv,btn_state;
	/**
	 * btn_statestr starts as "" but is overwritten in onCreate by getStringExtra, which returns
	 * null when the extra is absent.
	 */
	private String title, activitycreatetime, activitystartdate, file_path,btn_statestr = "";
	private ImageView img;
	private BitmapUtils bitmapUtils;
	private EditText mycomment;
	private CheckBox all_1, all_2, all_3, all_4, all_5;
	private TextView all_valuetv;
	private CheckBox activetype_1, activetype_2, activetype_3, activetype_4, activetype_5;
	private TextView typevaluetv;
	private CheckBox zuzhi_1, zuzhi_2, zuzhi_3, zuzhi_4, zuzhi_5;
	private TextView zuzhivaluetv;
	private CheckBox fuwu_1, fuwu_2, fuwu_3, fuwu_4, fuwu_5;
	private TextView fuwuvaluetv;
	/**
	 * Outcome code of the last submission, written by onPostExecute just before initResult reads
	 * it; the initial 1000 matches none of OK, FailServer or Fail, so initResult would show
	 * nothing for it.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private RelativeLayout toinfo;
	private int type = 2;
	/**
	 * "0.0" marks a scale the user has not rated yet, and addCommentinfo compares against that
	 * exact string, so the clicked values must keep the "n.0" form.
	 */
	private String modeid, appraisecontent, allvalue = "0.0", typevalue = "0.0", zuzhivalue = "0.0", fuwuvalue = "0.0";
	private int iscomaudit=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addactivecomment);
		activityInstance = this;
		// One dialog is built here and reused by the task to show and hide progress for every
		// submission.
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		title = getIntent().getStringExtra("title");
		activitycreatetime = getIntent().getStringExtra("activitycreatetime");
		activitystartdate = getIntent().getStringExtra("activitystartdate");
		file_path = getIntent().getStringExtra("file_path");
		btn_statestr = getIntent().getStringExtra("btn_state");
		// Both ints fall back to the same defaults as their field initializers and are passed
		// unchanged into the request URL.
		type = getIntent().getIntExtra("type", 2);
		iscomaudit = getIntent().getIntExtra("iscomaudit", 0);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("评价");
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("提交评价");
		// Submit starts greyed out and unclickable; only the text watcher below turns it on.
		titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
		titlebar_btn_right.setClickable(false);
		mycomment = (EditText) findViewById(R.id.mycomment);
		mycomment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Strictly more than 10 characters are needed: 10 characters keeps the button
				// disabled, 11 enables it and turns the label orange, and deleting back to 10
				// disables it again.
				if (s.length() > 10) {
					titlebar_btn_right.setClickable(true);
					titlebar_text.setTextColor(getResources().getColor(R.color.orange));
				} else {
					titlebar_btn_right.setClickable(false);
					titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		all_1 = (CheckBox) findViewById(R.id.all_1);
		all_2 = (CheckBox) findViewById(R.id.all_2);
		all_3 = (CheckBox) findViewById(R.id.all_3);
		all_4 = (CheckBox) findViewById(R.id.all_4);
		all_5 = (CheckBox) findViewById(R.id.all_5);
		all_1.setOnClickListener(this);
		all_2.setOnClickListener(this);
		all_3.setOnClickListener(this);
		all_4.setOnClickListener(this);
		all_5.setOnClickListener(this);
		all_valuetv = (TextView) findViewById(R.id.all_valuetv);
		activetype_1 = (CheckBox) findViewById(R.id.activetype_1);
		activetype_2 = (CheckBox) findViewById(R.id.activetype_2);
		activetype_3 = (CheckBox) findViewById(R.id.activetype_3);
		activetype_4 = (CheckBox) findViewById(R.id.activetype_4);
		activetype_5 = (CheckBox) findViewById(R.id.activetype_5);
		activetype_1.setOnClickListener(this);
		activetype_2.setOnClickListener(this);
		activetype_3.setOnClickListener(this);
		activetype_4.setOnClickListener(this);
		activetype_5.setOnClickListener(this);
		typevaluetv = (TextView) findViewById(R.id.typevaluetv);
		zuzhi_1 = (CheckBox) findViewById(R.id.zuzhi_1);
		zuzhi_2 = (CheckBox) findViewById(R.id.zuzhi_2);
		zuzhi_3 = (CheckBox) findViewById(R.id.zuzhi_3);
		zuzhi_4 = (CheckBox) findViewById(R.id.zuzhi_4);
		zuzhi_5 = (CheckBox) findViewById(R.id.zuzhi_5);
		zuzhi_1.setOnClickListener(this);
		zuzhi_2.setOnClickListener(this);
		zuzhi_3.setOnClickListener(this);
		zuzhi_4.setOnClickListener(this);
		zuzhi_5.setOnClickListener(this);
		zuzhivaluetv = (TextView) findViewById(R.id.zuzhivaluetv);
		fuwu_1 = (CheckBox) findViewById(R.id.fuwu_1);
		fuwu_2 = (CheckBox) findViewById(R.id.fuwu_2);
		fuwu_3 = (CheckBox) findViewById(R.id.fuwu_3);
		fuwu_4 = (CheckBox) findViewById(R.id.fuwu_4);
		fuwu_5 = (CheckBox) findViewById(R.id.fuwu_5);
		fuwu_1.setOnClickListener(this);
		fuwu_2.setOnClickListener(this);
		fuwu_3.setOnClickListener(this);
		fuwu_4.setOnClickListener(this);
		fuwu_5.setOnClickListener(this);
		fuwuvaluetv = (TextView) findViewById(R.id.fuwuvaluetv);
		titletv = (TextView) findViewById(R.id.title);
		createtimetv = (TextView) findViewById(R.id.createtimetv);
		begintimetv = (TextView) findViewById(R.id.begintime);
		btn_state = (TextView)findViewById(R.id.btn_state);
		titletv.setText(title);
		createtimetv.setText(activitycreatetime);
		begintimetv.setText(activitystartdate);
		btn_state.setText(btn_statestr);
		toinfo = (RelativeLayout) findViewById(R.id.toinfo);
		toinfo.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		// With a path, the image is loaded from the server address joined with file_path, using
		// RGB_565, which takes 2 bytes per pixel instead of 4, with the same placeholder for
		// loading and failure.
		if (!Util.isEmpty(file_path)) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(img, HttpManager.m_serverAddress + file_path);
		} else {
			// Without a path no display call is made, so img keeps whatever the layout gives it.
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {
			addCommentinfo();
		} else if (v.getId() == R.id.toinfo) {
			Intent intent = new Intent(activityInstance, ActiveInfoActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.all_1) {
			all_1.setChecked(true);
			all_2.setChecked(false);
			all_3.setChecked(false);
			all_4.setChecked(false);
			all_5.setChecked(false);
			all_valuetv.setText("1.0");
			allvalue = "1.0";
		} else if (v.getId() == R.id.all_2) {
			all_1.setChecked(true);
			all_2.setChecked(true);
			all_3.setChecked(false);
			all_4.setChecked(false);
			all_5.setChecked(false);
			all_valuetv.setText("2.0");
			allvalue = "2.0";
		} else if (v.getId() == R.id.all_3) {
			all_1.setChecked(true);
			all_2.setChecked(true);
			all_3.setChecked(true);
			all_4.setChecked(false);
			all_5.setChecked(false);
			all_valuetv.setText("3.0");
			allvalue = "3.0";
		} else if (v.getId() == R.id.all_4) {
			all_1.setChecked(true);
			all_2.setChecked(true);
			all_3.setChecked(true);
			all_4.setChecked(true);
			all_5.setChecked(false);
			all_valuetv.setText("4.0");
			allvalue = "4.0";
		} else if (v.getId() == R.id.all_5) {
			all_1.setChecked(true);
			all_2.setChecked(true);
			all_3.setChecked(true);
			all_4.setChecked(true);
			all_5.setChecked(true);
			all_valuetv.setText("5.0");
			allvalue = "5.0";
		} else if (v.getId() == R.id.activetype_1) {
			activetype_1.setChecked(true);
			activetype_2.setChecked(false);
			activetype_3.setChecked(false);
			activetype_4.setChecked(false);
			activetype_5.setChecked(false);
			typevaluetv.setText("1.0");
			typevalue = "1.0";
		} else if (v.getId() == R.id.activetype_2) {
			activetype_1.setChecked(true);
			activetype_2.setChecked(true);
			activetype_3.setChecked(false);
			activetype_4.setChecked(false);
			activetype_5.setChecked(false);
			typevaluetv.setText("2.0");
			typevalue = "2.0";
		} else if (v.getId() == R.id.activetype_3) {
			activetype_1.setChecked(true);
			activetype_2.setChecked(true);
			activetype_3.setChecked(true);
			activetype_4.setChecked(false);
			activetype_5.setChecked(false);
			typevaluetv.setText("3.0");
			typevalue = "3.0";
		} else if (v.getId() == R.id.activetype_4) {
			activetype_1.setChecked(true);
			activetype_2.setChecked(true);
			activetype_3.setChecked(true);
			activetype_4.setChecked(true);
			activetype_5.setChecked(false);
			typevaluetv.setText("4.0");
			typevalue = "4.0";
		} else if (v.getId() == R.id.activetype_5) {
			activetype_1.setChecked(true);
			activetype_2.setChecked(true);
			activetype_3.setChecked(true);
			activetype_4.setChecked(true);
			activetype_5.setChecked(true);
			typevaluetv.setText("5.0");
			typevalue = "5.0";
		} else if (v.getId() == R.id.zuzhi_1) {
			zuzhi_1.setChecked(true);
			zuzhi_2.setChecked(false);
			zuzhi_3.setChecked(false);
			zuzhi_4.setChecked(false);
			zuzhi_5.setChecked(false);
			zuzhivaluetv.setText("1.0");
			zuzhivalue = "1.0";
		} else if (v.getId() == R.id.zuzhi_2) {
			zuzhi_1.setChecked(true);
			zuzhi_2.setChecked(true);
			zuzhi_3.setChecked(false);
			zuzhi_4.setChecked(false);
			zuzhi_5.setChecked(false);
			zuzhivaluetv.setText("2.0");
			zuzhivalue = "2.0";
		} else if (v.getId() == R.id.zuzhi_3) {
			zuzhi_1.setChecked(true);
			zuzhi_2.setChecked(true);
			zuzhi_3.setChecked(true);
			zuzhi_4.setChecked(false);
			zuzhi_5.setChecked(false);
			zuzhivaluetv.setText("3.0");
			zuzhivalue = "3.0";
		} else if (v.getId() == R.id.zuzhi_4) {
			zuzhi_1.setChecked(true);
			zuzhi_2.setChecked(true);
			zuzhi_3.setChecked(true);
			zuzhi_4.setChecked(true);
			zuzhi_5.setChecked(false);
			zuzhivaluetv.setText("4.0");
			zuzhivalue = "4.0";
		} else if (v.getId() == R.id.zuzhi_5) {
			zuzhi_1.setChecked(true);
			zuzhi_2.setChecked(true);
			zuzhi_3.setChecked(true);
			zuzhi_4.setChecked(true);
			zuzhi_5.setChecked(true);
			zuzhivaluetv.setText("5.0");
			zuzhivalue = "5.0";
		} else if (v.getId() == R.id.fuwu_1) {
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(false);
			fuwu_3.setChecked(false);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("1.0");
			fuwuvalue = "1.0";
		} else if (v.getId() == R.id.fuwu_2) {
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(false);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("2.0");
			fuwuvalue = "2.0";
		} else if (v.getId() == R.id.fuwu_3) {
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("3.0");
			fuwuvalue = "3.0";
		} else if (v.getId() == R.id.fuwu_4) {
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(true);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("4.0");
			fuwuvalue = "4.0";
		} else if (v.getId() == R.id.fuwu_5) {
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(true);
			fuwu_5.setChecked(true);
			fuwuvaluetv.setText("5.0");
			fuwuvalue = "5.0";
		}
	}

	/**
	 * Checks run in order: network, login, then each rating and the text; the first one that fails
	 * shows a message and nothing is sent.
	 */
	private void addCommentinfo() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			// The stored isLogin value is parsed as an int, and 0 means the user must log in
			// first.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				appraisecontent = mycomment.getText().toString();
				// Scales are checked in the order type, zuzhi, fuwu, so only the first unrated one
				// is reported.
				if (typevalue.equals("0.0")) {
					CommonUtils.ShowToast(activityInstance, "请为活动类型打分!");
				} else if (zuzhivalue.equals("0.0")) {
					CommonUtils.ShowToast(activityInstance, "请为活动组织打分!");
				} else if (fuwuvalue.equals("0.0")) {
					CommonUtils.ShowToast(activityInstance, "请为活动服务打分!");
				} else if (TextUtils.isEmpty(appraisecontent)) {
					CommonUtils.ShowToast(activityInstance, "请输入评论内容!");
				} else {
					try {
						// The comment is percent-encoded as UTF-8 so it can sit in the URL query,
						// e.g. a space becomes "+"; UTF-8 is supported on every Java platform, so
						// the catch branch would only keep the raw text.
						appraisecontent = URLEncoder.encode(appraisecontent, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// The user id and both tokens come from the stored login map and go into the
					// URL together with the activity id, the type, the encoded text and three of
					// the ratings.
					String uid = sp.getLoginMessage().get("id").toString();
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
					String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
					AddCommentinfoRequest addCommentinfoRequest = new AddCommentinfoRequest();
					String url = HttpManager.urladdActiveCommentinfo(uid, oxhidetkn, accesstoken, modeid, type, appraisecontent, typevalue, zuzhivalue, fuwuvalue,iscomaudit);
					System.out.println(url);
					// A new task object is built for each submission, because an AsyncTask
					// instance can be executed only once.
					addCommentinfoRequest.execute(url);
				}
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around a background doInBackground, so
	 * the progress dialog stays up for the whole network call.
	 */
	private class AddCommentinfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// The body argument is null, so every parameter travels in the URL built by
			// addCommentinfo.
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and a reply reading "ERROR" after trimming are both treated as a server
			// failure and produce the same timeout toast.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						// optInt returns 0 for a missing key, so a reply without errorcode counts
						// as no error and one without status counts as a failure.
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 is handled before status: a login error opens the timeout
						// dialog, any other error text is toasted, and PF is left unchanged with
						// initResult not called.
						if (errorcode == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							if (status == 1) {
								PF = OK;
								String msg = jo.optString("msg");
								// getString throws JSONException when "data" is missing, which
								// skips initResult even though PF is already OK, so no success
								// toast or finish follows.
								String data = jo.getString("data");
								initResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initResult(message, "");
							}
						}
					} catch (JSONException e) {
						// On a JSON parse failure only the stack trace is printed; the user sees
						// no message apart from the dialog closing.
						e.printStackTrace();
					}
				}
			}
			// Reached on every path, including the JSON error and errorcode branches, so the
			// progress dialog always closes.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Maps PF to feedback: server failure shows a fixed toast, Fail shows the server's msg, and OK
	 * sets static refresh flags on AllNewsCommentActivity and NewsinfoActivity, shows a success
	 * toast and closes this screen.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else {
			if (PF == Fail) {
				CommonUtils.ShowToast(activityInstance, returnMessage);
			} else if (PF == OK) {
				AllNewsCommentActivity.refresh_comment_all = true;
				NewsinfoActivity.refresh_comment_info = true;
				CommonUtils.ShowToast(activityInstance, "评价成功!");
				finish();
			}
		}
	}
}
