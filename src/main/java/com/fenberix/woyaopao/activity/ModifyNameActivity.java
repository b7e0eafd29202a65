/*
 * Edits one user profile field that arrives in the launching Intent and saves it to the server.
 * onCreate reads the field key, display name, input type, length limit and current value, then
 * initView builds the title bar and an EditText whose save button follows whether any text is
 * present. Pressing save runs ModifyInfo, which builds a request URL from stored login data and
 * runs ModifyInfoRequest off the UI thread. Its onPostExecute sets PF and only then calls
 * initResult, which reads PF to choose between a toast and updating local storage and closing, so
 * PF must be set before initResult runs.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * (个人中心)修改地址、名字等信息的界面
 * 
 */
public class ModifyNameActivity extends BaseActivity implements View.OnClickListener {
	public static ModifyNameActivity activityInstance;// 全局实例对象
	private Dialog dialog;// 数据加载提示框

	/**
	 * titlebar的相关属性
	 */
	private RelativeLayout titlebar_btn_back;// 标题栏左边按钮
	private TextView titlebar_title;// 标题栏文本
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;// 标题栏右边按钮

	/**
	 * Field identifier sent to the server and used again for the local update on success; keyname
	 * is only shown in the title and hint.
	 */
	private String key;// 键
	private String keyname;// 键名
	private String inputtype;// 输入类型
	/**
	 * Maximum characters allowed; 0, which is also the default when the extra is absent, means no
	 * length filter is installed.
	 */
	private int inputlength;// 输入长度
	private String value;// 值
	private EditText content;

	private static final int OK = 1001;
	private static final int FailServer = 1002;// 服务器响应超时
	private static final int Fail = 1003;// 服务器响应异常
	/**
	 * Result code shared between the request task and initResult; it starts at 1000, which matches
	 * none of the three constants, so initResult does nothing until a response sets it.
	 */
	private int PF = 1000;

	private SP sp;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_modifyname);
		activityInstance = this;
		sp = new SP(activityInstance);

		key = getIntent().getStringExtra("key");
		keyname = getIntent().getStringExtra("keyname");
		inputtype = getIntent().getStringExtra("inputtype");
		inputlength = getIntent().getIntExtra("inputlength", 0);
		value = getIntent().getStringExtra("value");

		// Created once here, then shown and dismissed by the request task around each save.
		dialog = new Dialog(activityInstance, R.style.MyDialog);

		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(keyname + "编辑");// 界面标题
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("保存");
		// The save button starts grey and unclickable; a prefilled value enables it below, and
		// after that the text watcher controls it.
		titlebar_text
				.setTextColor(getResources().getColor(R.color.unclickable));
		titlebar_btn_right.setClickable(false);
		content = (EditText) findViewById(R.id.content);
		if (!Util.isEmpty(value)) {
			content.setText(value);
			// The button becomes clickable but keeps its grey color until the first edit fires the
			// watcher, because setText runs before the watcher is attached.
			titlebar_btn_right.setClickable(true);
			// Puts the cursor after the prefilled text, e.g. value "abc" places it at index 3.
			content.setSelection(value.length());

		}
		content.setHint("请输入" + keyname);
		// For example, inputlength 11 installs a LengthFilter that drops characters past the 11th;
		// setFilters replaces any filters set in the layout.
		if (inputlength != 0) {
			content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					inputlength) });
		}
		// Only "number" and "email" change the keyboard; any other value keeps the layout's input
		// type.
		if (inputtype.equals("number")) {
			content.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		if (inputtype.equals("email")) {
			content.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any non-empty text enables save and clearing the field disables it, so the
				// button cannot submit an empty value.
				if (s.length() > 0) {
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

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:// 返回
			finish();
			break;
		case R.id.titlebar_btn_right:// 修改信息
			ModifyInfo();
			break;

		default:
			break;
		}
	}

	/**
	 * 修改信息
	 */
	private void ModifyInfo() {
		// The network check comes first; with no connection only a toast is shown and no request
		// is made.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			// uid and both tokens come from the stored login data, which this expects to hold the
			// "id", "oxhidetkn" and "accesstoken" entries.
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			String value = content.getText().toString();
			// The text goes into the request URL, so it is URL-encoded, e.g. "a b" becomes "a+b";
			// if encoding throws, the raw text is sent.
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ModifyInfoRequest modifyInfoRequest = new ModifyInfoRequest();
			String url = HttpManager.urlappEditUserinfo(uid, oxhidetkn,
					accesstoken, key, value);
			modifyInfoRequest.execute(url);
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
			// The local copy gets the unencoded text read from the field again, not the encoded
			// value sent in the URL, and then the screen closes.
			sp.updateInfoMessage(key, content.getText().toString());
			finish();
		}
	}

	/**
	 * 修改用户信息
	 */
	private class ModifyInfoRequest extends AsyncTask<Object, Void, String> {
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
			// A null result and the literal "ERROR" are both reported as a server timeout.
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
					// errorcode 1 is handled here without changing PF or calling initResult; the
					// login-expired error string opens the re-login dialog, and any other error is
					// shown as a toast.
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
							// getString throws JSONException when "data" is absent, so even a
							// status of 1 then skips initResult and only prints the trace.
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

			// Reached after every branch, including a JSON parse failure, so the progress dialog
			// is dismissed whatever the response.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
