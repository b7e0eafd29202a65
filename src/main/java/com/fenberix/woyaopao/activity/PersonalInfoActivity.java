/*
 * Shows the signed-in user's profile and lets each field be edited, with the values cached in the
 * SP info map as the source the screen reads. Most text fields are edited in ModifyNameActivity or
 * other child screens, and onResume re-reads SP whenever the user comes back. Gender, birthday and
 * blood type are changed in place: a dialog calls ModifyInfo, which runs ModifyRequest in the
 * background, and initResult saves the value to SP and refreshes the rows. For the avatar, a
 * camera or gallery result goes to ClipPictureActivity, then uploadpic posts the clipped file, and
 * initUploadResult stores the returned path and reloads the image. The PF flag is the shared
 * outcome code: each response handler sets it right before calling initResult or initUploadResult,
 * which branch on it.
 */
package com.fenberix.woyaopao.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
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
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** 个人信息编辑 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static handle to the running screen, assigned in onCreate and used as the Context for
	 * dialogs, toasts, SP and network checks throughout the class.
	 */
	public static PersonalInfoActivity activityInstance = null;
	private SP sp;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	/**
	 * Clickable row containers, one per editable field; onClick dispatches on their ids.
	 */
	private RelativeLayout nicknameview, nameview, ennameview, genderview,
			birthview, idcartview, nationalityview,
			bloodtypeview, addressview, addr_infoview, jnameview, jtelview,
			xqview, signview, emailview, postcodesview, imgview, heightview, weightview;
	/**
	 * Value labels shown inside the rows. teltv is display-only here, since no row for the phone
	 * number gets a click listener.
	 */
	private TextView nicknametv, nametv, ennametv, gendertv, birthtv, idcardtv, teltv,
			nationalitytv, bloodtypetv, addresstv, addr_infotv, postcodetv, xqtv, emailtv,
			jnametv, jteltv, signtv, heighttv, weighttv;
	private CircularImage headimg;
	/**
	 * Calendar shared between the birthday row handler, which seeds the picker with today's date,
	 * and the picker callback, which overwrites it with the chosen date.
	 */
	private Calendar c;
	/**
	 * Last birthday picked, formatted as year-MM-dd before it is sent to the server.
	 */
	private String date;
	private BitmapUtils bitmapUtils;
	/**
	 * Progress dialog shown by ModifyRequest before the request and dismissed when the response
	 * has been handled.
	 */
	private Dialog dialog;
	/**
	 * Current nationality copied from SP in onResume and passed to NationalityActivity so it can
	 * show the present choice.
	 */
	private String nation = "";
	/**
	 * Gender code sent to the server: 1 for the first dialog item, 0 for the second. initResult
	 * maps it back to the label it stores and shows.
	 */
	private int gender_value = 1;
	/**
	 * Request codes for the three chained activity results: camera capture, gallery pick, then
	 * cropping. Both image sources end in REQUEST_CLIP_LOCAL.
	 */
	private final static int REQUEST_HEADPIC_CAMERA = 1005;// 拍照
	private final static int REQUEST_HEADPIC_LOCAL = 1006;// 本地相册
	private final static int REQUEST_CLIP_LOCAL = 1007;// 裁剪
	/**
	 * Target file for the camera's full-size output. It is set just before the camera starts and
	 * read when its result returns.
	 */
	private File cameraFile;
	/**
	 * Outcome codes assigned to PF. The starting value 1000 matches none of them, so a result
	 * handler that runs before PF is set shows and stores nothing.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int PF = 1000;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_personalinfo);
		activityInstance = PersonalInfoActivity.this;
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		initView();
	}

	/**
	 * Binds every row and label, registers this activity as the click listener for the editable
	 * rows, and loads the current avatar.
	 */
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("个人信息编辑");
		imgview = (RelativeLayout) findViewById(R.id.imgview);
		headimg = (CircularImage) findViewById(R.id.headimg);
		imgview.setOnClickListener(this);
		nicknametv = (TextView) findViewById(R.id.nicknametv);
		nametv = (TextView) findViewById(R.id.nametv);

		nicknameview = (RelativeLayout) findViewById(R.id.nicknameview);
		nameview = (RelativeLayout) findViewById(R.id.nameview);
		nameview.setOnClickListener(this);
		nicknameview.setOnClickListener(this);

		ennameview = (RelativeLayout) findViewById(R.id.ennameview);
		ennameview.setOnClickListener(this);
		ennametv = (TextView) findViewById(R.id.ennametv);
		teltv = (TextView) findViewById(R.id.teltv);
		nationalityview = (RelativeLayout) findViewById(R.id.nationalityview);
		nationalityview.setOnClickListener(this);
		nationalitytv = (TextView) findViewById(R.id.nationalitytv);
		genderview = (RelativeLayout) findViewById(R.id.genderview);
		genderview.setOnClickListener(this);
		gendertv = (TextView) findViewById(R.id.gendertv);

		birthview = (RelativeLayout) findViewById(R.id.birthview);
		birthview.setOnClickListener(this);
		birthtv = (TextView) findViewById(R.id.birthtv);
		idcardtv = (TextView) findViewById(R.id.idcardtv);
		idcartview = (RelativeLayout) findViewById(R.id.idcartview);
		idcartview.setOnClickListener(this);
		bloodtypeview = (RelativeLayout) findViewById(R.id.bloodtypeview);
		bloodtypeview.setOnClickListener(this);
		bloodtypetv = (TextView) findViewById(R.id.bloodtypetv);
		addressview = (RelativeLayout) findViewById(R.id.addressview);
		addressview.setOnClickListener(this);

		addr_infoview = (RelativeLayout) findViewById(R.id.addr_infoview);
		addr_infoview.setOnClickListener(this);
		addr_infotv = (TextView) findViewById(R.id.addr_infotv);

		addresstv = (TextView) findViewById(R.id.addresstv);

		jnameview = (RelativeLayout) findViewById(R.id.jnameview);
		jnameview.setOnClickListener(this);
		jnametv = (TextView) findViewById(R.id.jnametv);

		jtelview = (RelativeLayout) findViewById(R.id.jtelview);
		jtelview.setOnClickListener(this);
		jteltv = (TextView) findViewById(R.id.jteltv);

		xqview = (RelativeLayout) findViewById(R.id.xqview);
		xqview.setOnClickListener(this);
		xqtv = (TextView) findViewById(R.id.xqtv);

		signview = (RelativeLayout) findViewById(R.id.signview);
		signview.setOnClickListener(this);
		signtv = (TextView) findViewById(R.id.signtv);

		emailview = (RelativeLayout) findViewById(R.id.emailview);
		emailview.setOnClickListener(this);
		emailtv = (TextView) findViewById(R.id.emailtv);

		postcodesview = (RelativeLayout) findViewById(R.id.postcodesview);
		postcodesview.setOnClickListener(this);
		postcodetv = (TextView) findViewById(R.id.postcodetv);

		heightview = (RelativeLayout) findViewById(R.id.heightview);
		heightview.setOnClickListener(this);
		heighttv = (TextView) findViewById(R.id.heighttv);

		weightview = (RelativeLayout) findViewById(R.id.weightview);
		weightview.setOnClickListener(this);
		weighttv = (TextView) findViewById(R.id.weighttv);

		// An empty stored avatar path shows the bundled default head. Otherwise the relative path
		// is appended to the server address and loaded as RGB_565, with the default head as both
		// the loading and the failure placeholder.
		String headurl = sp.getInfoMessage().get("userheadurl").toString();
		if (Util.isEmpty(headurl)) {
			headimg.setImageResource(R.drawable.head);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.head);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(headimg, HttpManager.m_serverAddress + headurl);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.imgview) {
			// Item 0 opens the camera and item 1 the gallery. Both results feed the crop and
			// upload chain in onActivityResult.
			String[] dialogarr = { "拍照", "相册" };
			AlertDialog dialog = new AlertDialog.Builder(activityInstance)
					.setItems(dialogarr, new DialogInterface.OnClickListener() {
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
			// requestWindowFeature has to run before show(), because once the dialog window is
			// laid out it can no longer drop its title.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.nicknameview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "nickname");
			intent.putExtra("keyname", "昵称");
			intent.putExtra("value", nicknametv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 10);
			startActivity(intent);
		} else if (v.getId() == R.id.nameview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "uname");
			intent.putExtra("keyname", "姓名");
			intent.putExtra("value", nametv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 15);
			startActivity(intent);
		} else if (v.getId() == R.id.genderview) {
			String[] dialogarr = { "男", "女" };
			AlertDialog dialog = new AlertDialog.Builder(activityInstance)
					.setItems(dialogarr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// The displayed gender label is not changed here. initResult sets
								// it only after the server accepts the change.
								gender_value = 1;
								ModifyInfo("gender", gender_value+"");
							} else if (which == 1) {
								gender_value = 0;
								ModifyInfo("gender", gender_value+"");
							}

						}
					}).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.birthview) {
			// The picker opens on today's date. The chosen date is sent straight to the server
			// with no range check.
			c = Calendar.getInstance();
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based. Picking 5 March 1990 gives 1990, 2, 5:
							// month 2+1=3 is padded to "03", day 5 to "05", so date becomes
							// "1990-03-05".
							c.setTime(new Date());
							c.set(year, monthOfYear, dayOfMonth);
							String monthOfYearstr = (monthOfYear+1)+"";
							String dayOfMonthstr = dayOfMonth+"";
							if(monthOfYear+1<10){
								monthOfYearstr = "0"+monthOfYearstr;
							}
							if(dayOfMonth<10){
								dayOfMonthstr = "0"+dayOfMonthstr;
							}
							date = year + "-" + monthOfYearstr + "-"+dayOfMonthstr;
							ModifyInfo("birthday", date);
						}
					}, year, month, day);
			datePickerDialog.show();
		} else if (v.getId() == R.id.idcartview) {
			Intent intent = new Intent(activityInstance,
					ModifyIDCardActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.addressview) {
			Intent intent = new Intent(activityInstance,
					ModifyChooseLocationActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.addr_infoview) {
			Intent intent = new Intent(activityInstance,
					ModifyAddrInfoActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ennameview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "englishname");
			intent.putExtra("keyname", "英文名");
			intent.putExtra("value", ennametv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 30);
			startActivity(intent);
		} else if (v.getId() == R.id.nationalityview) {
			Intent intent = new Intent(activityInstance,
					NationalityActivity.class);
			// Passes the current nationality with type 0 to NationalityActivity. Its choice is
			// read back from SP in onResume.
			intent.putExtra("nation", nation);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v.getId() == R.id.bloodtypeview) {
			// final so the click callback can read it. The chosen label itself, such as "AB型", is
			// sent as the bloodtype value.
			final String[] dialogarr = { "O型", "A型", "B型", "AB型" };
			AlertDialog dialog = new AlertDialog.Builder(activityInstance)
					.setItems(dialogarr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ModifyInfo("bloodtype", dialogarr[which]);
						}
					}).create();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} else if (v.getId() == R.id.jnameview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "contactperson");
			intent.putExtra("keyname", "紧急联系人姓名");
			intent.putExtra("value", jnametv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 15);
			startActivity(intent);
		} else if (v.getId() == R.id.jtelview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "contactpersontel");
			intent.putExtra("keyname", "紧急联系人电话");
			intent.putExtra("value", jteltv.getText().toString());
			intent.putExtra("inputtype", "number");
			intent.putExtra("inputlength", 11);
			startActivity(intent);
		} else if (v.getId() == R.id.xqview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "interest");
			intent.putExtra("keyname", "兴趣");
			intent.putExtra("value", xqtv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 50);
			startActivity(intent);
		} else if (v.getId() == R.id.signview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "sign");
			intent.putExtra("keyname", "签名");
			intent.putExtra("value", signtv.getText().toString());
			intent.putExtra("inputtype", "text");
			intent.putExtra("inputlength", 50);
			startActivity(intent);
		} else if (v.getId() == R.id.emailview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "email");
			intent.putExtra("keyname", "邮箱");
			intent.putExtra("value", emailtv.getText().toString());
			intent.putExtra("inputtype", "email");
			intent.putExtra("inputlength", 50);
			startActivity(intent);
		} else if (v.getId() == R.id.postcodesview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "postcode");
			intent.putExtra("keyname", "邮编");
			intent.putExtra("value", postcodetv.getText().toString());
			intent.putExtra("inputtype", "number");
			intent.putExtra("inputlength", 6);
			startActivity(intent);
		} else if (v.getId() == R.id.heightview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "height");
			intent.putExtra("keyname", "身高");
			intent.putExtra("value", heighttv.getText().toString());
			intent.putExtra("inputtype", "number");
			intent.putExtra("inputlength", 3);
			startActivity(intent);
		} else if (v.getId() == R.id.weightview) {
			Intent intent = new Intent(activityInstance,
					ModifyNameActivity.class);
			intent.putExtra("key", "weight");
			intent.putExtra("keyname", "体重");
			intent.putExtra("value", weighttv.getText().toString());
			intent.putExtra("inputtype", "number");
			intent.putExtra("inputlength", 3);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String nickname = sp.getInfoMessage().get("nickname").toString();
		String tel = sp.getInfoMessage().get("tel").toString();
		String gender = sp.getInfoMessage().get("gender").toString();
		String idcard = sp.getInfoMessage().get("idcard").toString();
		String detail_addr = sp.getInfoMessage().get("detail_addr").toString();
		String birthday = sp.getInfoMessage().get("birthday").toString();
		String province = sp.getInfoMessage().get("province").toString();
		String city = sp.getInfoMessage().get("city").toString();
		String county = sp.getInfoMessage().get("county").toString();
		String location = "";
		String uname = sp.getInfoMessage().get("uname").toString();
		String englishname = sp.getInfoMessage().get("englishname").toString();
		String countries = sp.getInfoMessage().get("countries").toString();
		String bloodtype = sp.getInfoMessage().get("bloodtype").toString();
		String height = sp.getInfoMessage().get("height").toString();
		String weight = sp.getInfoMessage().get("weight").toString();
		String email = sp.getInfoMessage().get("email").toString();
		String postcode = sp.getInfoMessage().get("postcode").toString();
		String contactperson = sp.getInfoMessage().get("contactperson")
				.toString();
		String contactpersontel = sp.getInfoMessage().get("contactpersontel")
				.toString();
		String interest = sp.getInfoMessage().get("interest").toString();
		String sign = sp.getInfoMessage().get("sign").toString();
		nation = countries;

		if (!Util.isEmpty(nickname)) {
			nicknametv.setText(nickname);
		}
		gendertv.setText(gender);
		if (!Util.isEmpty(idcard)) {
			idcardtv.setText(idcard);
		}
		if (!Util.isEmpty(detail_addr)) {
			addr_infotv.setText(detail_addr);
		}
		// Province, city and county are joined with no separator. With province "A", city empty
		// and county "C", the label shows "AC". If all three are empty the label is cleared.
		if (!Util.isEmpty(province)) {
			location = province;
		}
		if (!Util.isEmpty(city)) {
			location += city;
		}
		if (!Util.isEmpty(county)) {
			location += county;
		}
		addresstv.setText(location);
		if (!Util.isEmpty(birthday)) {
			birthtv.setText(birthday);
		}
		if (!Util.isEmpty(uname)) {
			nametv.setText(uname);
		}
		if (!Util.isEmpty(englishname)) {
			ennametv.setText(englishname);
		}
		if (!Util.isEmpty(tel)) {
			teltv.setText(tel);
		}
		if (!Util.isEmpty(countries)) {
			nationalitytv.setText(countries);
		}

		if (!Util.isEmpty(bloodtype)) {
			bloodtypetv.setText(bloodtype);
		}
		if (!Util.isEmpty(contactperson)) {
			jnametv.setText(contactperson);
		}
		if (!Util.isEmpty(contactpersontel)) {
			jteltv.setText(contactpersontel);
		}
		if (!Util.isEmpty(interest)) {
			xqtv.setText(interest);
		}
		if (!Util.isEmpty(sign)) {
			signtv.setText(sign);
		}
		if (!Util.isEmpty(email)) {
			emailtv.setText(email);
		}
		if (!Util.isEmpty(height)) {
			heighttv.setText(height);
		}
		if (!Util.isEmpty(weight)) {
			weighttv.setText(weight);
		}
		if (!Util.isEmpty(postcode)) {
			postcodetv.setText(postcode);
		}
	}

	/**
	 * Needs mounted external storage. The capture file is named by the current time in
	 * milliseconds under the app path, and its file Uri goes in EXTRA_OUTPUT so the camera writes
	 * the full image there instead of returning a thumbnail.
	 */
	private void selectPicFromCamera(int request) {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}
		cameraFile = new File(PathConstants.getApppath(), System
				.currentTimeMillis() + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile)), request);
	}

	private void selectPicFromLocal(int request) {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_HEADPIC_CAMERA) {
				if (cameraFile != null && cameraFile.exists()) {
					String mPhotoPath = cameraFile.getAbsolutePath();
					// The first decode reads only the dimensions. The second decodes at one
					// quarter width and height (inSampleSize 4), so a 4000x3000 photo decodes to
					// about 1000x750. Only the path is passed on to the crop screen.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(mPhotoPath, opts);
					opts.inSampleSize = 4;
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils
							.readPictureDegree(mPhotoPath, bitmap);
					Intent localPic = new Intent();
					localPic.setClass(activityInstance,
							ClipPictureActivity.class);
					localPic.putExtra("picturePath", mPhotoPath);
					startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
				}
			} else if (requestCode == REQUEST_HEADPIC_LOCAL) {
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = activityInstance.getContentResolver()
							.query(selectedImage, filePathColumn, null, null,
									null);
					String picturePath;
					if (cursor != null) {
						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						// picturePath stays null when the cursor has no rows or lacks the DATA
						// column. That aborts with a toast instead of decoding a null path.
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
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, opts);
					// Gallery images decode at half width and height, compared with one quarter
					// for camera shots.
					opts.inSampleSize = 2;
					opts.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(picturePath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils
							.readPictureDegree(picturePath, bitmap);
					Intent localPic = new Intent();
					localPic.setClass(activityInstance,
							ClipPictureActivity.class);
					localPic.putExtra("picturePath", picturePath);
					startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
				}
			} else if (requestCode == REQUEST_CLIP_LOCAL) {
				if (data != null) {
					// Reads "clippath" from the crop screen's extras. The upload is skipped when
					// the path is empty or the network is down.
					String clippath = data.getExtras().getString("clippath");
					Bitmap map = BitmapFactory.decodeFile(clippath);
					if (HttpManager.isNetworkAvailable(activityInstance)) {
						if (!TextUtils.isEmpty(clippath))
							uploadpic(clippath, map);
					} else {
						CommonUtils.ShowToast(activityInstance,"您的网络没连接好，请检查后重试！");
					}
				}
			}
		}
	}

	private void ModifyInfo(String key, String value) {
		// Checks the network first so nothing is shown or queued offline. Only the gender,
		// birthday and bloodtype handlers call this method.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			return;
		} else {
			// Login credentials from SP (id, oxhidetkn, accesstoken) go into the edit URL together
			// with the field key and its value.
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
					.toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			// The value is URL-encoded as UTF-8 for the query string, so "1990-03-05" passes
			// through as is and non-ASCII text such as the blood type label becomes percent
			// escapes. ModifyRequest gets the raw value, so SP stores the readable form.
			String encodevalue = value;
			try {
				encodevalue = URLEncoder.encode(encodevalue, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ModifyRequest modifySexRequest = new ModifyRequest(key,value);
			String url = HttpManager.urlappEditUserinfo(uid, oxhidetkn,
					accesstoken, key, encodevalue);
			modifySexRequest.execute(url);
		}
	}

	/**
	 * Runs one profile-field edit. onPreExecute and onPostExecute run on the UI thread and manage
	 * the shared progress dialog, and doInBackground performs the blocking POST. It keeps the key
	 * and raw value so the success path can write them to SP.
	 */
	private class ModifyRequest extends AsyncTask<Object, Void, String> {
		private String url;
		private String key;
		private String value;

		public ModifyRequest(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// The request carries everything in the URL, so the POST is sent with null body
			// parameters.
			return HttpManager.doPost(url, null);
		}

		/**
		 * A null result or the literal "ERROR" counts as a server failure. errorcode 1 either
		 * opens the login-timeout dialog or toasts the error, without calling initResult.
		 * Otherwise status 1 means success and any other status means a rejection with the
		 * server's msg. A JSONException is only logged, and the dialog is still dismissed
		 * afterwards.
		 */
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initResult("", "", key, value);
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "", key, value);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int errorcode = jo.optInt("errorcode");
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						int status = jo.optInt("status");
						if (status == 1) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when "data" is absent, so a success reply without
							// data ends in the catch with no toast and no SP update.
							String data = jo.getString("data");
							initResult(msg, data, key, value);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "", key, value);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Acts on PF as set by the caller. For gender, the label text rather than the numeric code is
	 * stored in SP and shown. Any other key stores the raw value and refreshes the rows that are
	 * edited in place.
	 */
	private void initResult(String returnMessage, String returnData, String key,String value) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			if (key.equals("gender")) {
				String genderstr = "";
				if (gender_value == 0) {
					genderstr = "女";
				} else if (gender_value == 1) {
					genderstr = "男";
				}
				gendertv.setText(genderstr);
				sp.updateInfoMessage("gender", genderstr);
			} else {
				sp.updateInfoMessage(key, value);
				setDataView();
			}
		}
	}

	/**
	 * Refreshes only birthday, nationality and blood type from SP, the rows whose values can
	 * change while this screen stays in front.
	 */
	private void setDataView() {
		String birthday = sp.getInfoMessage().get("birthday").toString();
		String countries = sp.getInfoMessage().get("countries").toString();
		String bloodtype = sp.getInfoMessage().get("bloodtype").toString();
		if (!Util.isEmpty(birthday)) {
			birthtv.setText(birthday);
		}
		if (!Util.isEmpty(countries)) {
			nationalitytv.setText(countries);
		}
		if (!Util.isEmpty(bloodtype)) {
			bloodtypetv.setText(bloodtype);
		}
	}

	// 上传带头像
	private void uploadpic(String picPath, Bitmap rotaingbitmap) {
		// Sends the clipped avatar file as a multipart POST with xUtils HttpUtils, showing a
		// horizontal progress dialog while it uploads. Credentials go in the URL as for field
		// edits. The callbacks run on the UI thread.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			return;
		} else {
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
					.toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			String url = HttpManager.urluploadfiles(uid, oxhidetkn, accesstoken);
			final ProgressDialog pro = new ProgressDialog(this);
			RequestParams params = new RequestParams();
			// The server receives the image file under the form field name "userHead".
			params.addBodyParameter("userHead", new File(picPath));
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
								// Progress is the percentage of bytes sent. For example, 300 of
								// 1200 bytes gives 25.
								pro.setProgress((int) (((double) current / (double) total) * 100));
							}
						}

						// The upload reply uses a different format from the field-edit reply:
						// success is state 0, not status 1, and the text is under "message", not
						// "msg". The errorcode 1 handling is the same.
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								int errorcode = jo.optInt("errorcode");
								if (errorcode == 1) {
									String error = jo.optString("error");
									if (HttpManager.err_Login.equals(error)) {
										CommonUtils.showLoginTimeOutDialog(activityInstance);
									} else {
										CommonUtils.ShowToast(activityInstance, error);
									}
								} else {
									int state = jo.optInt("state");
									if (state == 0) {
										PF = OK;
										String msg = jo.optString("message");
										// The "data" value is itself a JSON string that
										// initUploadResult parses for filepath. A missing "data"
										// key falls into the catch and shows the parse-error
										// toast.
										String data = jo.getString("data");
										initUploadResult(msg,data);
									} else {
										PF = Fail;
										String message = jo.optString("message");
										initUploadResult(message,"");
									}
								}
							} catch (JSONException e) {
								CommonUtils.ShowToast(activityInstance, "解析异常");
								e.printStackTrace();
							}
							// Dismissed after any outcome of parsing, including the exception
							// path, because the catch does not return.
							pro.dismiss();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Network or HTTP failures only log and toast. SP and the avatar keep
							// their previous values.
							System.out.println(msg + "失败");
							CommonUtils.ShowToast(activityInstance, "上传失败");
							pro.dismiss();
						}
					});
		}
	}

	/**
	 * On OK, parses filepath from the returned data and saves it as userheadurl, so initView shows
	 * the new image next time. An empty path falls back to the default head.
	 */
	private void initUploadResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String filepath = jo.optString("filepath");
				sp.updateInfoMessage("userheadurl", filepath);
				if (Util.isEmpty(filepath)) {
					headimg.setImageResource(R.drawable.head);
				} else {
					// The server may return the same path for the new file. Clearing the cached
					// bitmap for that URL makes display fetch the new image.
					bitmapUtils.clearCache(HttpManager.m_serverAddress
							+ filepath);
					bitmapUtils.configDefaultLoadingImage(R.drawable.head);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(headimg,
							HttpManager.m_serverAddress + filepath);
				}
				CommonUtils.ShowToast(activityInstance, "头像更新成功");
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}
}
