/*
 * Sends the user's free-text feedback to the server and reports the result. Typing into the
 * content box switches the title-bar submit button on or off. Tapping it checks the network and
 * the stored login state, URL-encodes the text into a request URL and runs that URL on a
 * background task. The task's callback sorts the reply into a PF value and passes any message to
 * initResult, which shows a toast and closes the screen on success.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and used as the Context for the SP store, the dialog, toasts and the login
	 * dialogs.
	 */
	public static FeedBackActivity activityInstance = null;
	private TextView titlebar_text,titlebar_title, titlebartv_left;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;
	private Dialog dialog;
	private SP sp;
	private EditText eidt_content;
	// outcome of the last request, read by initResult
	private int PF = 1000;
	/**
	 * Values that PF can take. initResult reacts only to these three, so while PF still holds 1000
	 * it does nothing.
	 */
	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_feedback);
		activityInstance = this;
		// CommitFeedBack reads isLogin, id, oxhidetkn and accesstoken from this store.
		sp = new SP(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setVisibility(View.VISIBLE);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("提交");
		titlebar_text.setTextColor(getResources().getColor(
				R.color.unclickable));
		// Submit starts disabled. Its clickability and its grey or orange colour are always
		// changed together.
		titlebar_btn_right.setClickable(false);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("意见反馈");
		eidt_content = (EditText) findViewById(R.id.eidt_content);

		// the submit button is only enabled once more than 10 characters are entered
		eidt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts characters as typed: 10 characters leave submit off and 11 turn it on.
				// Deleting back to 10 turns it off again.
				if (s.length() > 10) {
					titlebar_btn_right.setClickable(true);
					titlebar_text.setTextColor(getResources().getColor(
							R.color.orange));
				} else {
					titlebar_btn_right.setClickable(false);
					titlebar_text.setTextColor(getResources().getColor(
							R.color.unclickable));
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

		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right) {
			CommitFeedBack();
		}
	}

	/**
	 * Runs only when submit is clickable. With no network it shows a toast and sends nothing, and
	 * an isLogin of 0 opens the login dialog instead.
	 */
	private void CommitFeedBack() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// The stored isLogin value must parse as an integer, because Integer.parseInt throws
			// on non-numeric text.
			if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0){
				CommonUtils.showLoginDialog(activityInstance);
			}else{

			
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			String content =eidt_content.getText().toString();
			try {
				// Encoding stops spaces, ampersands and non-ASCII text from breaking the query
				// URL. If UTF-8 were unsupported, the raw text would be sent.
				content = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			FeedBackRequest backRequest = new FeedBackRequest();
			String url = HttpManager.urlCommitFeedBack(uid, accesstoken,
					oxhidetkn, content);
			backRequest.execute(url);
		}
		}
	}

	/**
	 * The single execute argument must be the URL String, because doInBackground casts params[0].
	 */
	private class FeedBackRequest extends AsyncTask<Object, Void, String> {

		private String url;;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];

			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and the trimmed literal "ERROR" are both treated as a server failure.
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
						int status = jo.optInt("status");
					    int errorcode = jo.optInt("errorcode");
						// errorcode is checked before status. A login error that equals
						// HttpManager.err_Login opens the timeout dialog, any other error is shown
						// as a toast, and PF is left unchanged.
						if (errorcode == 1) {
							 String error = jo.optString("error");
							if(HttpManager.err_Login.equals(error)){
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance, error);
							}
							} else if (status == 1) {
							PF = OK;
							String msg = jo.optString("msg");
							// Unlike optString, getString throws if "data" is absent. The catch
							// below only logs the exception, so no toast appears.
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

	}

	/**
	 * Chooses the message by PF and ignores returnData. Only the OK case closes the activity.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");

		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);

		} else if (PF == OK) {
			CommonUtils.ShowToast(activityInstance, "提交成功!");
			finish();

		}
	}

}
