/*
 * Loads a previously returned race application, shows it for editing, and resubmits it. GetInfo
 * starts a background fetch, and initsignupDesult fills the fixed header fields, shows the return
 * reason, and builds activeSignUpDynamics, the list of dynamic fields. The inner adapter draws one
 * row per entry and writes every edit straight back into that list. Image rows upload a picture
 * through uploadpic and store the returned path in the row at imgpos. On the sign-up button,
 * onClick checks required fields, Signup builds a single query URL, SignUpRequest posts it, and
 * initsignupResult opens the success screen. PF is a shared status flag that each network callback
 * sets just before calling the handler that reads it.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReSignUpTourActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Assigned in onCreate and used as the Context for toasts, dialogs and intents throughout;
	 * being static and public, it is also reachable from other screens.
	 */
	public static ReSignUpTourActivity activityInstance = null;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_back;
	private ListView listview;
	private TourSignUpListAdapter tourSignUpListAdapter;
	/**
	 * Progress dialog styled with MyDialog, shown by both AsyncTasks while a request is running.
	 */
	private Dialog dialog;
	
	private SP sp;
	
	/**
	 * OK, FailServer and Fail are the only values written to PF; the three result handlers branch
	 * on them.
	 */
	private static final int OK = 1001;// 处理数据成功
	private static final int FailServer = 1002;// 服务器响应超时
	private static final int Fail = 1003;// 失败
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int REQUEST_HEADPIC_CAMERA = 1005;// 拍照
	private static final int REQUEST_HEADPIC_LOCAL = 1006;// 相册
	private static final int REQUEST_GUOJI = 1007;
	private static final int REQUEST_ADDRESS = 1008;
	/**
	 * Every network callback assigns PF and then calls a handler that reads it, so the two steps
	 * must stay in that order. The start value 1000 matches none of the codes, so a handler that
	 * runs before any assignment does nothing.
	 */
	private int PF = 1000;
	
	private Button signupbtn;
	
	private String modeid = "";//场次ID,活动ID
	private String title = "";
	
	
	
	private String uname = "";
	private String englishname = "";
	private String tel = "";
	private String countries = "";
	private String gender = "";
	private String email = "";
	private String birth = "";
	private String bloodtype = "";
	private String idcard = "";
	private String height = "";
	private String weight = "";
	private String detail_addr = "";
	private String province = "";
	private String city = "";
	private String county = "";
	private String contactperson;
	private String contactpersontel;
	private String postcode;
	private String projecttype;
	private String matchchargeid;
	
	private TextView projecttypetv;
	
	private String interest;
	private String sign;
	
	
	/**
	 * 1 means 男 and 0 means 女, here, in the gender dialog and when decoding the server's "sex"
	 * value.
	 */
	private int gender_value;
	
	private TextView cardtypelabel;
	private EditText name_tv;
	private EditText enname_tv;
	private EditText tel_tv;
	private TextView guoji_tv;
	private TextView gender_tv;
	private EditText idcard_tv;
	private EditText email_tv;
	private EditText height_tv;
	private EditText weight_tv;
	private EditText postcode_tv;
	private TextView birth_tv;
	private EditText contactperson_tv;
	private EditText contactpersontel_tv;
	private EditText addressdetail_tv;
	private EditText interest_tv;
	private EditText sign_tv;
	
	private TextView bloodtype_tv;
	private TextView address_tv;
	private String date;
	
	/**
	 * Index into activeSignUpDynamics of the image row whose picker was opened last; it is -1
	 * until a row is tapped. uploadpic and initUploadResult both read it, so the upload result
	 * lands in that row.
	 */
	private int imgpos = -1;
	/**
	 * Set by selectPicFromCamera before the camera is launched, and read back in onActivityResult
	 * to find the photo it wrote.
	 */
	private File cameraFile;// 拍照成功，图片的文件
	private BitmapUtils bitmapUtils;
	private String traminfoid = "";
	
	private TextView errmsg;
	
	private String matchapplyid = "";
	/**
	 * The array index is the cardtype code sent to the server: the picker stores which, and
	 * initsignupDesult maps codes 0 to 5 back to labels.
	 */
	private String[] cardtypestrs = {"身份证","军官证","港澳通行证","台胞证", "护照","其他 "};
	private int cardtype = 0;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_signup);
		activityInstance = this;
		sp = new SP(activityInstance);
		projecttype = getIntent().getStringExtra("projecttype");
		matchchargeid = getIntent().getStringExtra("matchchargeid");
		modeid = getIntent().getStringExtra("modeid");// 场次ID
		title = getIntent().getStringExtra("title");
		traminfoid = getIntent().getStringExtra("traminfoid");
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		// A missing extra is normalised to "" so the field is never null.
		if (Util.isEmpty(traminfoid)) {
			traminfoid = "";
		}
		
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		// Loads image-row thumbnails from the server. The camera drawable is shown while a
		// thumbnail loads and when loading fails, and RGB_565 uses two bytes per pixel instead of
		// four.
		bitmapUtils = new BitmapUtils(activityInstance);
		bitmapUtils.configDefaultLoadingImage(R.drawable.camera);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.camera);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		initView();
	}
	/**
	 * Inflates a header that holds the fixed form fields and a footer that holds the submit
	 * button. The dynamic fields become the list rows between them, and the method ends by
	 * starting the fetch.
	 */
	private void initView(){
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事报名");
		
		listview = (ListView) findViewById(R.id.listview);
		
		// Inflated with a null parent, so the list sets the layout params when it adds these
		// views.
		View addheaderView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toursignupheader, null);
        View addfooterView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activesignup_footer, null);
        
		//初始化动态字段
		
		tourSignUpListAdapter = new TourSignUpListAdapter(activityInstance,activeSignUpDynamics);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listview.addHeaderView(addheaderView);
		listview.addFooterView(addfooterView);
		listview.setAdapter(tourSignUpListAdapter);
		
		projecttypetv = (TextView) addheaderView.findViewById(R.id.projecttypetv);
		projecttypetv.setOnClickListener(this);
		projecttypetv.setText(projecttype);
		
		errmsg = (TextView) addheaderView.findViewById(R.id.errmsg);
		// Filled with the return reason once the application has loaded.
		errmsg.setVisibility(View.VISIBLE);
		
		signupbtn = (Button) addfooterView.findViewById(R.id.signupbtn);
		signupbtn.setOnClickListener(this);

		guoji_tv = (TextView) addheaderView.findViewById(R.id.guoji_tv);
		gender_tv = (TextView) addheaderView.findViewById(R.id.gender_tv);
		birth_tv = (TextView) addheaderView.findViewById(R.id.birth_tv);
		bloodtype_tv = (TextView) addheaderView.findViewById(R.id.bloodtype_tv);
		address_tv = (TextView) addheaderView.findViewById(R.id.address_tv);

		guoji_tv.setOnClickListener(this);
		gender_tv.setOnClickListener(this);
		birth_tv.setOnClickListener(this);
		bloodtype_tv.setOnClickListener(this);
		address_tv.setOnClickListener(this);

		name_tv = (EditText) addheaderView.findViewById(R.id.name_tv);
		enname_tv = (EditText) addheaderView.findViewById(R.id.enname_tv);
		tel_tv = (EditText) addheaderView.findViewById(R.id.tel_tv);
		idcard_tv = (EditText) addheaderView.findViewById(R.id.idcard_tv);
		height_tv = (EditText) addheaderView.findViewById(R.id.height_tv);
		weight_tv = (EditText) addheaderView.findViewById(R.id.weight_tv);
		addressdetail_tv = (EditText) addheaderView.findViewById(R.id.addressdetail_tv);
		email_tv = (EditText) addheaderView.findViewById(R.id.email_tv);
		postcode_tv = (EditText) addheaderView.findViewById(R.id.postcode_tv);
		contactperson_tv = (EditText) addheaderView.findViewById(R.id.contactperson_tv);
		contactpersontel_tv = (EditText) addheaderView.findViewById(R.id.contactpersontel_tv);
		interest_tv = (EditText) addheaderView.findViewById(R.id.interest_tv);
		sign_tv = (EditText) addheaderView.findViewById(R.id.sign_tv);
		cardtypelabel = (TextView) addheaderView.findViewById(R.id.cardtypelabel);
		cardtypelabel.setOnClickListener(this);
		
		// Runs last so that every view initsignupDesult writes into is already bound.
		GetInfo();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.signupbtn) {
			// Each press reads the raw text from the views again before encoding, so a field is
			// never encoded twice across repeated presses.
			uname = name_tv.getText().toString();
			englishname = enname_tv.getText().toString();
			tel = tel_tv.getText().toString();
			countries = guoji_tv.getText().toString();
			gender = gender_tv.getText().toString();
			idcard = idcard_tv.getText().toString();
			birth = birth_tv.getText().toString();
			bloodtype = bloodtype_tv.getText().toString();
			detail_addr = addressdetail_tv.getText().toString();
			
			
			email = email_tv.getText().toString();
			postcode = postcode_tv.getText().toString();
			contactperson = contactperson_tv.getText().toString();
			contactpersontel = contactpersontel_tv.getText().toString();
			// The fixed fields are checked in this order; the first empty one shows a toast and
			// stops. English name, blood type, postcode and detail address are not required here.
			if (Util.isEmpty(uname)) {
				CommonUtils.ShowToast(activityInstance, "姓名为必填项!");
				return;
			}
			if (Util.isEmpty(tel)) {
				CommonUtils.ShowToast(activityInstance, "手机为必填项!");
				return;
			}
			
			if (Util.isEmpty(countries)) {
				CommonUtils.ShowToast(activityInstance, "国籍为必填项!");
				return;
			}
			if (Util.isEmpty(birth)) {
				CommonUtils.ShowToast(activityInstance, "生日为必填项!");
				return;
			}
			if (Util.isEmpty(idcard)) {
				CommonUtils.ShowToast(activityInstance, "证件号码为必填项!");
				return;
			}
			if (Util.isEmpty(email)) {
				CommonUtils.ShowToast(activityInstance, "邮箱为必填项!");
				return;
			}

			if (Util.isEmpty(contactperson)) {
				CommonUtils.ShowToast(activityInstance, "紧急联系人为必填项!");
				return;
			}
			if (Util.isEmpty(contactpersontel)) {
				CommonUtils.ShowToast(activityInstance, "紧急联系人手机为必填项!");
				return;
			}
			
			
			// Fields that may hold Chinese or reserved characters are percent-encoded before they
			// are put into the query URL. UTF-8 is always supported, so the catch blocks are not
			// reached in practice.
			try {
				uname = URLEncoder.encode(uname, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				bloodtype = URLEncoder.encode(bloodtype, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				countries = URLEncoder.encode(countries, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				contactperson = URLEncoder.encode(contactperson, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				detail_addr = URLEncoder.encode(detail_addr, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			//判断必填字段
			String content = "";
			int Isrequired = 0;
			String fieldname = "";
			// Row content is kept current by the adapter's listeners. The first row that has
			// isrequired 1 and empty content blocks the submit and names its field in the toast.
			for (int i = 0; i < activeSignUpDynamics.size(); i++) {
				content = activeSignUpDynamics.get(i).getContent();
				Isrequired = activeSignUpDynamics.get(i).getIsrequired();
				fieldname = activeSignUpDynamics.get(i).getFieldname();
				if (Util.isEmpty(content) && Isrequired == 1) {
					CommonUtils.ShowToast(activityInstance, fieldname + "为必填项!");
					return;
				}
			}
			Signup();
		}else if(v.getId()==R.id.guoji_tv){
			// Opens the nationality picker with the current value and type 1; the choice comes
			// back under REQUEST_GUOJI.
			Intent intent = new Intent(activityInstance,
					NationalityActivity.class);
			intent.putExtra("nation", countries);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_GUOJI);
		}else if(v.getId() == R.id.gender_tv){
			// Index 0 (男) sets gender_value 1 and index 1 (女) sets 0, matching the mapping in
			// Signup and initsignupDesult.
			final String[] dialogarr = {"男", "女"};
			final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						gender_value = 1;
						gender_tv.setText(dialogarr[which]);
					} else if (which == 1) {
						gender_value = 0;
						gender_tv.setText(dialogarr[which]);
					}
				}
			}).create();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			// Window features must be requested before the dialog's content is set, which happens
			// when show builds it.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.birth_tv) {
			// The picker opens on today's date; c is a shared field that the callback reuses.
			c = Calendar.getInstance();
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);
					// DatePicker months are zero-based, so one is added and single digits are
					// padded: year 1990, monthOfYear 2, day 5 gives "1990-03-05".
					String monthOfYearstr = monthOfYear + 1 + "";
					String dayOfMonthstr = dayOfMonth + "";
					if ((monthOfYear + 1) < 10) {
						monthOfYearstr = "0" + monthOfYearstr;
					}
					if (dayOfMonth < 10) {
						dayOfMonthstr = "0" + dayOfMonthstr;
					}
					// Only birth_tv matters for submission, because the submit branch reads birth
					// back from it.
					date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
					birth_tv.setText(date);
				}
			}, year, month, day).show();
			
		} else if (v.getId() == R.id.bloodtype_tv) {
			// Only the label text is set; the submit branch reads bloodtype from bloodtype_tv.
			final String[] dialogarr = {"O型", "A型", "B型", "AB型"};
			final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bloodtype_tv.setText(dialogarr[which]);
				}
			}).create();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.address_tv) {
			// The location picker returns province, city and county, which are handled under
			// REQUEST_ADDRESS.
			Intent intent = new Intent(activityInstance,
					ModifyChooseLocationActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_ADDRESS);
		}else if(v.getId() == R.id.cardtypelabel){
			// Keeps the label and the numeric cardtype in step, with the same index for both.
			final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(cardtypestrs, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cardtypelabel.setText(cardtypestrs[which]);
					cardtype = which;
				}
			}).create();
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
	}
	
	private Calendar c;
	
	/**
	 * Submits only when a network is available and the email passes CommonUtils.isEmail. The user
	 * id and oxhidetkn come from the stored login data.
	 */
	private void Signup() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			if(CommonUtils.isEmail(email)){
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				
				// gender_value is derived again from the label, so the label decides the submitted
				// sex; any other text leaves the earlier value in place.
				if ("男".equals(gender)) {
					gender_value = 1;
				}else if ("女".equals(gender)) {
					gender_value = 0;
				}
				
				SignUpRequest signUpRequest = new SignUpRequest();
				String keyurl = "";
				JSONArray ja = new JSONArray();
				// Builds one field_values_<id> pair per row and collects every row id, whatever
				// its type, into field_ids. For rows with ids 7 and 9 and contents "a" and "",
				// keyurl is "&field_values_7=a&field_values_9=" and field_ids is the encoded
				// ["7","9"], that is %5B%227%22%2C%229%22%5D.
				for (int i = 0; i < activeSignUpDynamics.size(); i++) {
					String content= activeSignUpDynamics.get(i).getContent();
					int Isrequired = activeSignUpDynamics.get(i).getIsrequired();
					String fieldname = activeSignUpDynamics.get(i).getFieldname();
					String fieldtype = activeSignUpDynamics.get(i).getFieldtype();
					String group_r_field_id = activeSignUpDynamics.get(i).getGroup_r_field_id();
					//添加ID,需要加拼接
					if (Util.isEmpty(content)) {
						content = "";
					}else{
						try {
							content =  URLEncoder.encode(content, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					if (!"图片".equals(fieldtype)) {
						keyurl += "&field_values_"+group_r_field_id+"="+content;
					}else{
						//上传图片，这里传文件名称
						try {
							fieldname = URLEncoder.encode(fieldname, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						keyurl += "&field_values_"+group_r_field_id+"="+fieldname;
					}
					ja.put(group_r_field_id);
				}
				//添加field_ids字段
				String jastr = ja.toString();
				try {
					jastr = URLEncoder.encode(jastr, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				
				// Local copies are encoded so the fields keep their raw values for the address
				// label and for a later resubmit.
				String province = this.province, city = this.city, county = this.county;
				try {
					province = URLEncoder.encode(province, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					city = URLEncoder.encode(city, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				try {
					county = URLEncoder.encode(county, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// HttpManager builds the fixed part of the query, and the dynamic pairs and
				// field_ids are appended after it.
				String url = HttpManager.urlmatchAppOnlySave(
						uid,
						oxhidetkn,
						modeid,
						matchapplyid,
						matchchargeid,
						uname,
						gender_value+"", 
						englishname, 
						birth,
						bloodtype, 
						countries, 
						idcard, 
						email, 
						tel,
						postcode,
						contactperson, 
						contactpersontel, 
						province, 
						city, 
						county, 
						detail_addr,cardtype)+keyurl+"&field_ids="+jastr;
				// The task posts off the main thread and reports in onPostExecute.
				signUpRequest.execute(url);
			}else{
				CommonUtils.ShowToast(activityInstance, "请输入正确的邮箱!");
			}
		}
	}
	
	/*
	 * 进行访问请求
	 */
	private class SignUpRequest extends AsyncTask<Object, Void, String> {
		/**
		 * Posts the URL Signup built, with no body parameters, because the whole query is in the
		 * URL.
		 */
		String url = "";

		@Override
		protected void onPreExecute() {
			// The progress dialog opens before the background work and is closed at the end of
			// onPostExecute on every path.
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			url = (String) arg0[0];

			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result or "ERROR" counts as a server failure. Status "1" is success and
			// passes msg and data on, any other status is Fail with msg, and malformed JSON only
			// shows a toast without calling the handler.
			if (result == null) {
				PF = FailServer;
				initsignupResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initsignupResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when "data" is missing, which sends a success
							// status into the parse-error toast.
							String data = jo.getString("data");
							initsignupResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initsignupResult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}

			// Placed after all the branches, so the dialog closes even after a parse error.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	
	/**
	 * Acts on PF. On success it reads the "appAd" array from the returned data and opens the
	 * success screen with the first ad, or with empty ad strings when the array is empty, then
	 * finishes. Data that has no "appAd" array throws and goes to the catch instead.
	 */
	private void initsignupResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}else if (PF == OK) {
			// Set on every successful submit, even when the ad data below cannot be parsed.
			CommonUtils.IS_REFRESH_ACTIVELIST = true;
			try {
				String jodatastr = new JSONObject(returnData).optString("appAd");
				JSONArray ja = new JSONArray(jodatastr);
				// For example, data {"appAd":[]} gives a length of 0, so the else branch passes
				// empty ADUrl and ADpicurl.
				if (ja.length() >= 1) {
					JSONObject jo = ja.optJSONObject(0);
					String adurl = jo.optString("adurl");
					String adpicurl = jo.optString("file_path");
					Intent intent = new Intent(activityInstance,TourSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", adurl);
					intent.putExtra("ADpicurl", adpicurl);
					intent.putExtra("uname",name_tv.getText().toString());
					intent.putExtra("modeid", modeid);
					intent.putExtra("matchapplyid", matchapplyid);
					intent.putExtra("projecttype", projecttype);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activityInstance,TourSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", "");
					intent.putExtra("ADpicurl","");
					intent.putExtra("uname",name_tv.getText().toString());
					intent.putExtra("modeid", modeid);
					intent.putExtra("matchapplyid", matchapplyid);
					intent.putExtra("projecttype", projecttype);
					startActivity(intent);
				}
				finish();
			} catch (JSONException e) {
				try {
					// Wrapped in its own try because that static instance may be null; the
					// exception is swallowed and the code goes on to the toast and finish.
					ActiveInfoActivity.activityInstance.finish();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				CommonUtils.ShowToast(activityInstance, returnMessage);
				finish();
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Reads the outer activeSignUpDynamics directly, so notifyDataSetChanged after that list
	 * changes is enough to redraw it.
	 */
	public class TourSignUpListAdapter extends BaseAdapter{
		/**
		 * Shared by the date pickers of every date row.
		 */
		private Calendar c;
		private LayoutInflater inflater;
		private Context context;
		public TourSignUpListAdapter(Context context,
				List<ActiveSignUpDynamic> activeSignUpDynamics) {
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
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, so listeners
			// from an earlier row are never left on a recycled EditText; the cost is one inflate
			// per row shown.
			convertView = inflater.inflate(R.layout.activity_activesignuplistitem, null);
			LinearLayout notimgview = (LinearLayout) convertView.findViewById(R.id.notimgview);
			RelativeLayout imgview = (RelativeLayout) convertView.findViewById(R.id.imgview);
			
			final EditText edit_tv = (EditText) convertView.findViewById(R.id.edit_tv);
			final TextView single_tv = (TextView) convertView.findViewById(R.id.single_tv);
			TextView label = (TextView) convertView.findViewById(R.id.label);
			
			TextView imglabel = (TextView) convertView.findViewById(R.id.imglabel);
			TextView img_tv = (TextView) convertView.findViewById(R.id.img_tv);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);
			
			// The row's own entry; every listener below writes its result into this object.
			final ActiveSignUpDynamic activeSignUpDynamic = activeSignUpDynamics.get(position);
			String fieldtype = activeSignUpDynamic.getFieldtype();//判断类型
			String fieldname = activeSignUpDynamic.getFieldname();//名称
			
			// The text is set before any TextWatcher is added, so filling the field does not
			// trigger a write-back.
			edit_tv.setText(activeSignUpDynamic.getContent());//赋值
			
			// Each type branch chooses the image or non-image layout, shows either the EditText or
			// single_tv, and caps the input length.
			if ("文本".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				imglabel.setText(fieldname);
				img.setImageResource(R.drawable.camera);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.VISIBLE);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入"+fieldname);
				label.setText(fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Both calls reach the same object, since activeSignUpDynamic is the list
						// element at position; the content always mirrors the typed text.
						activeSignUpDynamic.setContent(s+"");
						activeSignUpDynamics.get(position).setContent(s+"");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}else if ("单选".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				imglabel.setText(fieldname);
				img.setImageResource(R.drawable.camera);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.GONE);
				single_tv.setVisibility(View.VISIBLE);
				single_tv.setText("请选择"+fieldname);
				label.setText(fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				
				// Options come from the server's "lists" array and stay null when the field had
				// none.
				final String[] dialogarr = activeSignUpDynamic.getLists();
				single_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chosen option string becomes the row's content.
						final AlertDialog dialog = new AlertDialog.Builder(context).setItems(dialogarr, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								single_tv.setText(dialogarr[which]);
								activeSignUpDynamic.setContent(dialogarr[which]);
								activeSignUpDynamics.get(position).setContent(dialogarr[which]);
							}
						}).create();
						dialog.getWindow().setGravity(Gravity.CENTER);
						dialog.setCanceledOnTouchOutside(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.show();
					}
				});
				
				
			}else if ("多选".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				imglabel.setText(fieldname);
				img.setImageResource(R.drawable.camera);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.GONE);
				single_tv.setVisibility(View.VISIBLE);
				single_tv.setText("请选择"+fieldname);
				label.setText(fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				
				single_tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						final String[] items = activeSignUpDynamic.getLists();
						// MultiChoiceID is shared by the whole adapter and is cleared on each
						// open, so every dialog starts with nothing ticked, matching the all-false
						// array below.
						MultiChoiceID.clear();
						builder.setTitle("请选择" + fieldname);
						// A null options array gets a zero-length checked array.
						builder.setMultiChoiceItems(items, new boolean[items == null ? 0 : items.length], new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
										if (arg2) {
											MultiChoiceID.add(arg1);
										} else {
											// Integer.valueOf makes this remove by value;
											// remove(int) would remove by position.
											MultiChoiceID.remove(Integer.valueOf(arg1));
										}
									}
								});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										String str = "";
										// Options are joined in the order they were ticked, each
										// followed by a comma: with items {"A","B","C"}, ticking C
										// then A gives "C,A,". Confirming with nothing ticked
										// stores "", which fails a required check.
										for (int i = 0, size = MultiChoiceID.size(); i < size; i++) {
											str += items[Integer.parseInt(MultiChoiceID.get(i)+"")] + ",";
										}
										single_tv.setText(str);
										activeSignUpDynamic.setContent(str);
										activeSignUpDynamics.get(position).setContent(str);
									}
								});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
						builder.create().show();
					}
				});
			}else if ("日期".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				img.setImageResource(R.drawable.camera);
				imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.GONE);
				single_tv.setVisibility(View.VISIBLE);
				single_tv.setText("请选择"+fieldname);
				label.setText(fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				
				
				single_tv.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						// Opens on today's date and stores "yyyy-MM-dd" as the content, padded the
						// same way as the birthday.
						c = Calendar.getInstance();
						c.setTime(new Date());
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								c.setTime(new Date());
								c.set(year, monthOfYear, dayOfMonth);
								String monthOfYearstr = monthOfYear + 1 + "";
								String dayOfMonthstr = dayOfMonth + "";
								if ((monthOfYear + 1) < 10) {
									monthOfYearstr = "0" + monthOfYearstr;
								}
								if (dayOfMonth < 10) {
									dayOfMonthstr = "0" + dayOfMonthstr;
								}
								String date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
								single_tv.setText(date);
								activeSignUpDynamic.setContent(date);
								activeSignUpDynamics.get(position).setContent(date);
							}
						}, year, month, day).show();
					}
				});
			}else if ("手机".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				imglabel.setText(fieldname);
				img.setImageResource(R.drawable.camera);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.VISIBLE);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入"+fieldname);
				label.setText(fieldname);
				// The second setInputType replaces the first, giving a numeric keyboard, and input
				// is capped at 11 characters.
				edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = { new InputFilter.LengthFilter(11) };
				edit_tv.setFilters(filters);
				
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s+"");
						activeSignUpDynamics.get(position).setContent(s+"");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}else if ("数字".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				img.setImageResource(R.drawable.camera);
				edit_tv.setVisibility(View.VISIBLE);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入"+fieldname);
				label.setText(fieldname);
				// Numeric keyboard, capped at 50 characters.
				edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = { new InputFilter.LengthFilter(50) };
				edit_tv.setFilters(filters);
				
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s+"");
						activeSignUpDynamics.get(position).setContent(s+"");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}else if ("单行文本".equals(fieldtype)) {
				notimgview.setVisibility(View.VISIBLE);
				imgview.setVisibility(View.GONE);
				img.setImageResource(R.drawable.camera);
				imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setVisibility(View.VISIBLE);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				single_tv.setVisibility(View.GONE);
				edit_tv.setHint("请输入"+fieldname);
				label.setText(fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				// Single-line text, capped at 50 characters.
				edit_tv.setSingleLine();
				InputFilter[] filters = { new InputFilter.LengthFilter(50) };
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s+"");
						activeSignUpDynamics.get(position).setContent(s+"");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}else if("图片".equals(fieldtype)){
				// Image rows show the image layout. Their content holds the server-side file path,
				// and the thumbnail is loaded from m_serverAddress plus that path.
				notimgview.setVisibility(View.GONE);
				imgview.setVisibility(View.VISIBLE);
				edit_tv.setVisibility(View.GONE);
				single_tv.setVisibility(View.VISIBLE);
				single_tv.setText("请选择"+fieldname);
				imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				label.setText(fieldname);
				
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					img.setImageResource(R.drawable.camera);
				}else{
					bitmapUtils.display(img, HttpManager.m_serverAddress + activeSignUpDynamic.getContent());
				}
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				
				single_tv.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						c = Calendar.getInstance();
						c.setTime(new Date());
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int day = c.get(Calendar.DAY_OF_MONTH);
						new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								c.setTime(new Date());
								c.set(year, monthOfYear, dayOfMonth);
								String monthOfYearstr = monthOfYear + 1 + "";
								String dayOfMonthstr = dayOfMonth + "";
								if ((monthOfYear + 1) < 10) {
									monthOfYearstr = "0" + monthOfYearstr;
								}
								if (dayOfMonth < 10) {
									dayOfMonthstr = "0" + dayOfMonthstr;
								}
								String date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
								single_tv.setText(date);
								activeSignUpDynamic.setContent(date);
							}
						}, year, month, day).show();
					}
				});
				
			}else{
				// Unknown field types use the image layout and clear their content, so such a row
				// is always submitted empty.
				img.setImageResource(R.drawable.camera);
				notimgview.setVisibility(View.GONE);
				imgview.setVisibility(View.VISIBLE);
				imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				label.setText(fieldname);
				InputFilter[] filters = { new InputFilter.LengthFilter(120) };
				edit_tv.setFilters(filters);
				activeSignUpDynamics.get(position).setContent("");
				
			}
			// Runs for every type, so single_tv ends up showing the stored content and replaces
			// the placeholder set in the branch above.
			single_tv.setText(activeSignUpDynamic.getContent());
			// Attached to every row but reachable only where imgview is visible. It records the
			// row in imgpos before the camera or gallery is chosen, so the upload result goes to
			// that row.
			imgview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imgpos = position;
					final String[] dialogarr = {"拍照", "相册"};
					final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
							} else if (which == 1) {
								selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
							}
						}
					}).create();
					dialog.getWindow().setGravity(Gravity.CENTER);
					dialog.setCanceledOnTouchOutside(true);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}
			});
			
			return convertView;
		}
		/**
		 * Indices of the ticked options in the multi-choice dialog that is open.
		 */
		private ArrayList<Integer> MultiChoiceID = new ArrayList<Integer>(); 
	}
	
	
	/**
	 * Filled once by initsignupDesult. The adapter, the required check, Signup and imgpos all
	 * index it by position.
	 */
	private ArrayList<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
	/**
	 * Requests the stored application, identified by matchapplyid, using the login id, oxhidetkn
	 * and accesstoken.
	 */
	private void GetInfo() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String uid = sp.getLoginMessage().get("id").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			
			GetInfoRequest getInfoRequest = new GetInfoRequest();
			String url = HttpManager.urlmyMatchAppUpdateShow(uid, oxhidetkn, accesstoken, matchapplyid);
			getInfoRequest.execute((Object) url);
		}
	}
	
	/*
	 * 进行访问请求
	 */
	private class GetInfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg0) {
			url = (String) arg0[0];

			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// Same result handling as SignUpRequest, but the outcome goes to initsignupDesult.
			if (result == null) {
				PF = FailServer;
				initsignupDesult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initsignupDesult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initsignupDesult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initsignupDesult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}

			// Closes the dialog after every path, including a parse error.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}
	
	/**
	 * Parses auditMap, flist and matchapply from the returned data. Any JSONException stops the
	 * rest of the parse and leaves the remaining fields and rows as they were. Rows are appended
	 * rather than replaced, which is safe because GetInfo runs only once, from initView.
	 */
	private void initsignupDesult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String dtbd = jo.optString("flist");
				String auditMap = jo.optString("auditMap");
				String matchapply = jo.optString("matchapply");
				
				// auditMap is parsed first, so a bad auditMap leaves the whole form empty.
				JSONObject auditMapjo = new JSONObject(auditMap);
				String opinion = auditMapjo.optString("opinion");
				errmsg.setText("退回修改原因:"+opinion);
				
				JSONArray ja = new JSONArray(dtbd);
				
				JSONObject matchapplyjo = new JSONObject(matchapply);
				uname = matchapplyjo.optString("username");
				englishname = matchapplyjo.optString("englishname");
				tel = matchapplyjo.optString("telephone");
				countries = matchapplyjo.optString("countries");
				gender_value = matchapplyjo.optInt("sex");
				birth = matchapplyjo.optString("birthday");
				idcard = matchapplyjo.optString("idcard");
				// Codes 0 to 5 map to labels; any other value leaves the label unchanged, while
				// cardtype still holds that code.
				cardtype = matchapplyjo.optInt("cardtype");
				if (cardtype == 0) {
					cardtypelabel.setText("身份证");
				}else if (cardtype == 1) {
					cardtypelabel.setText("军官证");
				}else if (cardtype == 2) {
					cardtypelabel.setText("港澳通行证");
				}else if (cardtype == 3) {
					cardtypelabel.setText("台胞证");
				}else if (cardtype == 4) {
					cardtypelabel.setText("护照");
				}else if (cardtype == 5) {
					cardtypelabel.setText("其他证件");
				}
				bloodtype = matchapplyjo.optString("bloodtype");
				province = matchapplyjo.optString("province");
				city = matchapplyjo.optString("city");
				county = matchapplyjo.optString("area");
				detail_addr = matchapplyjo.optString("address");
				email = matchapplyjo.optString("email");
				postcode = matchapplyjo.optString("postcode");
				contactperson = matchapplyjo.optString("contactperson");
				contactpersontel = matchapplyjo.optString("contactpersontel");
				
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					String list = jodtbd.optString("lists");
					ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
					activeSignUpDynamic.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic.setFieldtype(jodtbd.optString("fieldtype"));
					activeSignUpDynamic.setGroup_r_field_id(jodtbd.optString("group_r_field_id"));
					activeSignUpDynamic.setIsrequired(jodtbd.optInt("isrequired"));
					
					// Image rows take their content from file_path and all other rows from
					// field_value, which matches the server path used to show the thumbnail.
					if ("图片".equals(jodtbd.optString("fieldtype"))) {
						activeSignUpDynamic.setContent(jodtbd.optString("file_path"));
					}else{
						activeSignUpDynamic.setContent(jodtbd.optString("field_value"));
					}
					
					// Rows that have options get them as a String array for the choice dialogs.
					if (!Util.isEmpty(list)) {
						JSONArray jalist = new JSONArray(list);
						String[] array = new String[jalist.length()];
						for (int j = 0; j < jalist.length(); j++) {
							String content = jalist.optString(j);
							array[j] = content;
						}
						activeSignUpDynamic.setLists(array);
					}
					activeSignUpDynamics.add(activeSignUpDynamic);
				}
				
				// Any sex value other than 0 or 1 leaves gender as it was.
				if (gender_value == 0) {
					gender = "女";
				}else if (gender_value == 1) {
					gender = "男";
				}
				
				name_tv.setText(uname);
				enname_tv.setText(englishname);
				tel_tv.setText(tel);
				idcard_tv.setText(idcard);
				height_tv.setText(height);
				weight_tv.setText(weight);
				addressdetail_tv.setText(detail_addr);
				email_tv.setText(email);
				postcode_tv.setText(postcode);
				contactperson_tv.setText(contactperson);
				contactpersontel_tv.setText(contactpersontel);
				interest_tv.setText(interest);
				sign_tv.setText(sign);
				
				guoji_tv.setText(countries);
				gender_tv.setText(gender);
				birth_tv.setText(birth);
				bloodtype_tv.setText(bloodtype);
				// The three parts are joined with no separator, the same way onActivityResult does
				// it.
				address_tv.setText(province+city+county);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try, so the list redraws even after a partial parse.
			tourSignUpListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Needs mounted external storage. The camera writes the full-size photo to a file in the app
	 * path named after the current millisecond time, and onActivityResult reads it back through
	 * cameraFile.
	 */
	private void selectPicFromCamera(int i) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}
		cameraFile = new File(PathConstants.getApppath(), System
				.currentTimeMillis() + ".jpg");
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), i);
	}

	private void selectPicFromLocal(int i) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, i);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled camera, gallery or picker changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_HEADPIC_CAMERA) {
				// 拍照
				if (cameraFile != null && cameraFile.exists()) {
					// First decodes bounds only, which returns no bitmap, then decodes with
					// inSampleSize 4, so a 4000x3000 photo becomes 1000x750, one sixteenth of the
					// pixels. uploadpic sends the original file at the path, so the sampling only
					// affects the decoded bitmap.
					String mPhotoPath = cameraFile.getAbsolutePath();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 可以先得到图片的大小
					Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath, opts);
					opts.inSampleSize = 4;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(mPhotoPath, opts);
					Bitmap rotaingbitmap = com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(mPhotoPath, bitmap);
					
					uploadpic(mPhotoPath,rotaingbitmap);
				}
			} else if (requestCode == REQUEST_HEADPIC_LOCAL) {
				Bitmap bitmap = null;
				if (data != null) {
					Uri selectedImage = data.getData();
					// Asks the content provider for the DATA column to get a file path. A null
					// cursor means the URI already carries a path, which is used directly.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = activityInstance.getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					String picturePath = "";
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// If the cursor is empty or lacks the column, picturePath is null and the
						// method stops with a toast.
						picturePath = cursor.moveToFirst() && columnIndex >= 0
								? cursor.getString(columnIndex) : null;
						cursor.close();
						if (picturePath == null) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					} else {
						// 从本地直接打开，不用相册，就用这种方法
						picturePath = selectedImage.getPath();
						File file = new File(selectedImage.getPath());
						if (!file.exists()) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// 可以先得到图片的大小
					bitmap = BitmapFactory.decodeFile(picturePath, opts);
					// Half size in each dimension: 4000x3000 decodes to 2000x1500.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(picturePath, opts);
					Bitmap rotaingbitmap = com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(picturePath, bitmap);
					uploadpic(picturePath,rotaingbitmap);
				}
			} else if (requestCode == REQUEST_GUOJI) {
				if (data != null) {
					// The nationality picker returns its choice under the "countries" extra.
					countries = data.getExtras().getString("countries");
					guoji_tv.setText(countries);
				}
			}  else if (requestCode == REQUEST_ADDRESS) {
				if (data != null) {
					// Fields are replaced only when the picker returns RESULT_OK with data.
					province = data.getExtras().getString("province");
					city = data.getExtras().getString("city");
					county = data.getExtras().getString("county");
					address_tv.setText(province + city + county);
				}
			}
		}
	}
	
	/**
	 * Posts the file at picPath as the multipart part "traminfo" to a URL built from the imgpos
	 * row's group_r_field_id and matchapplyid, so imgpos must still point at a valid row when this
	 * runs.
	 */
	private void uploadpic(String picPath,Bitmap rotaingbitmap){
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else{
			String url = HttpManager.urluploadfiles_d(activeSignUpDynamics.get(imgpos).getGroup_r_field_id(),matchapplyid);
			final ProgressDialog pro = new ProgressDialog(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("traminfo",new File(picPath));
			
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>(){
				@Override
				public void onStart() {
					// A horizontal progress dialog is shown when the upload starts and is updated
					// in onLoading.
					pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);                 
					pro.setProgress(100);  
					pro.setMessage("请稍后...");
					pro.show();                  
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					if(isUploading){
						// Percent sent, for example 250000 of 1000000 bytes gives 25.
						pro.setProgress((int)(((double)current)/total*100));
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						// errorcode 1 means a request error: err_Login shows the re-login dialog
						// and anything else is shown as a toast. Otherwise this endpoint signals
						// success with state 0, unlike the status "1" of the other requests.
						if (jo.optInt("errorcode") == 1) {
							//异地登录，需要重新登录
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance, error);
							}
						}else{
							int state = jo.optInt("state");
							if (state == 0) {
								PF = OK;
								String msg = jo.optString("message");
								// getString throws when "data" is missing, which sends a success
								// state into the parse-error toast.
								String data = jo.getString("data");
								initUploadResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("message");
								initUploadResult(message, "");
							}
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析异常");
						e.printStackTrace();
					}
					// The dialog is closed after every branch here, and onFailure closes it as
					// well.
					pro.dismiss();  
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println(msg+"失败");
					CommonUtils.ShowToast(activityInstance, "上传失败");
					pro.dismiss();  
				}
			});
		}
	}
	
	/**
	 * On success it stores the returned "filepath" as the content of the row at imgpos and
	 * redraws, so that row loads its thumbnail from the server address plus the path, and Signup
	 * later submits it.
	 */
	private void initUploadResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}else if (PF == OK) {
			try {
				String filepath = new JSONObject(returnData).optString("filepath");
				activeSignUpDynamics.get(imgpos).setContent(filepath);
				tourSignUpListAdapter.notifyDataSetChanged();
				CommonUtils.ShowToast(activityInstance, "上传成功");
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}
}
