/*
 * Loads and shows the result of one race entry, chosen by the "matchapplyid" intent extra.
 * onCreate binds the views, then GetScoreData checks the network and the stored login, builds a
 * query URL and starts a GetScoreRequest task. The task posts in the background. Its onPostExecute
 * reads the reply, stores the outcome code in PF and passes the message and data to initResult,
 * which shows a toast or fills the text views. A progress dialog is shown before the request and
 * dismissed at the end of onPostExecute.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewScoreActivity extends BaseActivity {

	/**
	 * Static reference set in onCreate to the most recently created instance; it is the Context
	 * used for the dialog, SP, toasts and login dialogs.
	 */
	public static ViewScoreActivity activityInstance;
	private ImageView closebtn;

	private Dialog dialog;

	private SP sp;
	private String matchapplyid;
	private TextView projecttv, percenttv, starttime;
	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;
	/**
	 * Starts at 1000, which matches none of the three outcome codes, so initResult does nothing
	 * until onPostExecute sets PF before calling it.
	 */
	private int PF = 1000;
	private TextView timetv_label, timetv_value, distance_label,
			distance_value, rank_label, rank_value;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewscore);
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		initView();
		GetScoreData();
	}

	private void initView() {
		projecttv = (TextView) findViewById(R.id.projecttv);
		percenttv = (TextView) findViewById(R.id.percenttv);
		starttime = (TextView) findViewById(R.id.starttime);
		timetv_label = (TextView) findViewById(R.id.timetv_label);
		timetv_value = (TextView) findViewById(R.id.timetv_value);
		distance_label = (TextView) findViewById(R.id.distance_label);
		distance_value = (TextView) findViewById(R.id.distance_value);
		rank_label = (TextView) findViewById(R.id.rank_label);
		rank_value = (TextView) findViewById(R.id.rank_value);
		// Only the six time, distance and rank label and value views get this font; the project,
		// percent and start-time views keep the layout's font.
		Typeface type = Typeface.createFromAsset(this.getAssets(),
				"fonts/bmjy.ttf");
		if (type != null) {
			timetv_label.setTypeface(type);
			timetv_value.setTypeface(type);
			distance_label.setTypeface(type);
			distance_value.setTypeface(type);
			rank_label.setTypeface(type);
			rank_value.setTypeface(type);
		}
		closebtn = (ImageView) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 获取比赛成绩
	private void GetScoreData() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// The stored "isLogin" value is parsed as an int. A value of 0 shows the login dialog
			// instead of sending the request, and a non-numeric value throws
			// NumberFormatException.
			if (0 == Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString())) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				sp.getLoginMessage().get("accesstoken").toString();
				GetScoreRequest addCommentinfoRequest = new GetScoreRequest();
				String url = HttpManager.urlmyMatchAppQueryChengji(uid,
						oxhidetkn, matchapplyid);
				addCommentinfoRequest.execute(url);
			}
		}
	}

	/**
	 * Branches on PF, not on its arguments: returnMessage is used only for Fail and returnData
	 * only for OK.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				// The data is a JSON object whose "matchapply" field is read as a string and
				// parsed again. For example, jibeiNum "85" is shown as "85%". A parse error is
				// only printed, and the views keep their previous text.
				JSONObject jo = new JSONObject(returnData);
				String jibeiNum = jo.optString("jibeiNum");
				String matchapply = jo.optString("matchapply");
				JSONObject jomatchapply = new JSONObject(matchapply);
				String projecttype = jomatchapply.optString("projecttype");
				String runtime = jomatchapply.optString("runtime");
				String rankingnum = jomatchapply.optString("rankingnum");
				String matchstarttime = jomatchapply
						.optString("matchstarttime");
				percenttv.setText(jibeiNum + "%");
				projecttv.setText("参赛项目:" + projecttype);
				starttime.setText(matchstarttime);
				timetv_value.setText(runtime);
				distance_value.setText(jomatchapply.optString("distance"));
				rank_value.setText(rankingnum);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	// 获取比赛成绩
	private class GetScoreRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		@Override
		protected String doInBackground(Object... params) {
			// params[0] must be the URL String passed by GetScoreData.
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
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 is checked before status. In that branch PF is left unchanged
					// and initResult is not called. Missing fields read as 0 through optInt, so a
					// body with neither field takes the Fail path.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						if (status == 1) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when "data" is absent, so a status-1 reply without
							// data never reaches initResult.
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
			// Runs after every branch, including a caught JSONException, so the dialog is also
			// dismissed when parsing fails.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
