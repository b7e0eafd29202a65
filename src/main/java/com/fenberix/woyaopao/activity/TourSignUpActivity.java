/*
 * Collects a runner's registration for a match: it fills a fixed header form from stored profile
 * values, fetches a server-defined list of extra fields, lets the user fill those fields
 * (uploading any pictures first), and then sends everything as one URL-encoded request. onCreate
 * reads the intent extras and the values returned by sp.getInfoMessage(). initView then binds a
 * header and a footer around a ListView, whose adapter draws one row per ActiveSignUpDynamic
 * loaded by GetDynamicForm. Row edits write straight into those entries, and a picture row stores
 * the server path returned by its upload. The footer button validates the form, and Signup picks
 * one of three URL builders by toursignuptype. Each network result handler reads the shared code
 * PF, which its caller sets just before calling it, and the single matchapplyid ties the picture
 * uploads to the final save.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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

/**
 * Serves as the screen and as the click listener for every header control and the footer button;
 * activityInstance is set in onCreate and is used as the Context for dialogs, toasts and requests.
 */
public class TourSignUpActivity extends BaseActivity implements OnClickListener {
	public static TourSignUpActivity activityInstance = null;
	/**
	 * xUtils loader used by picture rows to show an uploaded image; it falls back to the camera
	 * drawable while loading and when loading fails.
	 */
	private BitmapUtils bitmapUtils;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	/**
	 * One progress dialog shared by GetDynamicFormRequest and SignUpRequest; each shows it in
	 * onPreExecute and dismisses it at the end of onPostExecute.
	 */
	private Dialog dialog;
	/**
	 * OK, FailServer and Fail are the codes written to PF before a result handler runs; PF starts
	 * at 1000, which matches none of them, so a handler reached before any assignment shows
	 * nothing.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;
	private SP sp;
	private ListView listview;
	/**
	 * Sent with the dynamic-form fetch, with every save URL and to the success screen; it stays
	 * null if the extra is missing.
	 */
	private String modeid = "";
	private TextView projecttypetv;
	private String title = "";
	private String projecttype;
	private String matchchargeid;
	/**
	 * Passed only to the create-apply and join-team URL builders (toursignuptype 1 and any value
	 * other than 0).
	 */
	private String traminfoid;
	
	private String uname = "";// 用户名
	private String englishname = "";//英文名
	private String tel = "";// 用户手机号
	private String countries = "";//国籍
	private String gender = "";//性别
	private String email = "";// 用户邮箱
	private String birth = "";//出生日期
	private String bloodtype = "";//血型
	private String idcard = "";//身份证号
	private String cardnum="";//证件号
	private String height = "";//身高
	private String weight = "";//体重
	private EditText name_tv;
	private EditText enname_tv;
	private EditText tel_tv;
	private TextView guoji_tv;
	private TextView gender_tv;
	/**
	 * Gender code that is validated and submitted instead of the label text: "1" for 男 (male), "0"
	 * for 女 (female), "" when nothing is known.
	 */
	private String gender_value = "";
	private EditText email_tv;
	private TextView birth_tv;
	private TextView bloodtype_tv;
	private EditText height_tv;
	private EditText weight_tv;
	
	private String detail_addr = "";//详细地址
	private String province="";//省份
	private String city="";//市
	private String county = "";//区
	private String postcode = "";//邮政编码
	private String contactperson = "";// 联系人
	private String contactpersontel = "";// 联系人电话
	private String interest = "";// 爱好
	private String sign = "";// 备注/签名
	
	private EditText idcard_tv;
	private EditText addressdetail_tv;
	private EditText postcode_tv;
	private EditText contactperson_tv;
	private EditText contactpersontel_tv;
	private EditText interest_tv;
	private EditText sign_tv;
	/**
	 * Last birth date picked in the dialog, formatted as year-MM-dd and mirrored into birth_tv.
	 */
	private String date;
	private TextView address_tv;
	
	private Button signupbtn;
	private TourSignUpListAdapter tourSignUpListAdapter;
	/**
	 * Generated once per screen in onCreate and sent both with each picture upload and with the
	 * final save, so both calls refer to the same application.
	 */
	private String matchapplyid = "";
	/**
	 * Calendar reused by the birth-date picker; the adapter keeps its own separate c for row
	 * pickers.
	 */
	private Calendar c;
	/**
	 * Request codes that let onActivityResult tell apart the camera, gallery, nationality and
	 * address results; they must stay distinct.
	 */
	private static final int REQUEST_HEADPIC_CAMERA = 1005;
	private static final int REQUEST_HEADPIC_LOCAL = 1006;
	private static final int REQUEST_GUOJI = 1007;
	private static final int REQUEST_ADDRESS = 1008;
	/**
	 * Index of the list row whose picture area was tapped last, -1 before any tap; uploadpic and
	 * initUploadResult both index activeSignUpDynamics with it, so it must be set before a camera
	 * or gallery result comes back.
	 */
	private int imgpos = -1;
	/**
	 * Set by selectPicFromCamera before the camera starts, so that the REQUEST_HEADPIC_CAMERA
	 * result knows where the photo was written.
	 */
	private File cameraFile;// 拍照的文件路径

	//证件类型提示语
	private TextView cardtypelabel;
	/**
	 * -1 means no document type has been chosen yet; any other value is an index into cardtypestrs
	 * and is sent as-is as the cardtype argument of the save URL.
	 */
	private int cardtype = -1;
	/**
	 * Order matters because the chosen index, not the label, is submitted: 0 ID card, 1 military
	 * officer card, 2 Hong Kong/Macau pass, 3 Taiwan compatriot card, 4 passport, 5 other.
	 */
	private String[] cardtypestrs = new String[]{"身份证","军官证","港澳通行证","台胞证","护照","其他 "};
	/**
	 * Extra server-defined fields; they are filled only by initsignupDesult, shown by the adapter,
	 * and edited in place by the row widgets and by initUploadResult.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
	/**
	 * Chooses the save URL in Signup: 0 is the only-save builder, 1 is the create-apply builder
	 * and any other value is the join-team builder; it defaults to 0 when the extra is absent.
	 */
	private int toursignuptype = 0;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_signup);
		activityInstance = this;
		sp = new SP(activityInstance);
		projecttype = getIntent().getStringExtra("projecttype");
		matchchargeid = getIntent().getStringExtra("matchchargeid");
		modeid = getIntent().getStringExtra("modeid");
		title = getIntent().getStringExtra("title");
		traminfoid = getIntent().getStringExtra("traminfoid");
		toursignuptype = getIntent().getIntExtra("toursignuptype", 0);
		// Normalises an empty traminfoid to "" before it is concatenated into a URL in Signup.
		if(Util.isEmpty(traminfoid)){
			traminfoid = "";
		}
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		bitmapUtils = new BitmapUtils(activityInstance);
		bitmapUtils.configDefaultLoadingImage(R.drawable.camera);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.camera);
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the memory
		// used by displayed uploads.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Every header value is taken from the map returned by sp.getInfoMessage(), using the key
		// named in each call.
		uname = sp.getInfoMessage().get("uname").toString();// 用户名
		gender = sp.getInfoMessage().get("gender").toString();// 性别
		// Maps the stored label to the submitted code: "男" gives "1", "女" gives "0", and any other
		// non-empty label leaves gender_value at "", so the required-gender check fails until the
		// user picks one.
		if (Util.isEmpty(gender)) {
			gender_value = "";
		} else if ("男".equals(gender)) {
			gender_value = "1";
		} else if ("女".equals(gender)) {
			gender_value = "0";
		}

		englishname = sp.getInfoMessage().get("englishname").toString();//英文名
		email = sp.getInfoMessage().get("email").toString();// 用户邮箱
		countries = sp.getInfoMessage().get("countries").toString();//国籍
		
		tel = sp.getInfoMessage().get("tel").toString();// 用户手机号
		birth = sp.getInfoMessage().get("birthday").toString();//出生日期
		idcard = sp.getInfoMessage().get("idcard").toString();//身份证号
		bloodtype = sp.getInfoMessage().get("bloodtype").toString();//血型
		height = sp.getInfoMessage().get("height").toString();//身高
		weight = sp.getInfoMessage().get("weight").toString();//体重
		
		postcode = sp.getInfoMessage().get("postcode").toString();//邮政编码
		contactperson = sp.getInfoMessage().get("contactperson").toString();// 联系人
		contactpersontel = sp.getInfoMessage().get("contactpersontel").toString();// 联系人电话
		interest = sp.getInfoMessage().get("interest").toString();// 爱好
		sign = sp.getInfoMessage().get("sign").toString();// 备注/签名
		detail_addr = sp.getInfoMessage().get("detail_addr").toString();// 详细地址
		province = sp.getInfoMessage().get("province").toString();// 省份
		city = sp.getInfoMessage().get("city").toString();// 城市
		county = sp.getInfoMessage().get("county").toString();// 县
		
		
		// Created before initView so that it already exists when picture uploads, and later the
		// save, use it.
		matchapplyid = CommonUtils.getUUID();
		initView(); 

	}

	@SuppressLint("InflateParams")
	private void initView() {
		titlebar_btn_back = (RelativeLayout) this
				.findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事报名");
		listview = (ListView) this.findViewById(R.id.listview);
		// The header and footer are inflated with no parent, then added to the ListView, which
		// sizes them as list items.
		View addheaderView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.toursignupheader, null);// 基本信息
		View addfooterView = ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activesignup_footer, null);
		tourSignUpListAdapter = new TourSignUpListAdapter(
				activityInstance, activeSignUpDynamics);
		// Header and footer are added before setAdapter, because older Android releases reject
		// addHeaderView once an adapter has been set.
		listview.addHeaderView(addheaderView);
		listview.addFooterView(addfooterView);
		listview.setAdapter(tourSignUpListAdapter);
		projecttypetv = (TextView) addheaderView
				.findViewById(R.id.projecttypetv);
		projecttypetv.setOnClickListener(this);
		projecttypetv.setText(projecttype);

		signupbtn = (Button) addfooterView.findViewById(R.id.signupbtn);
		signupbtn.setOnClickListener(this);
		guoji_tv = (TextView) addheaderView.findViewById(R.id.guoji_tv);
		gender_tv = (TextView) addheaderView.findViewById(R.id.gender_tv);
		birth_tv = (TextView) addheaderView.findViewById(R.id.birth_tv);
		bloodtype_tv = (TextView) addheaderView.findViewById(R.id.bloodtype_tv);
		address_tv = (TextView) addheaderView.findViewById(R.id.address_tv);
		cardtypelabel = (TextView)addheaderView.findViewById(R.id.cardtypelabel);
		cardtypelabel.setOnClickListener(this);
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
		
		name_tv.setText(uname);
		enname_tv.setText(englishname);
		tel_tv.setText(tel);
		// With a stored ID number the document type defaults to index 0 (ID card) and cardnum is
		// pre-filled; otherwise cardtype stays -1, which the submit validation rejects.
		if(Util.isEmpty(idcard)){
			cardtypelabel.setText("选择证件");
		}else{
			cardtype = 0;
			cardtypelabel.setText("身份证");
			idcard_tv.setText(idcard);
			cardnum = idcard;
		}
		height_tv.setText(height);
		weight_tv.setText(weight);
		
		addressdetail_tv.setText(detail_addr);
		email_tv.setText(email);
		postcode_tv.setText(postcode);
		contactperson_tv.setText(contactperson);
		contactpersontel_tv.setText(contactpersontel);
		interest_tv.setText(interest);
		sign_tv.setText(sign);
		
		guoji_tv.setText(this.countries);
		gender_tv.setText(this.gender);
		birth_tv.setText(this.birth);
		bloodtype_tv.setText(this.bloodtype);
		// Shows province, city and county joined with no separator; the parts themselves stay in
		// separate fields for the save URL.
		address_tv.setText(province+city+county);
		// Runs last so that tourSignUpListAdapter already exists when initsignupDesult calls
		// notifyDataSetChanged.
		GetDynamicForm();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.signupbtn) {
			// Every text field is read again from its view on each tap, so values that an earlier
			// tap URL-encoded in place are replaced by the raw text before they are encoded again.
			uname = name_tv.getText().toString();
			englishname = enname_tv.getText().toString();
			tel = tel_tv.getText().toString();
			countries = guoji_tv.getText().toString();
			gender = gender_tv.getText().toString();
			cardnum = idcard_tv.getText().toString();
			birth = birth_tv.getText().toString();
			bloodtype = bloodtype_tv.getText().toString();
			detail_addr = addressdetail_tv.getText().toString();
			email = email_tv.getText().toString();
			postcode = postcode_tv.getText().toString();
			contactperson = contactperson_tv.getText().toString();
			contactpersontel = contactpersontel_tv.getText().toString();
			
			// The first missing required value stops submission with a toast; gender is checked
			// through gender_value, and the document type through cardtype before cardnum.
			if(Util.isEmpty(uname)){
				CommonUtils.ShowToast(activityInstance, "姓名为必填项!");
			}else if(Util.isEmpty(tel)){
				CommonUtils.ShowToast(activityInstance, "手机为必填项!");
			}else if(Util.isEmpty(gender_value)){
				CommonUtils.ShowToast(activityInstance, "性别为必填项!");
			}else if(Util.isEmpty(countries)){
				CommonUtils.ShowToast(activityInstance, "国籍为必填项!");
			}else if(Util.isEmpty(birth)){
				CommonUtils.ShowToast(activityInstance, "生日为必填项!");
			}else if (cardtype == -1) {
				CommonUtils.ShowToast(activityInstance, "请选择证件!");
			}else if (Util.isEmpty(cardnum)) {
				CommonUtils.ShowToast(activityInstance, "证件号为必填项!");
			}else if(Util.isEmpty(email)){
				CommonUtils.ShowToast(activityInstance, "邮箱为必填项!");
			}else if(Util.isEmpty(contactperson)){
				CommonUtils.ShowToast(activityInstance, "紧急联系人为必填项!");
			}else if(Util.isEmpty(contactpersontel)){
				CommonUtils.ShowToast(activityInstance, "紧急联系人手机为必填项!");
			}else{
				// These five values are URL-encoded into their own fields because the URL builders
				// concatenate them directly; UTF-8 is always supported, so the catch blocks do not
				// run in practice.
				try {
					uname = URLEncoder.encode(uname,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				
				try {
					bloodtype = URLEncoder.encode(bloodtype,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				
				try {
					countries = URLEncoder.encode(countries,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				
				try {
					contactperson = URLEncoder.encode(contactperson,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					detail_addr = URLEncoder.encode(detail_addr,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Rejects submission when any extra field has isrequired 1 and empty content,
				// naming that field in the toast; the first such field in list order wins.
				for (int i = 0; i < activeSignUpDynamics.size(); i++) {
					String content = activeSignUpDynamics.get(i).getContent();
					int Isrequired = activeSignUpDynamics.get(i).getIsrequired();
					String fieldname = activeSignUpDynamics.get(i).getFieldname();
					if (Util.isEmpty(content) && Isrequired == 1) {
						CommonUtils.ShowToast(activityInstance, fieldname
								+ "为必填项!");
						return;
					}
				}

				Signup();
			}
		}else if(v.getId() == R.id.guoji_tv){
			// Opens the nationality chooser with the current value; the choice comes back through
			// REQUEST_GUOJI in onActivityResult.
			Intent intent = new Intent(activityInstance,NationalityActivity.class);
			intent.putExtra("nation", countries);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_GUOJI);
		}else if(v.getId() == R.id.gender_tv){
			// Index 0 (男) sets code "1" and index 1 (女) sets code "0"; the label and gender are
			// updated together so the view and gender_value stay in step.
			final String[] dialogarr = new String[]{"男","女"};
			AlertDialog dialog = new AlertDialog.Builder(activityInstance) 
            .setItems(dialogarr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) { 
				if(i == 0){
					gender_value = "1";
					gender_tv.setText(dialogarr[i]);
					gender = dialogarr[i];
				}else if(i == 1){
					gender_value = "0";
					gender_tv.setText(dialogarr[i]);
					gender = dialogarr[i];
				}	
			}
            }).create(); 
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.setCanceledOnTouchOutside(true);//单击框框外，框消失
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将dialog的title设置为不可见
	        dialog.show();
		}else if(v.getId() == R.id.birth_tv){
			// Opens a date picker starting at today's date; the chosen date is written only to
			// date and birth_tv, and onClick later reads birth back from birth_tv.
			c = Calendar.getInstance();
	          c.setTime(new Date());
	          // 当前年
	          int year = c.get(Calendar.YEAR);
	          // 当前月
	          int month = c.get(Calendar.MONTH);
	          // 当前日
	          int day = c.get(Calendar.DAY_OF_MONTH);
	          DatePickerDialog dialog1 = new DatePickerDialog(this,
	                  new DatePickerDialog.OnDateSetListener() {

	                      public void onDateSet(DatePicker view, int year,
	                              int monthOfYear, int dayOfMonth) {
	                          c.setTime(new Date());
	                          c.set(year, monthOfYear, dayOfMonth);
	                          // DatePicker months are zero-based, so one is added, and one-digit
	                          // parts get a leading zero: monthOfYear 2 and dayOfMonth 5 give "03"
	                          // and "05".
	                          String  monthOfYearstr = monthOfYear+1+"";
	                          String	dayOfMonthstr = dayOfMonth+"";
	                          if(monthOfYear+1<10){
	                        	  monthOfYearstr = "0"+monthOfYearstr;
	                          }
	                          if(dayOfMonth<10){
	                        	  dayOfMonthstr = "0"+dayOfMonthstr;
	                          }
	                          date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
	                          birth_tv.setText(date);
	                      }
	                  }, year, month, day);

	                  dialog1.show();
		}else if(v.getId() == R.id.bloodtype_tv){
			// Only the label is updated; the bloodtype field is read back from bloodtype_tv when
			// the form is submitted.
			final String[] dialogarr = new String[]{"O型","A型","B型","AB型"};
			AlertDialog dialog = new AlertDialog.Builder(activityInstance) 
            .setItems(dialogarr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) { 
				bloodtype_tv.setText(dialogarr[i]);	
			}
            }).create(); 
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.setCanceledOnTouchOutside(true);//单击框框外，框消失
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将dialog的title设置为不可见
	        dialog.show();
		}else if(v.getId() == R.id.address_tv){
			// Opens the location chooser; province, city and county come back through
			// REQUEST_ADDRESS.
			Intent intent = new Intent(activityInstance,ModifyChooseLocationActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_ADDRESS);
		}else if(v.getId() == R.id.cardtypelabel){
			// Stores the picked index in cardtype, which is the value submitted, and shows the
			// matching label.
			AlertDialog dialog = new AlertDialog.Builder(activityInstance) 
            .setItems(cardtypestrs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) { 
				cardtypelabel.setText(cardtypestrs[i]);	
				cardtype=i;
			}
            }).create(); 
	        dialog.getWindow().setGravity(Gravity.CENTER);
	        dialog.setCanceledOnTouchOutside(true);//单击框框外，框消失
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将dialog的title设置为不可见
	        dialog.show();
		}
	}
	
	/**
	 * Requires a network connection and a valid email. It then encodes the extra fields into query
	 * pairs, collects their ids, encodes the address parts and runs SignUpRequest with the URL
	 * chosen by toursignuptype.
	 */
	private void Signup() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils
					.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			if(CommonUtils.isEmail(email)){
				// The user id and oxhidetkn come from the map returned by sp.getLoginMessage();
				// they are passed to every save builder.
				String uid = sp.getLoginMessage().get("id").toString();
				sp.getLoginMessage().get("accesstoken").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				SignUpRequest signUpRequest = new SignUpRequest();
				String keyurl = "";
				JSONArray ja = new JSONArray();
				// Adds one pair per extra field, in list order: a field with group_r_field_id "7"
				// and content "abc" adds "&field_values_7=abc", and empty or null content adds
				// "&field_values_7=".
				for (int i = 0; i < activeSignUpDynamics.size(); i++) {
					String content = activeSignUpDynamics.get(i).getContent();
					activeSignUpDynamics.get(i).getIsrequired();
					String fieldname = activeSignUpDynamics.get(i).getFieldname();
					String fieldtype = activeSignUpDynamics.get(i).getFieldtype();
					String group_r_field_id = activeSignUpDynamics.get(i).getGroup_r_field_id();
		              if(Util.isEmpty(content)){
		            	  content = "";
		              }else{
			              try {
			            	  content = URLEncoder.encode(content,"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
		              }
		              // 图片类字段提交字段名而非内容
		              if(!"图片".equals(fieldtype)){
		            	  keyurl = keyurl +"&field_values_"+group_r_field_id+"="+content;
		              }else{
		            	  try {
		            		  fieldname = URLEncoder.encode(fieldname,"UTF-8");
		            	  } catch (UnsupportedEncodingException e) {
		            		  e.printStackTrace();
		            	  }
		            	  keyurl = keyurl +"&field_values_"+group_r_field_id+"="+fieldname;
		              }
					 // Each field id is added even when its content is empty, so field_ids always
					 // lists every field sent in keyurl.
					 ja.put(group_r_field_id);
				}
				// For ids "7" and "9" the array text is ["7","9"], which is URL-encoded before
				// being appended as field_ids.
				String jastr = ja.toString();
				try {
					jastr = URLEncoder.encode(jastr,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				
				// Encodes copies of the address parts, so the fields keep raw text for address_tv
				// and for a later resubmission.
				String province = this.province, city = this.city, county = this.county;
				try {
					province = URLEncoder.encode(province,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}	
				
				try {
					city = URLEncoder.encode(city,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					county = URLEncoder.encode(county,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				String url = "";
				// toursignuptype 0 uses the only-save builder; 1 and every other value use
				// builders that also take traminfoid.
				if(toursignuptype==0){
					url = HttpManager.urlmatchAppOnlySave(uid, oxhidetkn, modeid, matchapplyid, matchchargeid, uname, gender_value+"", englishname, birth, bloodtype, countries, cardnum, email, tel, postcode, contactperson, contactpersontel, province, city, county, detail_addr,cardtype)+keyurl+"&field_ids="+jastr;
				}else if(toursignuptype==1){
					url = HttpManager.urlmatchAppCreatApplySave(uid, oxhidetkn, modeid, matchapplyid, matchchargeid,traminfoid, uname, gender_value+"", englishname, birth, bloodtype, countries, cardnum, email, tel, postcode, contactperson, contactpersontel, province, city, county, detail_addr,cardtype)+keyurl+"&field_ids="+jastr;
				}else {
					url = HttpManager.urlmatchAppJoinTeamSave(uid, oxhidetkn, modeid, matchapplyid, matchchargeid,traminfoid, uname, gender_value+"", englishname, birth, bloodtype, countries, cardnum, email, tel, postcode, contactperson, contactpersontel, province, city, county, detail_addr,cardtype)+keyurl+"&field_ids="+jastr;
				}
				signUpRequest.execute(url);
			}else {
				CommonUtils.ShowToast(activityInstance, "请输入正确的邮箱!");
			}
		}
	}

	/**
	 * Runs after SignUpRequest sets PF. On OK it opens the success screen with the first ad from
	 * data.appAd, raises refresh flags on the list screens and closes this screen together with
	 * the screens before it.
	 */
	private void initsignupResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			CommonUtils.IS_REFRESH_ACTIVELIST = true;
			try {
 				// When appAd is missing, optString returns "" and new JSONArray("") throws
 				// JSONException, so the catch branch below runs instead of opening the success
 				// screen.
 				String jodatastr = new JSONObject(returnData).optString("appAd");
				JSONArray ja = new JSONArray(jodatastr);
				// Only the first ad is used; an empty array opens the same screen with empty ad
				// URL and picture values.
				if(ja.length()>=1){
					JSONObject jo = ja.optJSONObject(0);
 					String adurl = jo.optString("adurl");
					String adpicurl = jo.optString("file_path");
					Intent intent = new Intent(activityInstance,TourSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", adurl);
					intent.putExtra("ADpicurl", adpicurl);
					intent.putExtra("uname", name_tv.getText().toString());
					intent.putExtra("modeid", modeid);
					intent.putExtra("matchapplyid", matchapplyid);
					
					intent.putExtra("projecttype", projecttype);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activityInstance,TourSignupSuccessADActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("ADUrl", "");
					intent.putExtra("ADpicurl", "");
					intent.putExtra("uname", name_tv.getText().toString());
					intent.putExtra("modeid", modeid);
					intent.putExtra("matchapplyid", matchapplyid);
					intent.putExtra("projecttype", projecttype);
					startActivity(intent);
				}
				// Static flags that tell the tournament screens to reload, since the sign-up has
				// changed their data.
				TournamentInfoActivity.isRefresh_signup = true;
				TournamentListActivity.isRefresh = true;
				
				SearchTourListActivity.isRefresh = true;
				
				// Each finish is wrapped separately, so a null or already-finished instance prints
				// a stack trace and the next step still runs.
				try {
					ActiveInfoActivity.activityInstance.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					ChooseTourTypeActivity.activityInstance.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			} catch (JSONException e) {
				try {
					ActiveInfoActivity.activityInstance.finish();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				CommonUtils.ShowToast(activityInstance, returnMessage);
				finish();
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the extra-field definitions for modeid on a background task; without a network only
	 * a toast is shown and the list stays empty.
	 */
	private void GetDynamicForm() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils
					.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String uid = sp.getLoginMessage().get("id").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			GetDynamicFormRequest dynamicFormRequest = new GetDynamicFormRequest();
			String url = HttpManager.urlmatchAppOnlyShow(uid, oxhidetkn, accesstoken, modeid);
			dynamicFormRequest.execute(url);
		}
	}

	/**
	 * Runs after GetDynamicFormRequest sets PF. On OK it turns data.flist into ActiveSignUpDynamic
	 * entries and refreshes the list.
	 */
	private void initsignupDesult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				// flist is read as text and parsed again, so a missing key gives "" and a
				// JSONException, which leaves the list empty.
				String dtbd = new JSONObject(returnData).optString("flist");
				JSONArray ja = new JSONArray(dtbd);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					String list = jodtbd.optString("lists");
					ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
					activeSignUpDynamic
							.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic.setFieldtype(jodtbd
							.optString("fieldtype"));
					activeSignUpDynamic.setGroup_r_field_id(jodtbd
							.optString("group_r_field_id"));
					// optInt returns 0 when isrequired is missing, so such a field counts as
					// optional in the submit check.
					activeSignUpDynamic.setIsrequired(jodtbd
							.optInt("isrequired"));
					// lists holds the choices for single- and multi-select fields; entries without
					// it keep whatever getLists returns by default.
					if (!Util.isEmpty(list)) {
						JSONArray jalist = new JSONArray(list);
						String[] array = new String[jalist.length()];
						for (int j = 0; j < jalist.length(); j++) {
							String content = jalist.optString(j);
							array[j] = content;
						}
						activeSignUpDynamic.setLists(array);
					}
					// Entries are appended without clearing the list first; this handler is
					// reached once per screen, from initView.
					activeSignUpDynamics.add(activeSignUpDynamic);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSONException, so entries parsed before the bad one are still
			// shown.
			tourSignUpListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Posts the form URL off the UI thread, then in onPostExecute maps the reply to a PF code and
	 * calls initsignupDesult on the UI thread.
	 */
	private class GetDynamicFormRequest extends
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
			String msg = HttpManager.doPost(url, null);
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and the literal text "ERROR" from HttpManager.doPost are both treated
			// as a server failure.
			if (result == null) {
				PF = FailServer;
				initsignupDesult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initsignupDesult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// Only status "1" counts as success; any other status passes msg to the
					// handler as the failure text.
					if (jo.optString("status").equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						// getString throws when data is missing, which leads to the parse-error
						// toast instead of calling the handler.
						String data = jo.getString("data");
						initsignupDesult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initsignupDesult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance,"解析错误");
					e.printStackTrace();
				}
			}
			// Placed after every branch so that the shared dialog is dismissed whatever the reply
			// was.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Same reply handling as GetDynamicFormRequest, but it forwards the result to
	 * initsignupResult.
	 */
	private class SignUpRequest extends AsyncTask<Object, Void, String> {
		String url = "";

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String msg = HttpManager.doPost(url, null);
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initsignupResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initsignupResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.optString("status").equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initsignupResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initsignupResult(message, "");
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
	 * Draws each ActiveSignUpDynamic as a row whose widgets depend on fieldtype, and writes user
	 * input straight back into that entry, so Signup reads it from the list.
	 */
	public class TourSignUpListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		private Calendar c;

		/**
		 * Only the inflater and context are kept; the row data is read from the activity's
		 * activeSignUpDynamics, so entries added by initsignupDesult appear after
		 * notifyDataSetChanged.
		 */
		public TourSignUpListAdapter(Context context,
				List<ActiveSignUpDynamic> activeSignUpDynamics) {
			this.inflater = LayoutInflater.from(context);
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so listeners and filters set below never carry
			// over from a recycled view.
			View view = inflater.inflate(R.layout.activity_activesignuplistitem,
					null);
			LinearLayout notimgview = (LinearLayout) view.findViewById(R.id.notimgview);
			RelativeLayout imgview = (RelativeLayout) view.findViewById(R.id.imgview);
			final EditText edit_tv = (EditText) view.findViewById(R.id.edit_tv);
			final TextView single_tv = (TextView) view.findViewById(R.id.single_tv);
			TextView label = (TextView) view.findViewById(R.id.label);
			TextView imglabel = (TextView) view.findViewById(R.id.imglabel);
			TextView img_tv = (TextView) view.findViewById(R.id.img_tv);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			
			final ActiveSignUpDynamic activeSignUpDynamic = activeSignUpDynamics
					.get(position);
			final String fieldtype = activeSignUpDynamic.getFieldtype();
			final String fieldname = activeSignUpDynamic.getFieldname();
			// The stored content is set before any TextWatcher is attached, so restoring a row
			// does not fire a write-back.
			edit_tv.setText(activeSignUpDynamic.getContent());
			// Free text: the EditText is visible, limited to 120 characters, and each change is
			// copied into the entry.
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
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s + "");
						activeSignUpDynamics.get(position).setContent(
								s + "");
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
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				// Options come from the entry's lists; choosing one sets both the label and the
				// stored content.
				final String[] dialogarr = activeSignUpDynamic.getLists();
				single_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dialog = new AlertDialog.Builder(context) 
		                .setItems(dialogarr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) { 
							single_tv.setText(dialogarr[i]);	
							activeSignUpDynamic.setContent(dialogarr[i]);
							activeSignUpDynamics.get(position).setContent(dialogarr[i]);
						}
		                }).create(); 
				        dialog.getWindow().setGravity(Gravity.CENTER);
				        dialog.setCanceledOnTouchOutside(true);//单击框框外，框消失
				        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将dialog的title设置为不可见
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
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				single_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						final String[] items = activeSignUpDynamic.getLists();
						// Checks start all false and MultiChoiceID is cleared on each open, so a
						// new selection replaces the earlier one instead of adding to it.
						boolean[] itemschecks = new boolean[items == null ? 0 : items.length];
						MultiChoiceID.clear();
						builder.setTitle("请选择"+fieldname);
						builder.setMultiChoiceItems(items, itemschecks, new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1, boolean arg2) {
								if(arg2){
									MultiChoiceID.add(arg1);
								}else{
									MultiChoiceID.remove(Integer.valueOf(arg1));
								}
							}
						});
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								String str = "";
								int size = MultiChoiceID.size();
								// Options are joined in the order they were checked, each followed
								// by a comma: with items a, b, c, checking c and then a gives
								// "c,a,".
								for (int i = 0; i < size; i++) {
									str = str + items[MultiChoiceID.get(i)] + ",";
								}
								single_tv.setText(str);	
								activeSignUpDynamic.setContent(str);
								activeSignUpDynamics.get(position).setContent(str);
								
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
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
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				single_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						c = Calendar.getInstance();
				          c.setTime(new Date());
				          // 当前年
				          int year = c.get(Calendar.YEAR);
				          // 当前月
				          int month = c.get(Calendar.MONTH);
				          // 当前日
				          int day = c.get(Calendar.DAY_OF_MONTH);
				          DatePickerDialog dialog1 = new DatePickerDialog(context,
				                  new DatePickerDialog.OnDateSetListener() {

				                      public void onDateSet(DatePicker view, int year,
				                              int monthOfYear, int dayOfMonth) {
				                          c.setTime(new Date());
				                          c.set(year, monthOfYear, dayOfMonth);
				                          String  monthOfYearstr = monthOfYear+1+"";
				                          String	dayOfMonthstr = dayOfMonth+"";
				                          if(monthOfYear+1<10){
				                        	  monthOfYearstr = "0"+monthOfYearstr;
				                          }
				                          if(dayOfMonth<10){
				                        	  dayOfMonthstr = "0"+dayOfMonthstr;
				                          }
				                          final String date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
				                          single_tv.setText(date);	
				          				  activeSignUpDynamic.setContent(date);
				          				 activeSignUpDynamics.get(position).setContent(date);
				                      }
				                  }, year, month, day);
				                  dialog1.show();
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
				edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(11)
				 }; 
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s + "");
						activeSignUpDynamics.get(position).setContent(
								s + "");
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
				edit_tv.setInputType(InputType.TYPE_CLASS_NUMBER);
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(50)
				 }; 
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s + "");
						activeSignUpDynamics.get(position).setContent(
								s + "");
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
 				edit_tv.setSingleLine();
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(50)
				 }; 
				edit_tv.setFilters(filters);
				edit_tv.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						activeSignUpDynamic.setContent(s + "");
						activeSignUpDynamics.get(position).setContent(
								s + "");
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}else if ("图片".equals(fieldtype)) {
			    notimgview.setVisibility(View.GONE);
			    imgview.setVisibility(View.VISIBLE);
				edit_tv.setVisibility(View.GONE);
			    single_tv.setVisibility(View.VISIBLE);
			    single_tv.setText("请选择"+fieldname);
			    imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				label.setText(fieldname);
				// Without content the camera placeholder is shown; otherwise the image is loaded
				// from HttpManager.m_serverAddress followed by the stored path.
				if(Util.isEmpty(activeSignUpDynamic.getContent())){
					img.setImageResource(R.drawable.camera);
				}else{
					TourSignUpActivity.this.bitmapUtils.display(img, HttpManager.m_serverAddress
							+ activeSignUpDynamic.getContent());
				}
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				single_tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							c = Calendar.getInstance();
					          c.setTime(new Date());
					          // 当前年
					          int year = c.get(Calendar.YEAR);
					          // 当前月
					          int month = c.get(Calendar.MONTH);
					          // 当前日
					          int day = c.get(Calendar.DAY_OF_MONTH);
					          DatePickerDialog dialog1 = new DatePickerDialog(context,
					                  new DatePickerDialog.OnDateSetListener() {

					                      public void onDateSet(DatePicker view, int year,
					                              int monthOfYear, int dayOfMonth) {
					                          c.setTime(new Date());
					                          c.set(year, monthOfYear, dayOfMonth);
					                          String  monthOfYearstr = monthOfYear+1+"";
					                          String	dayOfMonthstr = dayOfMonth+"";
					                          if(monthOfYear+1<10){
					                        	  monthOfYearstr = "0"+monthOfYearstr;
					                          }
					                          if(dayOfMonth<10){
					                        	  dayOfMonthstr = "0"+dayOfMonthstr;
					                          }
					                          final String date = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
					                          single_tv.setText(date);	
					          				  activeSignUpDynamic.setContent(date);
					                      }
					                  }, year, month, day);

					                  dialog1.show();
					}
				});
 			}else{
				img.setImageResource(R.drawable.camera);
				notimgview.setVisibility(View.GONE);
				imgview.setVisibility(View.VISIBLE);
			    imglabel.setText(fieldname);
				img_tv.setText("请选择"+fieldname);
				edit_tv.setInputType(InputType.TYPE_CLASS_TEXT);
				label.setText(fieldname);
				InputFilter[] filters = {  
			               new InputFilter.LengthFilter(120)
				 }; 
				edit_tv.setFilters(filters);
				activeSignUpDynamics.get(position).setContent("");
			}
			// Replaces the prompt text set above with the stored content, so a value picked
			// earlier still shows after the list is redrawn.
			single_tv.setText(activeSignUpDynamic.getContent());
			// Attached to every row, but it can be tapped only where imgview is visible; it
			// records the row in imgpos before the camera or gallery opens.
			imgview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					imgpos = position;
					final String[] dialogarr = new String[]{"拍照","相册"};
					AlertDialog dialog = new AlertDialog.Builder(activityInstance) 
	                .setItems(dialogarr, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) { 
						if(i == 0){
							selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
						} else if (i == 1) {
							selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
						}
					}
					}).create(); 
			        dialog.getWindow().setGravity(Gravity.CENTER);
			        dialog.setCanceledOnTouchOutside(true);//单击框框外，框消失
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//将dialog的title设置为不可见
			        dialog.show();
				}
			});
			return view;
		}
		/**
		 * Shared by all multi-select rows; only one dialog uses it at a time, because it is
		 * cleared each time a dialog opens.
		 */
		private ArrayList<Integer> MultiChoiceID = new ArrayList<Integer>();
		
	}
	/**
	 * Needs mounted external storage; it creates a timestamped .jpg path in the app folder and
	 * asks the camera to write the photo there through EXTRA_OUTPUT.
	 */
	private void selectPicFromCamera(int request) {

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}
		// The millisecond timestamp gives each photo its own file name, such as 1700000000000.jpg.
		cameraFile = new File(PathConstants.getApppath(),
				System.currentTimeMillis() + ".jpg");

		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), request);

	}

	private void selectPicFromLocal(int REQUEST_IMAGE) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_IMAGE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap bitmap;
			String picturePath;
			if (requestCode == REQUEST_HEADPIC_CAMERA) {
				// The file can be missing if the camera returned without saving, in which case
				// nothing is uploaded.
				if (cameraFile != null && cameraFile.exists()) {
					picturePath = cameraFile.getAbsolutePath();

					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first decode only reads the bounds; the second decodes at sample size 4,
					// so a 4000x3000 photo becomes 1000x750.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, opts);
					opts.inSampleSize = 4;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(picturePath, opts);
					bitmap = com.fenberix.woyaopao.utils.BitmapUtils
							.readPictureDegree(picturePath, bitmap);
					uploadpic(picturePath,bitmap);
				}
			} else if (requestCode == REQUEST_HEADPIC_LOCAL) {
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = activityInstance
							.getContentResolver()
							.query(selectedImage, filePathColumn, null, null,
									null);
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						// A cursor with no row or no DATA column gives a null path, which stops
						// with a "picture not found" toast.
						picturePath = cursor.moveToFirst() && columnIndex >= 0
								? cursor.getString(columnIndex) : null;
						cursor.close();
						if (picturePath == null) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					} else {
						// Without a cursor the URI path is used as a file path, and it must exist
						// on disk.
						picturePath = selectedImage.getPath();

						// 判断是否是文件
						File file = new File(selectedImage.getPath());
						if (!file.exists()) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, opts);
					// Gallery images are sampled by 2, so a 4000x3000 image decodes to 2000x1500.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(picturePath, opts);
					bitmap = com.fenberix.woyaopao.utils.BitmapUtils
							.readPictureDegree(picturePath, bitmap);
					uploadpic(picturePath,bitmap);
				}
			}else if(requestCode == REQUEST_GUOJI){
				if (data != null) {
					// The chosen nationality replaces countries and its label; onClick later reads
					// it back from guoji_tv.
					countries = data.getExtras().getString("countries");
					guoji_tv.setText(countries);
				}
			}else if(requestCode == REQUEST_ADDRESS){
				if (data != null) {
					// The three address parts replace the raw fields that Signup encodes later.
					province = data.getExtras().getString("province");
					city = data.getExtras().getString("city");
					county = data.getExtras().getString("county");
					address_tv.setText(province+city+county);
				}
			}
		}
	}
	/**
	 * Uploads the picture file as a multipart POST for the field in imgpos under matchapplyid,
	 * shows a horizontal progress dialog, and passes a successful reply to initUploadResult.
	 */
	private void uploadpic(String picPath,Bitmap rotaingbitmap) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils
					.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			String url = HttpManager.urluploadfiles_d(activeSignUpDynamics.get(imgpos).getGroup_r_field_id(), matchapplyid);
			final ProgressDialog pro = new ProgressDialog(this);
			RequestParams params = new RequestParams();
			// The file is sent as the body part named "traminfo".
			params.addBodyParameter("traminfo", new File(picPath));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pro.setProgress(100);
							pro.setMessage("请稍后...");
							pro.show();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								// Converts the bytes sent into a percentage: current 512 of total
								// 2048 gives 25.
								pro.setProgress((int) (((double) current / (double) total) * 100));
							}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(
										responseInfo.result);
								// errorcode 1 is an error reply; when its error matches
								// HttpManager.err_Login, the login-timeout dialog is shown instead
								// of a toast.
								if (jo.optInt("errorcode") == 1) {
									String error = jo.optString("error");
									if (HttpManager.err_Login.equals(error)) {
										CommonUtils
												.showLoginTimeOutDialog(activityInstance);
									} else {
										CommonUtils.ShowToast(activityInstance,
												error);
									}
								} else {
									// state 0 means the upload succeeded and data carries the file
									// path; any other state shows the server message.
									int state = jo.optInt("state");
									if (state == 0) {//成功
										PF = OK;
										String msg = jo.optString("message");
										String data = jo.getString("data");
										initUploadResult(msg,data);
									} else {//失败
										PF = Fail;
										String message = jo.optString("message");
										initUploadResult(message,"");
									}
								}
							} catch (JSONException e) {
								CommonUtils
										.ShowToast(activityInstance, "解析异常");
								e.printStackTrace();
							}
							pro.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(msg + "失败");
							CommonUtils.ShowToast(activityInstance, "上传失败");
							pro.dismiss();
						}
					});
		}
	}

	/**
	 * On OK it stores data.filepath as the content of the row in imgpos, then redraws the list so
	 * that the picture row loads the image from the server.
	 */
	private void initUploadResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				String filepath = new JSONObject(returnData)
						.optString("filepath");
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
