/*
 * Shows one applicant's sign-up details so a reviewer can approve or reject them. onCreate reads
 * the activity, mode and member ids from the intent, and initView then builds the list, whose
 * footer holds the two verdict buttons, and starts GetInfoRequest. That task's result passes
 * through resultState into initResult, which turns fixed profile fields and the dtbd array into
 * rows of activeSignUpDynamics for InfoListAdapter to show. The buttons call Verify, whose
 * VefifyRequest reports through initVResult. Both tasks share the one progress dialog and the
 * resultState field.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private SP sp;
	/**
	 * Assigned in onCreate and used as the Context for SP, the dialog, toasts and the login
	 * prompt, so it refers to the most recently created instance.
	 */
	public static VerifyMemberActivity activityInstance = null;
	private TextView verify_notg_btn;
	private TextView verify_tg_btn;
	private ListView listview;
	private View addFooterView;
	private String activityappyid;
	private String modeid;
	private String applypeopleid;
	private Dialog dialog;

	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;
	/**
	 * The starting value 1000 matches none of OK, FailServer or Fail, so the result handlers do
	 * nothing until a task sets the state just before calling them.
	 */
	private int resultState = 1000;

	private InfoListAdapter adapter;
	/**
	 * The adapter is given this same list object, so rows added in initResult appear once
	 * notifyDataSetChanged runs; initResult only appends and never clears it.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		activityappyid = getIntent().getStringExtra("activityappyid");
		modeid = getIntent().getStringExtra("modeid");
		applypeopleid = getIntent().getStringExtra("memberid");
		this.sp = new SP(activityInstance);
		// One dialog serves as the progress indicator for both the load and the verdict requests.
		dialog = new Dialog(
				VerifyMemberActivity.activityInstance, R.style.MyDialog);
		setContentView(R.layout.activity_verifymemberactivity);
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("审核成员信息");
		// The buttons live in this footer view rather than the activity layout, so they sit below
		// the last detail row and scroll with the list.
		addFooterView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.verifymemberfoot, null);
		verify_notg_btn = (TextView) addFooterView
				.findViewById(R.id.verify_notg_btn);
		verify_notg_btn.setOnClickListener(this);
		verify_tg_btn = (TextView) addFooterView
				.findViewById(R.id.verify_tg_btn);
		verify_tg_btn.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new InfoListAdapter(activityInstance, activeSignUpDynamics);
		// The footer is added before setAdapter, the order that older ListView versions require.
		listview.addFooterView(addFooterView);
		listview.setAdapter(adapter);
		getInfoData();
	}

	private void getInfoData() {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			// "isLogin" is parsed as an integer, and 0 means logged out: the login dialog is shown
			// and no request is sent.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				GetInfoRequest getlistRequest = new GetInfoRequest();
				// The token order here is (uid, oxhidetkn, accesstoken), which differs from the
				// audit URL builder in Verify; each call follows its own HttpManager signature.
				String url = HttpManager.urlgetApplyUserInfo(uid, oxhidetkn,
						accesstoken, modeid, activityappyid, applypeopleid);
				getlistRequest.execute(url);
			}
		} else {
			CommonUtils.ShowToast(activityInstance,
					this.getString(R.string.net_error));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.verify_notg_btn) {
			Verify(2);
		} else if (v.getId() == R.id.verify_tg_btn) {
			Verify(1);
		}
	}

	// flag: 1 = approve, 2 = reject
	private void Verify(int flag) {
		// Uses the same network and login checks as getInfoData. The flag is passed straight into
		// the audit URL, for example 2 from the reject button.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				VefifyRequest request = new VefifyRequest();
				// Here accesstoken comes before oxhidetkn, unlike the info URL in getInfoData.
				String url = HttpManager.urlactivityapplypersonAudit(uid,
						accesstoken, oxhidetkn, modeid, activityappyid,
						applypeopleid, flag);
				request.execute(url);
			}
		} else {
			CommonUtils.ShowToast(activityInstance,
					this.getString(R.string.net_error));
		}
	}

	/**
	 * Posts the info URL with a null body off the UI thread, then classifies the reply on the UI
	 * thread and hands it to initResult.
	 */
	private class GetInfoRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String res = HttpManager.doPost(url, null);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and the literal text "ERROR" are both treated as a server failure,
			// which shows the timeout toast.
			if (result == null) {
				resultState = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				resultState = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// optString returns "" when "status" is absent, so a reply without it falls
					// into the Fail branch. getString("data") throws if "data" is missing, which
					// ends in the parse-error toast with no rows added.
					if (jo.optString("status").equals("1")) {
						resultState = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initResult(msg, data);
					} else {
						resultState = Fail;
						String message = jo.optString("msg");
						initResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// The dialog is dismissed after every branch, including the parse-error catch.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Follows the same flow as GetInfoRequest, but posts the audit URL and reports to initVResult.
	 */
	private class VefifyRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String res = HttpManager.doPost(url, null);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				resultState = FailServer;
				initVResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				resultState = FailServer;
				initVResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.optString("status").equals("1")) {
						resultState = OK;
						String msg = jo.optString("msg");
						// "data" is required even though initVResult ignores it, so a success
						// reply without it shows the parse-error toast and the screen stays open.
						String data = jo.getString("data");
						initVResult(msg, data);
					} else {
						resultState = Fail;
						String message = jo.optString("msg");
						initVResult(message, "");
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

	private void initResult(String returnMessage, String returnData) {
		if (resultState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultState == Fail) {

			CommonUtils.ShowToast(activityInstance, returnMessage);

		} else if (resultState == OK) {
			try {
				// returnData is JSON text holding an "info" object and a "dtbd" array.
				JSONObject jo = new JSONObject(returnData);
				String info = jo.optString("info");
				String dtbd = jo.optString("dtbd");
				
				// optString turns a nested object back into its JSON text, so "info" parses
				// whether the server sends an object or a string-encoded object; if "info" is
				// absent, "" throws and no rows are added.
				JSONObject joinfo=new JSONObject(info);
				String uname=joinfo.optString("uname");
				String tel=joinfo.optString("tel");
				String age=joinfo.optString("age");
				// optInt defaults to 0, so a missing gender shows as 女, and any nonzero value
				// shows as 男.
				int gender=joinfo.optInt("gender");
				String email=joinfo.optString("email");
				
				// Five fixed rows are added in the order name, phone, gender, age, email, and the
				// server-defined fields follow after them.
				ActiveSignUpDynamic activeSignUpDynamic1=new ActiveSignUpDynamic();
				activeSignUpDynamic1.setFieldname("姓名");
				activeSignUpDynamic1.setContent(uname);
				activeSignUpDynamics.add(activeSignUpDynamic1);
				ActiveSignUpDynamic activeSignUpDynamic=new ActiveSignUpDynamic();
				activeSignUpDynamic.setFieldname("电话");
				activeSignUpDynamic.setContent(tel);
				activeSignUpDynamics.add(activeSignUpDynamic);
				ActiveSignUpDynamic activeSignUpDynamic2=new ActiveSignUpDynamic();
				activeSignUpDynamic2.setFieldname("性别");
				if(gender==0){
					activeSignUpDynamic2.setContent("女");
				}else{
					activeSignUpDynamic2.setContent("男");
				}
				activeSignUpDynamics.add(activeSignUpDynamic2);
				ActiveSignUpDynamic activeSignUpDynamic3=new ActiveSignUpDynamic();
				activeSignUpDynamic3.setFieldname("年龄");
				activeSignUpDynamic3.setContent(age);
				activeSignUpDynamics.add(activeSignUpDynamic3);
				ActiveSignUpDynamic activeSignUpDynamic4=new ActiveSignUpDynamic();
				activeSignUpDynamic4.setFieldname("邮箱");
				activeSignUpDynamic4.setContent(email);
				activeSignUpDynamics.add(activeSignUpDynamic4);
				// "dtbd" must be array text. If it is missing, this throws after the five fixed
				// rows have already been added.
				JSONArray ja=new JSONArray(dtbd);
				for(int i=0;i<ja.length();i++){
					JSONObject jodtbd=ja.optJSONObject(i);
					ActiveSignUpDynamic activeSignUpDynamic5=new ActiveSignUpDynamic();
					activeSignUpDynamic5.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic5.setContent(jodtbd.optString("field_value"));
					activeSignUpDynamics.add(activeSignUpDynamic5);
				}
				
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				// The adapter is notified here as well, so rows appended before the failure still
				// appear.
				adapter.notifyDataSetChanged();
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only a successful verdict closes the screen. On failure a toast is shown and the buttons
	 * remain for another try.
	 */
	private void initVResult(String returnMessage, String returnData) {
		if (resultState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultState == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultState == OK) {
			CommonUtils.ShowToast(activityInstance, "操作成功!");
			finish();
		}
	}

	/**
	 * Holds a reference to the activity's list rather than a copy, so getCount and getView always
	 * reflect rows appended later.
	 */
	public class InfoListAdapter extends BaseAdapter {

		private List<ActiveSignUpDynamic> list = null;
		private Context context;
		private LayoutInflater inflater;

		public InfoListAdapter(Context context,
				List<ActiveSignUpDynamic> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is offered, and its TextViews are
			// cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.signupinfolistitem,
						null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActiveSignUpDynamic ActiveSignUpDynamic = (ActiveSignUpDynamic) list
					.get(position);
			// A colon is appended to the field name, so the phone row's label reads "电话:".
			holder.label.setText(ActiveSignUpDynamic.getFieldname() + ":");
			holder.content.setText(ActiveSignUpDynamic.getContent());
			return convertView;
		}

		/**
		 * Caches the row's TextViews so findViewById runs only once for each inflated row.
		 */
		class ViewHolder {
			LinearLayout view;
			View line;
			TextView label;
			TextView content;
		}
	}
}
