/*
 * Lets an organiser reject a member's application with a written reason. The submit button is
 * enabled only while the reason is longer than 10 characters. A click checks the network and the
 * stored login, URL-encodes the reason, and posts an audit URL built from matchapplyid (read from
 * the launching intent) in a background task. The task's result is mapped to a code in the shared
 * PF field, and initVResult turns that code into a toast. On success it closes this screen and the
 * verify screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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

public class RefuseMemberActivity extends BaseActivity implements View.OnClickListener{

	public static RefuseMemberActivity activityInstance = null;
	private RelativeLayout titlebar_btn_back ;
	private TextView titlebar_title ;
	private Button buttombtn ;
	private EditText content ;
	private String matchapplyid ;
	
	private SP sp ;
	private Dialog dialog;
	/**
	 * Holds the outcome code that onPostExecute sets just before calling initVResult. The start
	 * value 1000 matches none of OK, FailServer or Fail, so initVResult would do nothing with it.
	 */
	private int PF = 1000 ;
	private static final int OK = 1001, FailServer = 1002, Fail = 1003;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_refusemember);
		activityInstance = this ;
		
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		
		sp = new SP(activityInstance);
		dialog = new Dialog(activityInstance,R.style.MyDialog);
		
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back) ;
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title) ;
		titlebar_title.setText("审核不通过");
		
		buttombtn = (Button) findViewById(R.id.buttombtn) ;
		buttombtn.setOnClickListener(this);
		
		content = (EditText) findViewById(R.id.content) ;
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length must exceed 10. A 10-character reason keeps the button disabled, and
				// an 11-character one enables it.
				if(s.length() > 10){
					buttombtn.setClickable(true);
					buttombtn.setBackgroundColor(getResources().getColor(R.color.orange));
				}else{
					buttombtn.setClickable(false);
					buttombtn.setBackgroundColor(getResources().getColor(R.color.unclickable));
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
		if(v.getId() == R.id.titlebar_btn_back){
			finish();
		}else if(v.getId() == R.id.buttombtn){
			// This screen always sends flag 0 to the audit request.
			Verify(0);
		}
	}

	private void Verify(final int flag) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			// A stored isLogin of 0 opens the login dialog instead of sending the request. A
			// non-numeric value would throw NumberFormatException.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String contents = content.getText().toString() ;
				try {
					// Encoding keeps spaces and non-ASCII characters intact inside the query
					// string. If encoding fails, the raw text is sent.
					contents = URLEncoder.encode(contents, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				VefifyRequest request = new VefifyRequest();
				String url = HttpManager.urlmyMatchAppAuditMember(uid, oxhidetkn, matchapplyid, flag, contents) ;
				request.execute(url);
			}
		}
	}
	
	private class VefifyRequest extends
			AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Posts with a null body because every parameter is already in the URL.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initVResult("", "");
			} else {
				// A literal "ERROR" body is treated the same as a null response: both report a
				// server timeout.
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initVResult("", "");
				} else {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String status = jo
								.optString("status");
						if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// Uses getString rather than optString, so a status-1 reply without
							// "data" throws. It then lands in the parse-error toast instead of
							// reporting success.
							String data = jo.getString("data");
							initVResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initVResult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils
								.ShowToast(RefuseMemberActivity.activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Runs after every branch, so the progress dialog is dismissed whether the request
			// succeeded or failed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}
	
	/**
	 * Dispatches on PF, so PF must be assigned before each call.
	 */
	private void initVResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			CommonUtils.ShowToast(activityInstance, "操作成功!");
			try{
				// The static instance may be null if that screen was never created. The resulting
				// exception is caught so this screen still finishes.
				VerifyTourMemberActivity.activityInstance.finish();
			}catch(Exception e){
				e.printStackTrace();
			}
			finish();
		}
	}
}
