/*
 * A comment-composing screen that posts the user's text to the server and reports the outcome.
 * Typing enables the title-bar send button. A click runs network, login and empty-text checks,
 * URL-encodes the text and builds a request URL from stored credentials. An AsyncTask posts that
 * URL and parses the JSON reply. It stores an outcome code in PF before calling initResult, which
 * shows a toast and, on success, raises refresh flags on other screens and closes this one.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

public class AddNewsCommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle set in onCreate and used as the Context for the dialog, SP, toasts and login
	 * dialogs.
	 */
	public static AddNewsCommentActivity activityInstance;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;
	private TextView titlebar_title;
	private String appraisecontent;
	private Dialog dialog;
	private SP sp;
	/**
	 * Outcome code read by initResult; the starting value 1000 matches none of OK, FailServer or
	 * Fail, so initResult does nothing until a reply sets it.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	
	private String modeid;
	private EditText mycomment;
	private int isaudit;
	private TextView titlebar_text;
	private int type = 1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_addnewscomment);
		activityInstance = this;
		dialog = new Dialog(activityInstance,R.style.MyDialog);
		sp = new SP(activityInstance);
		isaudit = getIntent().getIntExtra("isaudit", 0);
		modeid = getIntent().getStringExtra("modeid");
		type = getIntent().getIntExtra("type", 1);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("发表评论");
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("发表");
		titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
		// Starts disabled because the field is empty; the text watcher below is the only place
		// that re-enables it.
		titlebar_btn_right.setClickable(false);
		mycomment = (EditText) findViewById(R.id.mycomment);
		mycomment.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Strictly more than 10 characters: 10 characters keep the button grey and
				// unclickable, while 11 turn it orange and clickable.
				if(s.length()>10){
					titlebar_btn_right.setClickable(true);
					titlebar_text.setTextColor(getResources().getColor(R.color.orange));
				}else{
					titlebar_btn_right.setClickable(false);
					titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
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
		}else if (v.getId() == R.id.titlebar_btn_right) {
			addCommentinfo();	
		}
	}
	
	private class AddCommentinfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		protected String doInBackground(Object... params) {
			this.url = (String) params[0];
			// All fields travel in the URL's query string, so the POST body is null.
			return HttpManager.doPost(this.url,null);
		}

		protected void onPostExecute(String result) {
			// A null result and a literal "ERROR" reply are both treated as a server failure with
			// no message.
			if (result == null) {
				AddNewsCommentActivity.this.PF = AddNewsCommentActivity.FailServer;
				AddNewsCommentActivity.this.initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				AddNewsCommentActivity.this.PF = AddNewsCommentActivity.FailServer;
				AddNewsCommentActivity.this.initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status=jo.optInt("status");
					int errorcode=jo.optInt("errorcode");
					// An errorcode of 1 takes precedence over status; this branch leaves PF
					// unchanged and skips initResult, so the screen stays open.
					if(errorcode==1){
						String error=jo.optString("error");
						if(HttpManager.err_Login.equals(error)){
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}else{
							CommonUtils.ShowToast(activityInstance,error);
						}
					}else{
						if(status==1){
							AddNewsCommentActivity.this.PF = OK;
							String msg =jo.optString("msg");
							// Unlike optString, getString throws when "data" is absent, and the
							// catch below then skips initResult even though PF is already OK.
							String data=jo.getString("data");
							AddNewsCommentActivity.this.initResult(msg,data);
						}
						else{
							AddNewsCommentActivity.this.PF = AddNewsCommentActivity.Fail;
							String message=jo.optString("msg");
							AddNewsCommentActivity.this.initResult(message, "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Placed after the try so the progress dialog is dismissed on every path, including a
			// JSON parse failure.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private void addCommentinfo() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			return;
		}
		// The stored login flag is parsed as an int; 0 sends the user to the login dialog instead
		// of posting.
		int isLogin = Integer
				.parseInt(sp.getLoginMessage().get("isLogin").toString());
		if (isLogin == 0) {
			CommonUtils.showLoginDialog(activityInstance);
			return;
		}
		appraisecontent = mycomment.getText().toString();
		if (TextUtils.isEmpty(appraisecontent)) {
			CommonUtils.ShowToast(activityInstance, "请输入评论内容!");
			return;
		}
		
		try {
			// Encoding is needed because the text is placed in the URL; if the charset is
			// unsupported, the raw text is used.
			appraisecontent = URLEncoder.encode(appraisecontent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String uid = sp.getLoginMessage().get("id").toString();
		String token = sp.getLoginMessage().get("oxhidetkn").toString();
		String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
		AddCommentinfoRequest addCommentinfoRequest=new AddCommentinfoRequest();
		// modeid, type and isaudit come unchanged from the launching Intent, with type defaulting
		// to 1 and isaudit to 0.
		String url=HttpManager.urladdCommentinfo(uid, token, accesstoken,modeid,type,appraisecontent,isaudit);
		addCommentinfoRequest.execute(new Object[] { url });		
	}
	
	/**
	 * Chooses the toast from PF; only OK finishes the activity, so failures leave the typed
	 * comment in place for a retry.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (this.PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (this.PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if(this.PF == OK){
			// These static flags tell the news detail and all-comments screens to reload their
			// comments when they next check them.
			NewsinfoActivity.refresh_comment_info = true;
			AllNewsCommentActivity.refresh_comment_all = true;
			CommonUtils.ShowToast(activityInstance, "评论成功!");
			finish();
		}
	
	}

}
