/*
 * Builds an event sign-up form as a ListView, sends it to the server, and then opens the success
 * screen. onCreate reads the stored profile and fills four fixed rows: name, gender, age and
 * email. GetDynamicForm then fetches extra fields from the server, and initsignupDesult appends
 * them from row index 4 on. The adapter draws each row by its index and field type, and writes
 * every edit back into the row's entity. The submit button checks the required rows, and Signup
 * turns them into one POST URL. The two AsyncTasks share the progress dialog and the PF field, and
 * each passes its result to its own handler.
 */
package com.fenberix.woyaopao.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名
 */
public class ActiveSignUpActivity extends BaseActivity implements OnClickListener {

	/* 状态变量 *///用于决定返回结果
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * Holds the outcome of the latest request. Each task's onPostExecute sets it just before
	 * calling its handler, which branches on it. The starting value 1000 matches none of OK,
	 * FailServer or Fail, so a handler called before any assignment would do nothing.
	 */
	private int PF = 1000;
	
	/**
	 * Set in onCreate and used as the Context for the toasts, dialogs, intents and the adapter in
	 * this class.
	 */
	public static ActiveSignUpActivity activityInstance = null;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private Button signupbtn;
	
	private ListView listview;
	private ActiveSignUpListAdapter activeSignUpListAdapter;
	/**
	 * Rows 0 to 3 are always name, gender, age and email, in that order. Signup and getView pick a
	 * row's meaning by its index, so server fields must only be appended after them.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();

	
	/**
	 * One progress dialog is shared by both requests. Each request shows it in onPreExecute and
	 * closes it in onPostExecute.
	 */
	private Dialog dialog;
	
	private String modeid = "";
	private String title = "";
	
	private String uname = "";//姓名
	private String gender = "";//性别
	private String gendervalue = "";//性别对应的值
	private String email = "";//email
	/**
	 * A fresh value is generated on each submit attempt and passed to the success screen.
	 */
	private String activityappyid = "";//报名ID 生成的UUID
	/**
	 * Read from the intent with a default of 0, and only forwarded to the success screen.
	 */
	private int isapplyaudited = 0;//是否报名审核
	
	private SP sp;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_signup);
		activityInstance = this;
		sp = new SP(activityInstance);
		// modeid goes into both the form-fetch URL and the sign-up URL.
		modeid = getIntent().getStringExtra("modeid");
		title = getIntent().getStringExtra("title");
		isapplyaudited = getIntent().getIntExtra("isapplyaudited",0);//默认否 
		
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		
		// toString is called directly on each looked-up value, so each of these profile entries
		// must be non-null.
		uname = sp.getInfoMessage().get("uname").toString();
		gender = sp.getInfoMessage().get("gender").toString();
		// The stored gender text is mapped to the value the server expects: "男" gives "1" and "女"
		// gives "0". Empty text, or any other text, leaves gendervalue as "".
		if (Util.isEmpty(gender)) {
			gendervalue = "";
		} else {
			if ("男".equals(gender)) {
				gendervalue = "1";
			} else if ("女".equals(gender)){
				gendervalue = "0";
			} 
		}
		email = sp.getInfoMessage().get("email").toString();
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("活动报名");
		
		
		listview = (ListView)findViewById(R.id.listview);
		ActiveSignUpDynamic nameentity = new ActiveSignUpDynamic();
		nameentity.setFieldname("姓名");
		nameentity.setFieldtype("文本");
		nameentity.setGroup_r_field_id("");//获取表单时无ID 暂如此
		nameentity.setIslocal(1);//1是本地默认获取的个人信息，0是其他情况
		nameentity.setIsrequired(1);//1是必填，0是非必填
		// Only a non-empty stored name is copied into the row, so a blank profile leaves the
		// required name row unfilled.
		if (!Util.isEmpty(uname)) {
			nameentity.setContent(uname);//默认获取的个人信息
		}
		activeSignUpDynamics.add(nameentity);
		
		ActiveSignUpDynamic sexentity = new ActiveSignUpDynamic();
		sexentity.setFieldname("性别");
		sexentity.setFieldtype("单选");
		sexentity.setGroup_r_field_id("");//获取表单时无ID 暂如此
		sexentity.setIslocal(1);//1是本地默认获取的个人信息，0是其他情况
		sexentity.setIsrequired(1);//1是必填，0是非必填
		// The stored gender text, such as "男", is copied without an emptiness check. Signup later
		// maps it to "1" or "0".
		sexentity.setContent(gender);//默认获取的个人信息
		activeSignUpDynamics.add(sexentity);
		
		ActiveSignUpDynamic ageentity = new ActiveSignUpDynamic();
		ageentity.setFieldname("年龄");
		ageentity.setFieldtype("文本");
		ageentity.setGroup_r_field_id("");//获取表单时无ID 暂如此
		ageentity.setIslocal(1);//1是本地默认获取的个人信息，0是其他情况
		ageentity.setIsrequired(1);//1是必填，0是非必填
		// The profile holds no age, so this required row starts with no content and must be typed
		// in before submitting.
		activeSignUpDynamics.add(ageentity);
		
		ActiveSignUpDynamic emailentity = new ActiveSignUpDynamic();
		emailentity.setFieldname("邮箱");
		emailentity.setFieldtype("文本");
		emailentity.setGroup_r_field_id("");//获取表单时无ID 暂如此
		emailentity.setIslocal(1);//1是本地默认获取的个人信息，0是其他情况
		// Email is the only fixed row that is optional. Signup still checks its format whenever it
		// is non-empty.
		emailentity.setIsrequired(0);//1是必填，0是非必填
		if (!Util.isEmpty(email)) {
			emailentity.setContent(email);//默认获取的个人信息
		}
		activeSignUpDynamics.add(emailentity);
		
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer holds the submit button. It is added before setAdapter, which older Android
		// versions require.
		View addfooterView = mInflater.inflate(R.layout.activesignup_footer, null);
		activeSignUpListAdapter = new ActiveSignUpListAdapter(activityInstance);
		listview.addFooterView(addfooterView);
		listview.setAdapter(activeSignUpListAdapter);
		
		signupbtn = (Button)addfooterView.findViewById(R.id.signupbtn);
		signupbtn.setOnClickListener(this);
		
		//获取后台返回的表单信息
		GetDynamicForm();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			
			finish();
			
		} else if (v.getId() == R.id.signupbtn) {
			// Checks the rows in list order and stops at the first required row that is empty. For
			// example, an empty age shows "年龄为必填项!" and nothing is sent.
			for (int i = 0; i < activeSignUpDynamics.size(); i++) {
				String content = activeSignUpDynamics.get(i).getContent();
				int Isrequired = activeSignUpDynamics.get(i).getIsrequired();
				String fieldname = activeSignUpDynamics.get(i).getFieldname();
				if (Util.isEmpty(content) && Isrequired == 1) {
					CommonUtils.ShowToast(activityInstance, fieldname + "为必填项!");
					return;
				}
			}
			Signup();
		}
	}
	
	/**
	 * 报名
	 */
	private void Signup() {
		// Builds the request only when the network is reachable; otherwise it shows the network
		// error toast.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			String keyurl = "";//field_values拼接格式
			String applypeoplename = "";//姓名
			String age = "";//年龄 
			String email = "";//email
			JSONArray ja = new JSONArray();//用于id array
			for (int i = 0; i < activeSignUpDynamics.size(); i++) {
				String content = activeSignUpDynamics.get(i).getContent();
				int Isrequired = activeSignUpDynamics.get(i).getIsrequired();
				String fieldname = activeSignUpDynamics.get(i).getFieldname();
				String group_r_field_id = activeSignUpDynamics.get(i).getGroup_r_field_id();
				// Rows 0 to 3 go into named query parameters. Every row after them becomes a
				// field_values_ parameter keyed by its group_r_field_id.
				if (i == 0) {
					applypeoplename = content;
					uname = content;
				} else if (i == 1) {//性别固定
					// The gender picker stores "1" or "0" directly. Those values match neither
					// label, so they pass through unchanged, while stored text "男" or "女" is
					// mapped here.
					gendervalue = "男".equals(content) ? "1" : "女".equals(content) ? "0" : content;
				} else if (i == 2) {
					age = content;
				} else if (i == 3) {
					email = content;
				} else {
					try {
						// A null answer becomes "" before encoding. For example, id 7 with the
						// answer "a b" appends "&field_values_7=a+b".
						content = URLEncoder.encode(content == null ? "" : content, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					keyurl += "&field_values_"+group_r_field_id+"="+content;
					ja.put(group_r_field_id);
				}
			}
			// The email format is checked after the loop, so an invalid address stops the submit
			// before any request is made. An empty email is sent as "".
			if (Util.isEmpty(email)) {
				email = "";
			} else if (!CommonUtils.isEmail(email)) {
				CommonUtils.ShowToast(activityInstance, "请输入正确的邮箱!");
				return;
			}
			// Like the profile reads, these login entries must be non-null because toString is
			// called on each one.
			String uid = sp.getLoginMessage().get("id").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			SignUpRequest signUpRequest = new SignUpRequest();
			try {
				applypeoplename = URLEncoder.encode(applypeoplename, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The ids of the server fields are sent as one JSON array. For example, ids 7 and 9
			// give ["7","9"], which is then URL-encoded.
			String jastr = ja.toString();
			try {
				jastr = URLEncoder.encode(jastr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Generated just before sending and kept in a field, because initsignupResult puts it
			// into the success intent.
			activityappyid = CommonUtils.getUUID();
			String url = HttpManager.urladdActivityMembers(modeid, uid, applypeoplename, gendervalue, age, email, oxhidetkn, accesstoken);
			// The base URL from HttpManager gets the custom field values, the field_ids list and
			// the generated id appended, in that order.
			url = url + keyurl + "&field_ids=" + jastr + "&activityappyid="+activityappyid;
			signUpRequest.execute(url);
		} else {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}
	}
	
	/**
	 * Shows the shared dialog, sends the POST off the UI thread, and passes the parsed outcome to
	 * initsignupResult on the UI thread.
	 */
	private class SignUpRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			this.url = (String) params[0];
			// The body is null, so every parameter travels in the URL built by Signup.
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and the literal text "ERROR" are handled the same way, as FailServer,
			// which shows the timeout toast.
			if(result==null){
				PF = FailServer;
				initsignupResult("","");
			} else if(result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initsignupResult("","");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.optString("status").equals("1")){// 加入成功PF
						PF = OK;
						String msg = jo.optString("msg");
						// getString throws when "data" is missing. The catch then shows the parse
						// error toast and initsignupResult is not called.
						String data = jo.getString("data");
						initsignupResult(msg,data);
					} else {// 失败
						PF = Fail;
						String message = jo.optString("msg");
						initsignupResult(message,"");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance,"解析错误");
					e.printStackTrace();
				}
			}
			// This runs after the try block, so the dialog also closes when parsing fails.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	
	/**
	 * 处理报名返回信息
	 * @param returnMessage
	 */
	private void initsignupResult(String returnMessage, String returnData) {
		// Acts on PF: FailServer shows a timeout toast, Fail shows the server's msg, and OK opens
		// the success screen.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			// Raises refresh flags so that the screens reading them reload their lists.
			CommonUtils.IS_REFRESH_ACTIVELIST = true;
			PersonalActiveFrag.IS_REFRESH_ACTIVELIST = true;
			CompanyActiveFrag.IS_REFRESH_ACTIVELIST = true;
			try {
				String jodatastr;
				// If data has no "appAd", optString returns "" and new JSONArray("") throws. The
				// catch branch then closes both screens and shows msg instead of opening the
				// success screen.
				jodatastr = new JSONObject(returnData).optString("appAd");
				JSONArray ja = new JSONArray(jodatastr);
				// Only the first ad is used. An empty array still opens the success screen, with
				// an empty ad URL and picture.
				if (ja.length() >= 1) {
					JSONObject jo = ja.optJSONObject(0);
					String adurl = jo.optString("adurl");
					String adpicurl = jo.optString("file_path");
					Intent intent = new Intent(activityInstance,ActiveSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", adurl);
					intent.putExtra("ADpicurl", adpicurl);
					
					intent.putExtra("uname", uname);
					intent.putExtra("modeid", modeid);
					intent.putExtra("activityappyid", activityappyid);
					intent.putExtra("isapplyaudited", isapplyaudited);
					startActivity(intent);
				} else {
					Intent intent = new Intent(activityInstance,ActiveSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", "");
					intent.putExtra("ADpicurl", "");
					
					intent.putExtra("uname", uname);
					intent.putExtra("modeid", modeid);
					intent.putExtra("activityappyid", activityappyid);
					intent.putExtra("isapplyaudited", isapplyaudited);
					startActivity(intent);
				}
				// The activity instance may be null or already closed, so any exception is caught
				// and this screen still finishes.
				try {
					ActiveInfoActivity.activityInstance.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} catch (JSONException e) {
				try {
					ActiveInfoActivity.activityInstance.finish();
				} catch (Exception ee) {
					ee.printStackTrace();
				}
				CommonUtils.ShowToast(activityInstance, returnMessage);
				finish();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取表单
	 */
	private void GetDynamicForm() {
		// Fetches the server-defined fields for modeid. With no network, only the four fixed rows
		// are shown.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String uid = sp.getLoginMessage().get("id").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			GetDynamicFormRequest signUpRequest = new GetDynamicFormRequest();
			String url = HttpManager.urlapplyDynamicForm(uid, oxhidetkn, accesstoken, modeid);
			signUpRequest.execute(url);
		}
	}
	
	/**
	 * Has the same shape as SignUpRequest, including the null or "ERROR" handling and the shared
	 * dialog, but hands its result to initsignupDesult.
	 */
	private class GetDynamicFormRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			this.url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				PF = FailServer;
				initsignupDesult("","");
			} else if(result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initsignupDesult("","");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if(jo.optString("status").equals("1")){// 成功
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initsignupDesult(msg,data);
					} else {// 失败
						PF = Fail;
						String message = jo.optString("msg");
						initsignupDesult(message,"");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance,"解析错误");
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
	
	/**
	 * 处理报名获取表单信息结果
	 * @param returnMessage
	 */
	private void initsignupDesult(String returnMessage, String returnData) {
		// On OK, parses data.dtbd and appends one row per element. Failure cases only show a toast
		// and leave the four fixed rows.
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String dtbd = jo.optString("dtbd");
				JSONArray ja = new JSONArray(dtbd);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					// A row gets options only when lists is non-empty. Otherwise its lists stay
					// unset, which the pickers in getView read.
					String list = jodtbd.optString("lists");
					ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
					activeSignUpDynamic.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic.setFieldtype(jodtbd.optString("fieldtype"));
					activeSignUpDynamic.setGroup_r_field_id(jodtbd.optString("group_r_field_id"));
					// optInt gives 0 when isrequired is missing, so such a field is optional.
					activeSignUpDynamic.setIsrequired(jodtbd.optInt("isrequired"));
					if (Util.isEmpty(list)) {
					} else {
						JSONArray jalist = new JSONArray(list);
						String array[] = new String [jalist.length()];
						for (int j = 0; j < jalist.length(); j++) {
							String content = jalist.optString(j);
							array[j] = content;
						}
						activeSignUpDynamic.setLists(array);
					}
					activeSignUpDynamics.add(activeSignUpDynamic);
				}
			} catch (JSONException e) {
				// A parse error stops the loop. Rows already appended stay, and the list is still
				// refreshed.
				e.printStackTrace();
			}
			// Tells the ListView to redraw now that new rows follow the fixed four.
			activeSignUpListAdapter.notifyDataSetChanged();

		}
	}
	
	/**
	 * 报名信息listadapter
	 */
	public class ActiveSignUpListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		private Context context;
		
		/**
		 * Keeps the inflater for the rows and the Context for the picker dialogs.
		 */
		public ActiveSignUpListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}
		@Override
		public int getCount() {
			return activeSignUpDynamics.size();
		}

		@Override
		public Object getItem(int position) {
			return activeSignUpDynamics.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, since rows are never reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call builds a new row with a new TextWatcher. What
			// the user entered survives scrolling only because it lives in the row's entity.
			View view = inflater.inflate(R.layout.activity_activesignuplistitem, null);
			final EditText edit_tv = (EditText)view.findViewById(R.id.edit_tv);
			final TextView single_tv = (TextView)view.findViewById(R.id.single_tv);
			final RelativeLayout imgview = (RelativeLayout)view.findViewById(R.id.imgview);
			imgview.setVisibility(View.GONE);//隐藏三角
			final TextView label = (TextView)view.findViewById(R.id.label);
			
			final ActiveSignUpDynamic activeSignUpDynamic = activeSignUpDynamics.get(position);
			// Rows 0 to 3 are drawn by position to match the fixed rows from initView. Later rows
			// are drawn by their fieldtype.
			if (position == 0) {
				edit_tv.setVisibility(View.VISIBLE);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入姓名");
				label.setText("姓名");
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
				// The text shown comes from the uname field, not from the row's content.
				if (!Util.isEmpty(uname)) {
					edit_tv.setText(uname);
				} else {
					edit_tv.setText("");
				}
				// Caps the name at 15 characters.
				InputFilter[] filters={new InputFilter.LengthFilter(15)};   
				edit_tv.setFilters(filters);  
				// Each keystroke stores the full current text in the entity, which the submit
				// check and Signup read.
				edit_tv.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						activeSignUpDynamic.setContent(s+"");
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else if (position == 1) {
				edit_tv.setVisibility(View.GONE);
				single_tv.setVisibility(View.VISIBLE);
				// Shows the row's content, or a prompt when it is empty.
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					single_tv.setText("请选择性别");
				} else {
					single_tv.setText(activeSignUpDynamic.getContent());
				}
				label.setText("性别");
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
				if (!Util.isEmpty(gender)) {
					edit_tv.setText(uname);
				} else {
					edit_tv.setText("");
				}
				single_tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The label 男 or 女 is shown, but "1" or "0" is stored. For example,
						// picking 女 stores "0", which Signup sends unchanged.
						final String[] dialogarr = {"男","女"};
						@SuppressWarnings("deprecation")
						final AlertDialog dialog = new AlertDialog.Builder(context).setItems(dialogarr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									single_tv.setText("男");
									activeSignUpDynamic.setContent("1");
								} else if (which == 1) {
									single_tv.setText("女");
									activeSignUpDynamic.setContent("0");
								}
							}
						}).create();
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.setCanceledOnTouchOutside(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					}
				});
			} else if (position == 2) {
				edit_tv.setVisibility(View.VISIBLE);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入年龄");
				label.setText("年龄");
				// Age uses number input with a 2-character cap, so it takes 0 to 99. The row's
				// content is shown again when it is redrawn.
				edit_tv.setText(activeSignUpDynamic.getContent() == null ? "" : activeSignUpDynamic.getContent());
				edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);//数字
				InputFilter[] filters={new InputFilter.LengthFilter(2)};   
				edit_tv.setFilters(filters);  
				edit_tv.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						activeSignUpDynamic.setContent(s+"");
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else if (position == 3) {
				edit_tv.setVisibility(View.VISIBLE);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入邮箱");
				label.setText("邮箱");
				if (!Util.isEmpty(email)) {
					edit_tv.setText(email);
				} else {
					edit_tv.setText("");
				}
				edit_tv.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				// Caps the email at 40 characters.
				InputFilter[] filters={new InputFilter.LengthFilter(40)};   
				edit_tv.setFilters(filters);  
				edit_tv.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						activeSignUpDynamic.setContent(s+"");
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else {
				// Server rows: 文本 gets a text box, 单选 a single-choice list, 多选 a multi-choice
				// list, and 日期 a date picker. Any other type keeps the layout's default
				// visibility.
				String fieldtype = activeSignUpDynamic.getFieldtype();
				final String fieldname = activeSignUpDynamic.getFieldname();
				edit_tv.setText(activeSignUpDynamic.getContent() == null ? "" : activeSignUpDynamic.getContent());
				label.setText(fieldname);
				// Shows the stored answer, or "请选择" followed by the field name when there is none.
				single_tv.setText(Util.isEmpty(activeSignUpDynamic.getContent()) ? "请选择"+fieldname : activeSignUpDynamic.getContent());
				edit_tv.setHint("请输入"+fieldname);
				if ("文本".equals(fieldtype)) {
					edit_tv.setVisibility(View.VISIBLE);
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
					single_tv.setVisibility(View.GONE);
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
					// Each server-defined type caps the text box at 120 characters.
					InputFilter[] filters={new InputFilter.LengthFilter(120)};   
					edit_tv.setFilters(filters);  
					edit_tv.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
							activeSignUpDynamic.setContent(s+"");
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				} else if ("单选".equals(fieldtype)) {
					edit_tv.setVisibility(View.GONE);
					single_tv.setVisibility(View.VISIBLE);
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
					InputFilter[] filters={new InputFilter.LengthFilter(120)};   
					edit_tv.setFilters(filters);  
					// Taken from the row's lists, which stay unset when the server sent no
					// options.
					final String[] dialogarr = activeSignUpDynamic.getLists();
					single_tv.setOnClickListener(new OnClickListener() {
						
						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							final AlertDialog dialog = new AlertDialog.Builder(context).setItems(dialogarr, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The chosen option's own text is both shown and stored as the
									// answer.
									single_tv.setText(dialogarr[which]);
									activeSignUpDynamic.setContent(dialogarr[which]);
								}
							}).create();
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.setCanceledOnTouchOutside(true);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
						}
					});
				} else if ("多选".equals(fieldtype)) {
					edit_tv.setVisibility(View.GONE);
					single_tv.setVisibility(View.VISIBLE);
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
					InputFilter[] filters={new InputFilter.LengthFilter(120)};   
					edit_tv.setFilters(filters);  
					
					single_tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final String[] items = activeSignUpDynamic.getLists();
							// The shared selection list is cleared each time the dialog opens, and
							// the checked flags start all false. Earlier picks are not
							// pre-checked.
							MultiChoiceID.clear();
							
							builder.setTitle("请选择"+fieldname);
							// one checked flag per option
							builder.setMultiChoiceItems(items, new boolean[items == null ? 6 : items.length],
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
											if (arg2) {
												// Adds the tapped index. remove(Integer.valueOf)
												// removes by value, because remove(int) would remove
												// by position.
												MultiChoiceID.add(arg1);
											} else {
												MultiChoiceID.remove(Integer.valueOf(arg1));
											}
										}
									});

							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									String str = "";
									int size = MultiChoiceID.size();
									for (int i = 0; i < size; i++) {
										// Joins the picks in the order they were tapped, each
										// followed by a comma. For example, tapping C then A in
										// [A, B, C] gives "C,A,".
										str += items[MultiChoiceID.get(i)] + ",";
									}
									
									single_tv.setText(str);
									activeSignUpDynamic.setContent(str);
								}
							});

							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
							builder.create().show();
						}
					});
					
				} else if ("日期".equals(fieldtype)) {
					edit_tv.setVisibility(View.GONE);
					single_tv.setVisibility(View.VISIBLE);
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
					InputFilter[] filters={new InputFilter.LengthFilter(120)};
					edit_tv.setFilters(filters);  
					
					single_tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The shared calendar is reset to now, so the picker always opens on
							// today.
							c = Calendar.getInstance();
							c.setTime(new Date());
							int year = c.get(Calendar.YEAR);
							int month = c.get(Calendar.MONTH);
							int day = c.get(Calendar.DAY_OF_MONTH);
							DatePickerDialog dialog = new DatePickerDialog(context,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker view, int year,
												int monthOfYear, int dayOfMonth) {
											c.setTime(new Date());
											c.set(year, monthOfYear, dayOfMonth);
											
											// The month and day are zero-padded. For example,
											// monthOfYear 2 and dayOfMonth 5 become "03" and "05",
											// giving year-03-05. monthOfYear counts from 0, hence
											// the +1.
											String monthOfYearstr = (monthOfYear+1)+"";
											String dayOfMonthstr = dayOfMonth+"";
											if ((monthOfYear+1)<10) {
												monthOfYearstr = "0" + monthOfYearstr;
											}
											if (dayOfMonth < 10) {
												dayOfMonthstr = "0" + dayOfMonthstr;
											}
											String date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
											single_tv.setText(date);
											activeSignUpDynamic.setContent(date);
										}
									}, year, month, day);
							dialog.show();
						}
					});
				} else {
					// Unknown field types get only the input type and length cap. No click handler
					// or watcher is attached.
					edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);//默认文本
					InputFilter[] filters={new InputFilter.LengthFilter(120)};   
					edit_tv.setFilters(filters);
				}
			}
			
			return view;
		}
	}
	/**
	 * Shared by every date row and reset each time a picker opens.
	 */
	private Calendar c;
	/**
	 * Holds the checked indices of the multi-choice dialog that is currently open. All
	 * multi-choice rows share it, and it is cleared on each open.
	 */
	private ArrayList<Integer> MultiChoiceID = new ArrayList<Integer>();
}
