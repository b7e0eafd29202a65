/*
 * Runs a two-step form that creates an activity. The next button validates the cover, name, type,
 * description, dates, head count, phone and place, URL-encodes the free-text fields and flips the
 * ViewFlipper forward with the title changed to (2/2). A list of custom sign-up fields is edited
 * through the inner adapter, and the create button turns that list into JSON and sends it with all
 * form values through CreateActive. The cover goes from camera or gallery to ClipPictureActivity
 * and then to uploadpic, whose success sets isupload. The upload callback and both AsyncTasks
 * share responseState, and each sets it before calling its own result method.
 */
package com.fenberix.woyaopao.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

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
import com.fenberix.woyaopao.entity.NewsType;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.AnimtionClass;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XDatePickDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateActiveActivity extends BaseActivity implements View.OnClickListener {
	/** 请求结果状态 */
	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;
	/**
	 * Starts at 1000, which matches none of OK, FailServer or Fail, so a result method called
	 * before any response has arrived takes no branch.
	 */
	private int responseState = 1000;// 返回结果状态
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	/**
	 * Request codes for startActivityForResult. onActivityResult routes on them, and both picture
	 * sources end by starting the crop screen under REQUEST_CLIP_LOCAL.
	 */
	private static final int REQUEST_HEADPIC_CAMERA = 1005;
	private static final int REQUEST_HEADPIC_LOCAL = 1006;
	private static final int REQUEST_CLIP_LOCAL = 1007;

	private LinearLayout iscanuploadrun;
	private RadioButton radiobtnuploadrun, radiobtnnouploadrun;
	private RadioGroup uploadradioGroup, radioGroup;
	private RadioButton radiobtnnorun, radiobtnrun;
	/**
	 * Holds 1 when the "no upload" radio is checked and 0 when uploads are allowed. It keeps the
	 * int default 0 until that group changes, and it is sent as the last argument of the create
	 * URL.
	 */
	private int isnotuploadruns;
	private RadioButton radiobtnnoapply, radiobtnapply;
	private RadioGroup applyradioGroup;
	private RadioButton radiobtnonline, radiobtnnoonline;
	private RadioGroup radioGroup_online;
	private LinearLayout addr_detailview, locview;

	/**
	 * One Calendar reused by every date and time picker. Each handler resets it to now before
	 * reading or setting fields, so no picker depends on what an earlier one left in it.
	 */
	private Calendar c;// 日历
	private Dialog dialog;

	private Button createbtn;
	private ListView listview;
	/**
	 * Set to this in onCreate and used as the Context for dialogs, toasts, the adapter and SP.
	 */
	public CreateActiveActivity activityInstance = null;
	private TextView add_fmtv;// 封面text
	private ImageView add_fmimg;// 封面img
	private TextView activetypetv, loctv, additem, numtv;// 活动类型text
	/**
	 * Filled by initTResult with each type's dcode. It stays null until the type request succeeds,
	 * and the type dialog is only built while it is non-null.
	 */
	private String[] Typestrs;
	private TextView baomingstartdate;
	private TextView baomingenddate;
	private TextView activebtime;
	private TextView activeetime;
	/**
	 * Picked values: the sign-up dates as yyyy-MM-dd and the activity times as yyyy-MM-dd HH:mm.
	 * They stay null until picked, which TextUtils.isEmpty catches in the next-button checks.
	 */
	private String signstartdate, signenddate, activebegintime, activendetime;
	private BitmapUtils bitmapUtils;
	private ActiveSignUpDynamicsAdapter activeSignUpDynamicsAdapter;
	private TextView ranktype;// 是否排名
	private Animation ToConditionInAnimation;
	private Animation ToConditionOutAnimation;
	private EditText eidt_summary;
	private Animation ToResultInAnimation;
	private Animation ToResultOutAnimation;
	private ViewFlipper mViewFlipper;
	private List<NewsType> Types = new ArrayList<NewsType>();
	/**
	 * Set to true only in initUploadResult after a successful cover upload. The next button
	 * refuses to continue while it is false.
	 */
	private boolean isupload = false;
	private EditText activityname, activitydescriptiontv, teltv, addr_detailtv;

	private String activitytitle = "";
	/**
	 * Replaced with a new UUID in onCreate. The same id names the uploaded cover on the server and
	 * is sent with the create request, which ties the two together.
	 */
	private String activeid = "";
	private int isrunactivity = 0;// 活动类型0，普通活动； 1，跑步活动
	private String activetype = "";// 活动类型
	private int isapplyaudited = 0;// 是否审核；0，立即报名（默认）； 1，报名后审核
	private int isonline = 1;// 是否线上活动(1：是；0：否)
	private String activitydescription = "";// 活动描述
	private int rankingmode = 0;// 排名信息. 0为不排名,50为前50名, 100为前100名
	/**
	 * 0 means not chosen yet and blocks the next step. The count dialog sets 30, 50, or -1 for no
	 * limit.
	 */
	private int activitypeoplenumber = 0;// 活动人数
	private String linkphone = "";// 活动联系方式 限定为手机号码
	private String toprovince = "";
	private String tocity = "";
	private String toarea = "";
	private String toplace = "";
	private String remark;
	/**
	 * Region tables built by readLocalJson as parallel arrays: provinces[i] is a province,
	 * citys[i][j] one of its cities and countrys[i][j][k] one of that city's areas. One index path
	 * therefore picks a matching province, city and area.
	 */
	private String[][] citys;
	private String[][][] countrys;
	private String[] provinces;
	/**
	 * Custom sign-up fields shared by the adapter, the add button and the create button. Rows edit
	 * these objects in place.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
	private Button nextbtn;
	private SP sp;
	/**
	 * Target file handed to the camera app. onActivityResult reads the photo from here, because
	 * the capture intent writes to EXTRA_OUTPUT rather than returning the image in data.
	 */
	private File cameraFile;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_createactive_flip);
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		activeid = CommonUtils.getUUID();
		c = Calendar.getInstance();
		// The flipper and animations are fetched before initView wires the click handlers that use
		// them. The region file is loaded before the location dialog can need it, and the type
		// request runs last, filling Typestrs asynchronously.
		getControlReference();
		readLocalJson(this, "region.js");
		initView();
		getActiveType();

	}

	/**
	 * 获取动画，和控件
	 */
	private void getControlReference() {
		// The ToResult pair (in from left, out to right) slides back a page, and the ToCondition
		// pair slides forward. onClick and onBackPressed set the matching pair before showNext or
		// showPrevious.
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewfilpper);
		// 向右
		ToResultInAnimation = AnimtionClass.getInFromLegftAnimation(activityInstance);
		ToResultOutAnimation = AnimtionClass.getOutToRightAnimation(activityInstance);

		// 向左
		ToConditionInAnimation = AnimtionClass.getInFromRightAnimation(activityInstance);
		ToConditionOutAnimation = AnimtionClass.getOutToLegftAnimation(activityInstance);
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		sp = new SP(activityInstance);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("创建活动(1/2)");
		
		add_fmtv = (TextView) findViewById(R.id.add_fmtv);
		add_fmtv.setOnClickListener(this);

		baomingstartdate = (TextView) findViewById(R.id.baomingstartdate);
		baomingstartdate.setOnClickListener(this);

		add_fmimg = (ImageView) findViewById(R.id.add_fmimg);
		add_fmimg.setOnClickListener(this);

		activetypetv = (TextView) findViewById(R.id.activetype);
		activetypetv.setOnClickListener(this);
		
		baomingenddate = (TextView) findViewById(R.id.baomingenddate);
		baomingenddate.setOnClickListener(this);

		activebtime = (TextView) findViewById(R.id.activebtime);
		activebtime.setOnClickListener(this);

		activeetime = (TextView) findViewById(R.id.activeetime);
		activeetime.setOnClickListener(this);

		ranktype = (TextView) findViewById(R.id.ranktype);
		ranktype.setOnClickListener(this);

		numtv = (TextView) findViewById(R.id.numtv);
		numtv.setOnClickListener(this);

		nextbtn = (Button) findViewById(R.id.nextbtn);
		nextbtn.setOnClickListener(this);

		activityname = (EditText) findViewById(R.id.activityname);
		eidt_summary = (EditText) findViewById(R.id.eidt_summary);
		activitydescriptiontv = (EditText) findViewById(R.id.activitydescriptiontv);
		teltv = (EditText) findViewById(R.id.teltv);

		loctv = (TextView) findViewById(R.id.loctv);
		loctv.setOnClickListener(this);

		addr_detailtv = (EditText) findViewById(R.id.addr_detailtv);
		listview = (ListView) findViewById(R.id.listview);
		activeSignUpDynamicsAdapter = new ActiveSignUpDynamicsAdapter(activityInstance);

		View addheaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.createactive_header, null);
		// Header and footer are added before setAdapter, the order that older ListView versions
		// require for header and footer views.
		listview.addHeaderView(addheaderView);

		View addfooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.createactive_footer, null);

		listview.addFooterView(addfooterView);
		listview.setAdapter(activeSignUpDynamicsAdapter);

		// The add-field and create buttons live in the inflated footer, so they are looked up on
		// that view and not on the activity layout.
		additem = (TextView) addfooterView.findViewById(R.id.additem);
		additem.setOnClickListener(this);

		createbtn = (Button) addfooterView.findViewById(R.id.createbtn);
		createbtn.setOnClickListener(this);

		locview = (LinearLayout) findViewById(R.id.locview);
		addr_detailview = (LinearLayout) findViewById(R.id.addr_detailview);

		// 是否可以上传跑步结果
		iscanuploadrun = (LinearLayout) findViewById(R.id.iscanuploadrun);
		uploadradioGroup = (RadioGroup) findViewById(R.id.uploadradioGroup);

		radiobtnuploadrun = (RadioButton) findViewById(R.id.radiobtnuploadrun);
		radiobtnnouploadrun = (RadioButton) findViewById(R.id.radiobtnnouploadrun);

		// 是否是跑步活动
		radiobtnnorun = (RadioButton) findViewById(R.id.radiobtnnorun);
		radiobtnrun = (RadioButton) findViewById(R.id.radiobtnrun);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		// Choosing a running activity reveals the row that asks whether results may be uploaded,
		// and a plain activity hides it. isnotuploadruns keeps whatever value it last held.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == radiobtnnorun.getId()) {
					isrunactivity = 0;
					iscanuploadrun.setVisibility(View.GONE);
				} else if (radioButtonId == radiobtnrun.getId()) {
					isrunactivity = 1;
					iscanuploadrun.setVisibility(View.VISIBLE);
				}
			}
		});

		uploadradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == radiobtnnouploadrun.getId()) {
					isnotuploadruns = 1;
				} else if (radioButtonId == radiobtnuploadrun.getId()) {
					isnotuploadruns = 0;
				}
			}
		});
		// 报名是否需审核
		radiobtnnoapply = (RadioButton) findViewById(R.id.radiobtnnoapply);
		radiobtnapply = (RadioButton) findViewById(R.id.radiobtnapply);

		applyradioGroup = (RadioGroup) findViewById(R.id.applyradioGroup);
		applyradioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == radiobtnnoapply.getId()) {
					isapplyaudited = 0;
				} else if (radioButtonId == radiobtnapply.getId()) {
					isapplyaudited = 1;
				}
			}
		});
		radioGroup_online = (RadioGroup) findViewById(R.id.radioGroup_online);
		radiobtnonline = (RadioButton) findViewById(R.id.radiobtnonline);
		radiobtnnoonline = (RadioButton) findViewById(R.id.radiobtnnoonline);

		// Online (isonline 1) hides the region and address rows, and offline shows them. The next
		// handler then uses the fixed place text 线上 for online events instead of the address box.
		radioGroup_online.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == radiobtnonline.getId()) {
					isonline = 1;
					locview.setVisibility(View.GONE);
					addr_detailview.setVisibility(View.GONE);
				} else if (radioButtonId == radiobtnnoonline.getId()) {
					isonline = 0;
					locview.setVisibility(View.VISIBLE);
					addr_detailview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One click handler for every view, branching on the view id. On page 0, back closes the
		// screen. Otherwise it slides back with the ToResult pair and restores the (1/2) title,
		// the same as onBackPressed.
		if (v.getId() == R.id.titlebar_btn_back) {
			if (mViewFlipper.getDisplayedChild() == 0) {
				finish();
			} else {
				mViewFlipper.setInAnimation(ToResultInAnimation);
				mViewFlipper.setOutAnimation(ToResultOutAnimation);
				mViewFlipper.showPrevious();
				titlebar_title.setText("创建活动(1/2)");
			}
		} else if (v.getId() == R.id.add_fmtv) {

			// Offers camera (index 0) or album (index 1). Either result goes through
			// onActivityResult to the crop screen and then to the upload.
			final String[] dialogarr = { "拍照", "相册" };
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

			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

		} else if (v.getId() == R.id.add_fmimg) {
			// Same chooser as the cover text, so tapping an already shown cover picks a new
			// picture that replaces it.
			final String[] dialogarr = { "拍照", "相册" };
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

			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

		} else if (v.getId() == R.id.activetype) {
			// Does nothing until the type list has loaded. The chosen dcode string itself is
			// stored in activetype and later sent with the create request.
			if (Typestrs != null) {
				final String[] dialogarr = Typestrs;
				final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						activetypetv.setText(dialogarr[which]);
						activetype = dialogarr[which];
					}
				}).create();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				dialog.setCanceledOnTouchOutside(true);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}

		} else if (v.getId() == R.id.baomingstartdate) {
			// The picker opens on today. Its listener pads month and day to two digits; the
			// picker's month is zero-based, so monthOfYear 2 becomes "03" and day 7 becomes "07".
			// This gives the yyyy-MM-dd form that compare_date parses.
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(CreateActiveActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);
					String monthOfYearstr = monthOfYear + 1 + "";
					String dayOfMonthstr = dayOfMonth + "";
					if (monthOfYear + 1 < 10) {
						monthOfYearstr = "0" + monthOfYearstr;
					}
					if (dayOfMonth < 10) {
						dayOfMonthstr = "0" + dayOfMonthstr;
					}
					signstartdate = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
					baomingstartdate.setText(signstartdate);
				}
			}, year, month, day);
			datePickerDialog.show();
		} else if (v.getId() == R.id.baomingenddate) {
			// Same padding as the start date. signenddate is later checked against the sign-up
			// start and the activity end.
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(CreateActiveActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);
					String monthOfYearstr = monthOfYear + 1 + "";
					String dayOfMonthstr = dayOfMonth + "";
					if (monthOfYear + 1 < 10) {
						monthOfYearstr = "0" + monthOfYearstr;
					}
					if (dayOfMonth < 10) {
						dayOfMonthstr = "0" + dayOfMonthstr;
					}
					signenddate = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;

					baomingenddate.setText(signenddate);
				}
			}, year, month, day);
			datePickerDialog.show();
		} else if (v.getId() == R.id.activebtime) {
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Picks a date and then a time. The date listener stores yyyy-MM-dd and then opens a
			// 24-hour TimePickerDialog whose listener appends " HH:mm". If that dialog is
			// dismissed without a choice, activebegintime stays date-only, and compare_date reads
			// it with the date pattern.
			XDatePickDialog datePickerDialog = new XDatePickDialog(CreateActiveActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);

					String monthOfYearstr = monthOfYear + 1 + "";
					String dayOfMonthstr = dayOfMonth + "";
					if (monthOfYear + 1 < 10) {
						monthOfYearstr = "0" + monthOfYearstr;
					}
					if (dayOfMonth < 10) {
						dayOfMonthstr = "0" + dayOfMonthstr;
					}
					activebegintime = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
					// c was set to the chosen day but kept the current time of day, so the time
					// picker opens at the present hour and minute.
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					new TimePickerDialog(activityInstance, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Resets c to now and sets only hour and minute; the day comes from
							// the string built in the date step, not from c.
							c.setTimeInMillis(System.currentTimeMillis());
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);

							String h = hourOfDay + "";
							String m = minute + "";
							// Pads to two digits: hour 9 and minute 5 become "09" and "05", so "
							// 09:05" is appended.
							if (hourOfDay < 10) {
								h = "0" + hourOfDay;
							}
							if (minute < 10) {
								m = "0" + minute;
							}
							activebegintime = activebegintime + " " + h + ":" + m;
							// Parsing and formatting with the same pattern rewrites the string in
							// the formatter's standard form. If parsing fails, the joined text is
							// kept as it is.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								java.util.Date date = formatter.parse(activebegintime);
								activebegintime = formatter.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// 显示选中的时间
							activebtime.setText(activebegintime);
						}
					}, hour, minute, true).show();
				}
			}, year, month, day);
			datePickerDialog.show();
		} else if (v.getId() == R.id.activeetime) {
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Mirrors the begin-time flow but writes activendetime and shows it in activeetime.
			XDatePickDialog datePickerDialog = new XDatePickDialog(CreateActiveActivity.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);
					String monthOfYearstr = monthOfYear + 1 + "";
					String dayOfMonthstr = dayOfMonth + "";
					if (monthOfYear + 1 < 10) {
						monthOfYearstr = "0" + monthOfYearstr;
					}
					if (dayOfMonth < 10) {
						dayOfMonthstr = "0" + dayOfMonthstr;
					}
					activendetime = year + "-" + monthOfYearstr + "-" + dayOfMonthstr;
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);
					new TimePickerDialog(activityInstance, new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							c.setTimeInMillis(System.currentTimeMillis());
							c.set(Calendar.HOUR_OF_DAY, hourOfDay);
							c.set(Calendar.MINUTE, minute);
							c.set(Calendar.SECOND, 0);
							c.set(Calendar.MILLISECOND, 0);

							String h = hourOfDay + "";
							String m = minute + "";
							if (hourOfDay < 10) {
								h = "0" + hourOfDay;
							}
							if (minute < 10) {
								m = "0" + minute;
							}
							activendetime = activendetime + " " + h + ":" + m;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								java.util.Date date = formatter.parse(activendetime);
								activendetime = formatter.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// 显示选中的时间
							activeetime.setText(activendetime);
						}
					}, hour, minute, true).show();
				}
			}, year, month, day);
			datePickerDialog.show();
		} else if (v.getId() == R.id.ranktype) {
			// List index maps to rankingmode: 0 gives 0 (no ranking), 1 gives 50 and 2 gives 100.
			final String[] dialogarr = { "无排名", "排名前50", "排名前100" };
			final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ranktype.setText(dialogarr[which]);
					if (which == 0) {
						rankingmode = 0;
					} else if (which == 1) {
						rankingmode = 50;
					} else if (which == 2) {
						rankingmode = 100;
					}
				}
			}).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.numtv) {
			// Index 0 gives 30, 1 gives 50 and 2 gives -1 for no limit. Each of these replaces the
			// 0 "not chosen" value that the next handler rejects.
			final String[] dialogarr = { "1~30人", "1~50人", "不限" };
			final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					numtv.setText(dialogarr[which]);
					if (which == 0) {
						activitypeoplenumber = 30;
					} else if (which == 1) {
						activitypeoplenumber = 50;
					} else if (which == 2) {
						activitypeoplenumber = -1;
					}
				}
			}).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.nextbtn) {
			// Text fields are read again on every press, so values encoded by an earlier press are
			// replaced with fresh text before being encoded again.
			activitytitle = activityname.getText().toString();
			remark = eidt_summary.getText().toString();
			activitydescription = activitydescriptiontv.getText().toString();
			linkphone = teltv.getText().toString();
			// An online event uses the fixed place text 线上; an offline one uses the typed address.
			if (isonline == 1) {
				toplace = "线上";
			} else {
				toplace = addr_detailtv.getText().toString();
			}
			// Checks run in order and only the first failure is shown as a toast. The flip to the
			// second page happens only when every check passes.
			if (!isupload) {
				CommonUtils.ShowToast(activityInstance, "请上传活动封面图片!");
			} else if (TextUtils.isEmpty(activitytitle)) {
				CommonUtils.ShowToast(activityInstance, "请输入活动名称!");
			} else if (TextUtils.isEmpty(activetype)) {
				CommonUtils.ShowToast(activityInstance, "请选择活动类型!");
			} else if (TextUtils.isEmpty(activitydescription)) {
				CommonUtils.ShowToast(activityInstance, "请输入活动详情!");
			} else if (TextUtils.isEmpty(signstartdate)) {
				CommonUtils.ShowToast(activityInstance, "请选择报名开始日期!");
			} else if (TextUtils.isEmpty(signenddate)) {
				CommonUtils.ShowToast(activityInstance, "请选择报名截止日期!");
			} else if (TextUtils.isEmpty(activebegintime)) {
				CommonUtils.ShowToast(activityInstance, "请选择活动开始日期!");
			} else if (TextUtils.isEmpty(activendetime)) {
				CommonUtils.ShowToast(activityInstance, "请选择活动结束日期!");
			} else if (activitypeoplenumber == 0) {
				CommonUtils.ShowToast(activityInstance, "请选择活动人数!");
			} else if (TextUtils.isEmpty(linkphone) || linkphone.length() < 11 || !linkphone.startsWith("1")) {
				CommonUtils.ShowToast(activityInstance, "请输入正确的联系方式!");
			} else if (isonline == 0 && TextUtils.isEmpty(toplace)) {
				CommonUtils.ShowToast(activityInstance, "请输入详细地点!");
			} else if (compare_date(signenddate, signstartdate) == -1) {
				CommonUtils.ShowToast(activityInstance, "报名截止日期不能早于报名开始日期");
			} else if (compare_date(activebegintime, signstartdate) == -1) {
				CommonUtils.ShowToast(activityInstance, "活动开始时间不能早于报名开始日期");
			} else if (compare_date(activendetime, activebegintime) == -1) {
				CommonUtils.ShowToast(activityInstance, "活动结束时间不能早于活动开始时间");
			} else if (compare_date(activendetime, signenddate) == -1) {
				CommonUtils.ShowToast(activityInstance, "活动结束时间不能早于报名截止日期");
			} else {
				// Title, place, remark and description are URL-encoded in place with UTF-8 because
				// they are later put into the create URL. Type, phone, region and dates go in
				// unencoded.
				try {
					activitytitle = URLEncoder.encode(activitytitle, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					toplace = URLEncoder.encode(toplace, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					remark = URLEncoder.encode(remark, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					activitydescription = URLEncoder.encode(activitydescription, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Forward slide with the ToCondition pair.
				mViewFlipper.setInAnimation(ToConditionInAnimation);
				mViewFlipper.setOutAnimation(ToConditionOutAnimation);
				mViewFlipper.showNext();
				titlebar_title.setText("创建活动(2/2)");
			}
		} else if (v.getId() == R.id.loctv) {
			// Three chained dialogs: province, then that province's cities, then that city's
			// areas. ppos and cpos are copied into finals so the inner listeners index the same
			// rows. toprovince and tocity change as each item is chosen, while loctv only changes
			// once an area is picked.
			AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(provinces, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					toprovince = provinces[which];
					dialog.dismiss();
					final int ppos = which;
					AlertDialog dialogcity = new AlertDialog.Builder(activityInstance).setItems(citys[ppos], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tocity = citys[ppos][which];
							dialog.dismiss();
							final int cpos = which;
							AlertDialog dialogarea = new AlertDialog.Builder(activityInstance).setItems(countrys[ppos][cpos], new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									toarea = countrys[ppos][cpos][which];
									dialog.dismiss();
									loctv.setText(toprovince + " " + tocity + " " + toarea);
								}
							}).create();
							dialogarea.getWindow().setGravity(Gravity.CENTER);
							dialogarea.setCanceledOnTouchOutside(true);
							dialogarea.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogarea.show();
						}
					}).create();
					dialogcity.getWindow().setGravity(Gravity.CENTER);
					dialogcity.setCanceledOnTouchOutside(true);
					dialogcity.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogcity.show();
				}
			}).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.additem) {
			// The visibility test runs before the new row is added. Clicks at sizes 0 to 3 keep
			// the button visible, and the click at size 4 hides it and adds a fifth row, so this
			// button stops at five rows.
			if (activeSignUpDynamics.size() >= 4) {
				additem.setVisibility(View.GONE);
			} else {
				additem.setVisibility(View.VISIBLE);
			}
			// New rows start with an empty name, type and id, not required and marked local. The
			// id is filled in only when the create button runs.
			ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
			activeSignUpDynamic.setFieldname("");
			activeSignUpDynamic.setFieldtype("");
			activeSignUpDynamic.setGroup_r_field_id("");
			activeSignUpDynamic.setIslocal(1);
			activeSignUpDynamic.setIsrequired(0);
			activeSignUpDynamics.add(activeSignUpDynamic);
			activeSignUpDynamicsAdapter.notifyDataSetChanged();

		} else if (v.getId() == R.id.createbtn) {
			// Builds one JSON object per custom field with fieldid, fieldname, fieldtype,
			// defaultvalue and isrequired. A new UUID is made on each press and written back to
			// the row as its group_r_field_id. If a default value is null, JSONObject.put leaves
			// that key out.
			JSONArray ja = new JSONArray();
			for (int i = 0; i < activeSignUpDynamics.size(); i++) {
				JSONObject jsonObject = new JSONObject();
				int Isrequired = activeSignUpDynamics.get(i).getIsrequired();
				String fieldname = activeSignUpDynamics.get(i).getFieldname();
				String fieldtype = activeSignUpDynamics.get(i).getFieldtype();
				String defaultvalue = activeSignUpDynamics.get(i).getDefaultvalue();
				String group_r_field_id = CommonUtils.getUUID();
				activeSignUpDynamics.get(i).setGroup_r_field_id(group_r_field_id);
				try {
					jsonObject.put("fieldid", group_r_field_id);
					jsonObject.put("fieldname", fieldname);
					jsonObject.put("fieldtype", fieldtype);
					jsonObject.put("defaultvalue", defaultvalue);
					jsonObject.put("isrequired", Isrequired);
					ja.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The array text is URL-encoded because CreateActive passes it into the request URL.
			// An empty list gives "[]", encoded as "%5B%5D".
			String value = ja.toString();
			try {
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			CreateActive(value);
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back behaves like the title-bar back: leave on the first page, slide back
		// otherwise.
		if (mViewFlipper.getDisplayedChild() == 0) {
			finish();
		} else {
			mViewFlipper.setInAnimation(ToResultInAnimation);
			mViewFlipper.setOutAnimation(ToResultOutAnimation);
			mViewFlipper.showPrevious();
			titlebar_title.setText("创建活动(1/2)");
		}
	}

	// 调用系统相机
	private void selectPicFromCamera(int resCode) {
		// Without mounted external storage no file can be prepared for the camera, so the capture
		// is refused with a toast.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}

		// Named after the current time in milliseconds, so captures made at different moments get
		// different files.
		cameraFile = new File(PathConstants.getApppath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, resCode);
	}

	// 从系统图库中选取照片
	private void selectPicFromLocal(int resCode) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, resCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so cancelled captures, picks and crops leave the current
		// cover unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_HEADPIC_CAMERA) {// 调用相机拍照
				// Camera results are read from cameraFile instead of data, because EXTRA_OUTPUT
				// was set.
				if (cameraFile != null && cameraFile.exists()) {

					String mPhotoPath = cameraFile.getAbsolutePath();
					// A bounds-only pass comes first, then a decode at inSampleSize 4, which keeps
					// a quarter of each side: a 4000×3000 photo decodes as 1000×750. The bitmap
					// goes to readPictureDegree, and the crop screen receives only the path.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;// 只测量图片大小，不真正读取图片
					BitmapFactory.decodeFile(mPhotoPath, opts);
					opts.inSampleSize = 4;// 将图片按比例缩小
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(mPhotoPath, bitmap);

					Intent localPic = new Intent();
					localPic.setClass(activityInstance, ClipPictureActivity.class);
					localPic.putExtra("picturePath", mPhotoPath);
					// The crop screen gets the path and the type "fm", and its result returns
					// under REQUEST_CLIP_LOCAL.
					localPic.putExtra("type", "fm");
					startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
				}
			} else if (requestCode == REQUEST_HEADPIC_LOCAL) {// 从系统中获取相册图片
				Uri selectedImage = null;
				if (data != null) {
					selectedImage = data.getData();
					String picturePath = null;
					// 从系统表中查询指定Uri对应的照片
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Looks up the DATA column for the chosen Uri. An empty cursor or a missing
					// column leaves picturePath null and ends with a toast. With no cursor at all,
					// the Uri path is treated as a file path and checked for existence.
					Cursor cursor = activityInstance.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						// 获取图片路径的列索引
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// 获取图片路径
						picturePath = cursor.moveToFirst() && columnIndex >= 0
								? cursor.getString(columnIndex) : null;
						cursor.close();
						if (picturePath == null) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					} else {
						picturePath = selectedImage.getPath();
						File file = new File(selectedImage.getPath());
						if (!file.exists()) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					}

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;// 只测量图片大小，不真正读取图片
					BitmapFactory.decodeFile(picturePath, opts);
					// Gallery images decode at inSampleSize 2 (half of each side), a finer scale
					// than the camera path uses.
					opts.inSampleSize = 2;// 将图片按比例缩小
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(picturePath, bitmap);

					Intent localPic = new Intent();
					localPic.setClass(activityInstance, ClipPictureActivity.class);
					localPic.putExtra("picturePath", picturePath);
					localPic.putExtra("type", "fm");
					startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
				}
			} else if (requestCode == REQUEST_CLIP_LOCAL) {
				if (data == null) {
					return;
				}
				// The crop screen returns its output path in the clippath extra. The upload only
				// starts with network available and a non-empty path.
				String clippath = data.getExtras().getString("clippath");
				Bitmap clipbitmap = BitmapFactory.decodeFile(clippath);

				if (HttpManager.isNetworkAvailable(activityInstance)) {
					if (!TextUtils.isEmpty(clippath)) {
						uploadpic(clippath, clipbitmap);
					}
				} else {
					CommonUtils.ShowToast(activityInstance, "您的网络没连接好，请检查后重试！");
				}
			}
		}
	}

	/**
	 * Reads the asset line by line into one string with the line breaks dropped, then builds the
	 * region arrays. If the asset cannot be read, the string stays empty, new JSONObject throws,
	 * and the arrays stay null. A parse error partway leaves the later entries null.
	 */
	private void readLocalJson(Context context, String fileName) {
		String resultString = "";
		try {
			BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)));
			String line = "";
			while ((line = bufReader.readLine()) != null)
				resultString += line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject jo = new JSONObject(resultString);
			String citylist = jo.optString("citylist");
			JSONArray jacitylist = new JSONArray(citylist);
			provinces = new String[jacitylist.length()];
			citys = new String[jacitylist.length()][];
			countrys = new String[jacitylist.length()][][];
			// Each entry has p for the province name and c for its cities. Each city has n for its
			// name and a for its areas, and each area has s for its name. c and a are fetched with
			// optString and parsed again, so they must hold JSON array text.
			for (int i = 0; i < jacitylist.length(); i++) {
				JSONObject jocitylist = jacitylist.optJSONObject(i);
				String province = jocitylist.optString("p");
				provinces[i] = province;
				String citystrja = jocitylist.optString("c");
				JSONArray jacitys = new JSONArray(citystrja);
				citys[i] = new String[jacitys.length()];
				countrys[i] = new String[jacitys.length()][];
				for (int j = 0; j < jacitys.length(); j++) {
					JSONObject jocitys = jacitys.optJSONObject(j);
					String city = jocitys.optString("n");
					citys[i][j] = city;
					String countrysstr = jocitys.optString("a");
					JSONArray jacountrys = new JSONArray(countrysstr);
					countrys[i][j] = new String[jacountrys.length()];
					for (int k = 0; k < jacountrys.length(); k++) {
						JSONObject jocountrys = jacountrys.optJSONObject(k);
						String country = jocountrys.optString("s");
						countrys[i][j][k] = country;
					}
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts the cropped file as the multipart field activityinfo through xUtils HttpUtils, to a
	 * URL built from the activityinfo_ prefix and activeid.
	 */
	private void uploadpic(String picPath, Bitmap rotaingbitmap) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			String url = HttpManager.urluploadfiles_t("activityinfo_", activeid);
			final ProgressDialog pro = new ProgressDialog(CreateActiveActivity.this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("activityinfo", new File(picPath));
			HttpUtils http = new HttpUtils();

			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					// The progress dialog is shown when the request starts and dismissed in both
					// onSuccess and onFailure.
					pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pro.setProgress(100);
					pro.setMessage("请稍后...");
					pro.show();
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					if (isUploading) {
						// Progress as a percentage: current 256 of total 1024 gives 0.25 × 100 =
						// 25.
						pro.setProgress((int) ((double) current / total * 100));// 更新进度条进度
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jo;
					try {
						jo = new JSONObject(responseInfo.result);

						if (jo.optInt("errorcode") == 1) {// errorcode为1表示系统出错
							String error = jo.optString("error");
							// The login error string from the server opens the login-timeout
							// dialog instead of a plain toast.
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {// 业务处理
							// This endpoint reports success as state 0 with the payload in data,
							// unlike the type and create requests, which use status "1" and msg.
							// getString throws when data is missing, which ends in the parse-error
							// toast.
							int state = jo.optInt("state");

							if (state == 0) {// state 为 0表示成功，否则都视为失败
								responseState = OK;
								String msg = jo.optString("message");
								String data = jo.getString("data");
								initUploadResult(msg, data);
							} else {
								responseState = Fail;
								String message = jo.optString("message");
								initUploadResult(message, "");
							}
						}

					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析异常");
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
	 * Reads filepath from the returned data. An empty path shows the text prompt again. Otherwise
	 * the image view loads the server address plus filepath, with that address's cache cleared
	 * first so a replaced image is fetched again. isupload is set after either branch.
	 */
	private void initUploadResult(String returnMessage, String returnData) {
		if (responseState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (responseState == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (responseState == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String filepath = jo.optString("filepath");
				if (Util.isEmpty(filepath)) {
					add_fmtv.setVisibility(View.VISIBLE);
					add_fmimg.setVisibility(View.GONE);
				} else {
					add_fmtv.setVisibility(View.GONE);
					add_fmimg.setVisibility(View.VISIBLE);
					bitmapUtils.clearCache(HttpManager.m_serverAddress + filepath);
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(add_fmimg, HttpManager.m_serverAddress + filepath);
				}

				isupload = true;
				CommonUtils.ShowToast(activityInstance, "封面上传成功");
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取活动标签列表
	 */
	private void getActiveType() {
		// Called once from onCreate. Without network the type list is not loaded and Typestrs
		// stays null, so the type chooser does nothing.
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			getActiveTypeRequest getActiveTypeRequest = new getActiveTypeRequest();
			String url;
			url = HttpManager.urlgetactivityType();
			getActiveTypeRequest.execute(url);
			System.out.println(url);
		} else {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}
	}

	/**
	 * json解析标签列表
	 * 
	 * @param returnMessage
	 * @param returnData
	 */
	private void initTResult(String returnMessage, String returnData) {
		if (responseState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (responseState == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (responseState == OK) {
			// Clears and refills Types with dcode and dcvalue. Typestrs is rebuilt from dcode
			// only, so the dialog both shows and submits dcode.
			try {
				Types.clear();
				JSONArray ja = new JSONArray(returnData);
				Typestrs = new String[ja.length()];
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.optJSONObject(i);

					NewsType newsType = new NewsType();
					newsType.setDcode(jo.optString("dcode"));
					newsType.setDcvalue(jo.optString("dcvalue"));
					Types.add(newsType);
					Typestrs[i] = jo.optString("dcode");
				}
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建活动网络请求
	 */
	private void CreateActive(String value) {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			// isLogin is parsed as an int; 0 means logged out or expired, and the login dialog is
			// shown instead of sending.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {// 0没登录或登录超时
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String nickname = sp.getInfoMessage().get("nickname").toString();
				String uname = sp.getInfoMessage().get("uname").toString();
				CreateActiveRequest createActiveRequest = new CreateActiveRequest();
				String url;
				// All form values go into the URL built by HttpManager. The fields encoded in the
				// next handler and the encoded field list arrive already encoded.
				url = HttpManager.urlmobliesendActive(uid, oxhidetkn, activeid, nickname, activitytitle, isrunactivity, remark, activetype, isapplyaudited, activitydescription, signstartdate, signenddate, activebegintime, activendetime, rankingmode,
						activitypeoplenumber, linkphone, toprovince, tocity, toarea, toplace, value, isonline, uname, isnotuploadruns);
				createActiveRequest.execute(url);
			}
		} else {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}
	}

	/**
	 * 创建活动返回结果json解析
	 * 
	 * @param returnMessage
	 * @param returnData
	 */
	private void initCreateResult(String returnMessage, String returnData) {
		if (responseState == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (responseState == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (responseState == OK) {

			// Sets both static refresh flags, shows the success toast and closes this screen.
			CommonUtils.IS_REFRESH_ACTIVELIST = true;
			PersonalActiveFrag.IS_REFRESH_ACTIVELIST = true;
			CommonUtils.ShowToast(activityInstance, "活动创建成功");
			finish();
		}
	}

	/**
	 * 比较两个日期或日期时间的先后，DATE1早于DATE2返回-1，晚于返回1，否则返回0
	 */
	private static int compare_date(String DATE1, String DATE2) {
		if (DATE1.equals(" ")) {

		}
		// The pattern is chosen per argument: a value containing a space is read as yyyy-MM-dd
		// HH:mm, and any other as yyyy-MM-dd, so a date can be compared with a date-time. A date
		// against a date-time at 00:00 on that day gives 0, and against one at 08:30 gives -1. A
		// parse error falls through to 0.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date dt1;
			if (DATE1.contains(" ")) {
				dt1 = df2.parse(DATE1);
			} else {
				dt1 = df.parse(DATE1);
			}
			Date dt2;

			if (DATE2.contains(" ")) {
				dt2 = df2.parse(DATE2);
			} else {
				dt2 = df.parse(DATE2);
			}
			if (dt1.before(dt2)) {
				return -1;
			} else if (dt1.after(dt2)) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Backs the list of custom fields directly with activeSignUpDynamics. Each getView binds its
	 * listeners to that row's entity, so edits write straight into the list items.
	 */
	public class ActiveSignUpDynamicsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Shared by all rows: set to 1 after touching the option text and 0 after touching the
		 * name. getView uses it to decide which field of a freshly drawn row requests focus.
		 */
		private int index = 0;

		public ActiveSignUpDynamicsAdapter(Context activityInstance) {
			this.context = activityInstance;
			inflater = LayoutInflater.from(this.context);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, so each drawn
			// row carries listeners for its own entity only.
			convertView = inflater.inflate(R.layout.createactive_item, null);
			final EditText define_label_edit = (EditText) convertView.findViewById(R.id.define_label_edit);

			final TextView type = (TextView) convertView.findViewById(R.id.type);
			final TextView label = (TextView) convertView.findViewById(R.id.label);
			final EditText choosecontent = (EditText) convertView.findViewById(R.id.choosecontent);
			final RadioGroup radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);
			final ImageView delete = (ImageView) convertView.findViewById(R.id.delete);
			final RadioButton radiobtn1 = (RadioButton) convertView.findViewById(R.id.radiobtn1);
			final RadioButton radiobtn2 = (RadioButton) convertView.findViewById(R.id.radiobtn2);
			final ActiveSignUpDynamic activeSignUpDynamic = activeSignUpDynamics.get(position);
			// Radio state is set before the change listener is attached, so restoring it does not
			// write back to the entity.
			if (activeSignUpDynamic.getIsrequired() == 1) {
				radiobtn1.setChecked(true);
			} else {
				radiobtn2.setChecked(true);
			}
			choosecontent.requestFocus();
			choosecontent.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					index = 1;
					return false;
				}
			});
			define_label_edit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					index = 0;
					return false;
				}
			});
			if (index == 0) {
				define_label_edit.requestFocus();
				choosecontent.clearFocus();
			} else if (index == 1) {
				choosecontent.requestFocus();
				define_label_edit.clearFocus();
			}
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					if (radioButtonId == radiobtn1.getId()) {
						activeSignUpDynamic.setIsrequired(1);
					} else if (radioButtonId == radiobtn2.getId()) {
						activeSignUpDynamic.setIsrequired(0);
					} else {
						activeSignUpDynamic.setIsrequired(0);
					}
				}
			});
			type.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field type is stored as the chosen label text. Option content is shown
					// only for single and multiple choice, and getView applies the same rule from
					// the stored label on each redraw.
					final String[] dialogarr = { "文本", "单选", "多选" };
					final AlertDialog dialog = new AlertDialog.Builder(activityInstance).setItems(dialogarr, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							type.setText(dialogarr[which]);

							if (which == 1 || which == 2) {
								choosecontent.setVisibility(View.VISIBLE);
							} else {
								choosecontent.setVisibility(View.GONE);
							}
							activeSignUpDynamic.setFieldtype(dialogarr[which]);
						}
					}).create();
					Window window = dialog.getWindow();
					window.setGravity(Gravity.CENTER);
					dialog.setCanceledOnTouchOutside(true);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.show();
				}
			});
			// Rows are labelled 自定义 followed by a number starting at 1, so position 0 shows 1.
			label.setText("自定义" + (position + 1));
			define_label_edit.setText(activeSignUpDynamic.getFieldname());
			type.setText(activeSignUpDynamic.getFieldtype());
			if ("单选".equals(activeSignUpDynamic.getFieldtype()) || "多选".equals(activeSignUpDynamic.getFieldtype())) {
				choosecontent.setVisibility(View.VISIBLE);
			} else {
				choosecontent.setVisibility(View.GONE);
			}
			choosecontent.setText(activeSignUpDynamic.getDefaultvalue());
			// Watchers are added after setText so filling the row does not fire them. After that,
			// each edit copies the text into the entity.
			define_label_edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					activeSignUpDynamic.setFieldname(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			choosecontent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					activeSignUpDynamic.setDefaultvalue(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by the position captured when this row was drawn.
					// notifyDataSetChanged redraws every row, so the rows that remain get fresh
					// positions.
					activeSignUpDynamics.remove(position);
					activeSignUpDynamicsAdapter.notifyDataSetChanged();
					// Re-checks the limit after removal, so the add button shows again once fewer
					// than four rows remain.
					if (activeSignUpDynamics.size() >= 4) {
						additem.setVisibility(View.GONE);
					} else {
						additem.setVisibility(View.VISIBLE);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 获取标签异步请求
	 */
	private class getActiveTypeRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// The URL is the only parameter. It is posted through HttpManager.doPost with null as
			// the second argument.
			url = (String) params[0];

			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result or the text ERROR counts as no server answer (FailServer). Otherwise
			// status "1" means success, and data holds the type array.
			if (result == null) {
				responseState = FailServer;
				initTResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				responseState = FailServer;
				initTResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.optString("status").equals("1")) {
						responseState = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initTResult(msg, data);
					} else {
						responseState = Fail;
						String message = jo.optString("msg");
						initTResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Dismisses the shared dialog field after every outcome, including parse errors.
			dialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 创建活动异步请求
	 */
	private class CreateActiveRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// Shows the shared dialog as a progress indicator, and exitProgressDialog in
			// onPostExecute closes it after every outcome.
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];

			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// initCreateResult finishes the activity only on OK. Other outcomes leave the form
			// open so it can be sent again.
			if (result == null) {
				responseState = FailServer;
				initCreateResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				responseState = FailServer;
				initCreateResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.optString("status").equals("1")) {
						responseState = OK;
						String msg = jo.optString("msg");
						// getString throws if data is absent, which shows the parse-error toast
						// without finishing.
						String data = jo.getString("data");
						initCreateResult(msg, data);
					} else {
						responseState = Fail;
						String message = jo.optString("msg");
						initCreateResult(message, "");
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
}
