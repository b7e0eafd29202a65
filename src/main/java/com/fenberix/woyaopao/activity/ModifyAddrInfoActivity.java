/*
 * Lets the user edit their detailed home address. The save button in the title bar stays disabled
 * until the text is longer than five characters. Tapping it URL-encodes the text and posts it to
 * the edit-user-info endpoint under the field name "detail_addr". The AsyncTask first checks
 * errorcode for login or other errors, then uses status to set PF and call initResult. On success
 * initResult saves the address in SP and closes the screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ModifyAddrInfoActivity extends BaseActivity implements
		OnClickListener {

	public static ModifyAddrInfoActivity activityInstance;
	// 数据加载
	private static final int OK = 1001; // 正常
	private static final int Fail = 1003;
	private static final int FailServer = 1002;
	/**
	 * Starts at 1000, which matches no code, so initResult stays inert until a response has set
	 * PF.
	 */
	private int PF = OK - 1;
	private Dialog dialog;
	private SP sp;
	private RelativeLayout titlebar_btn_back;
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_title, titlebar_text;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyaddr);
		activityInstance = this;
		sp = new SP(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();

	}

	private void initView() {

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("家庭详细地址");
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("保存");
		titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
		// Save starts disabled because the field starts empty; from then on only the TextWatcher
		// changes it.
		titlebar_btn_right.setClickable(false);
		content = (EditText) findViewById(R.id.content);

		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The threshold is strict: five characters keep save disabled and grey, and a
				// sixth enables it and turns it orange.
				if (s.length() > 5) {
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
			ModifyIdCard();
		}
	}

	// 修改家庭详细地址
	private void ModifyIdCard() {
		// With no network only a toast is shown, and the button stays enabled so the user can tap
		// again.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));

		} else {
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
					.toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			String addr = content.getText().toString();
			try {
				// Encoding makes spaces and non-ASCII characters safe to place in the URL; if it
				// fails, the raw text is sent.
				addr = URLEncoder.encode(addr, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			ModifyAddrInfoRequest addrInfoRequest = new ModifyAddrInfoRequest();
			String url = HttpManager.urlappEditUserinfo(uid, oxhidetkn,
					accesstoken, "detail_addr", addr);

			addrInfoRequest.execute(url);
		}
	}

	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			// The unencoded text is read again from the field, so SP stores what the user typed,
			// not the URL-encoded form.
			sp.updateInfoMessage("detail_addr", content.getText().toString());
			finish();
		}
	}

	private class ModifyAddrInfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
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
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int errorcode = jo.optInt("errorcode");
					// An errorcode of 1 is handled here without setting PF or calling initResult:
					// a login error opens the timeout dialog, and any other error is shown as a
					// toast.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						int status = jo.optInt("status");
						if (status == 1) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}
				} catch (JSONException e) {
					// A malformed response only prints the stack trace, with no toast; the dialog
					// is still closed below.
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
