/*
 * Screen for entering one run record by hand and sending it to the server: a project (unless one
 * came in the intent), a date, a distance, a time used and a photo. Choosing a photo uploads it at
 * once with xUtils HttpUtils, and the itemid made for that upload is sent later with the record. A
 * successful upload also returns a filepath that shows a preview and sets isuploadpic. The confirm
 * button checks every field and then calls uploadRunnum, which posts on a worker thread and
 * reports back to handler by message code. On success, showADDialog shows a thank-you dialog with
 * an optional ad. The picture upload must succeed before the record can be sent.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传跑量
 * 
 */
public class UploadRunTrackActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set in onCreate and used as the Context for every toast, dialog and callback in this class.
	 */
	public static UploadRunTrackActivity activityInstance = null;
	
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_back;
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;

	private TextView chooseprotv;
	private EditText distance_tv;// 距离
	private TextView run_date;// 跑步日期
	private EditText useuptimetv;

	private Calendar c;
	// 点击拍照上传的图片布局
	private RelativeLayout add_img;
	// 上传的图片显示view
	private ImageView img;

	/**
	 * Comes from the intent or from the ChooseProActivity result; while it is empty the project
	 * chooser is shown and confirm is refused.
	 */
	private String modeid;//项目id
	/**
	 * Holds "" until a date inside the allowed range is picked; afterwards it is always
	 * yyyy-MM-dd.
	 */
	private String date = "";// 日期
	/**
	 * Both come from the intent; only the part before the first space is parsed as yyyy-MM-dd to
	 * bound the date picker.
	 */
	private String starttime;
	private String endtime;
	/**
	 * Kept exactly as typed and put into the record URL unchanged.
	 */
	private String distance;// 距离
	private String useuptime;//用时
	private BitmapUtils bitmapUtils;
	// 照相获取图片
	private static final int REQUEST_HEADPIC_CAMERA = 1005;
	/**
	 * onActivityResult tells results apart by these request codes: 1005 camera, 1006 album, 1007
	 * project list.
	 */
	private static final int REQUEST_HEADPIC_LOCAL = 1006;

	/**
	 * 上传成功
	 */
	private static final int OK = 1001;
	/**
	 * 服务器响应超时
	 */
	private static final int FailServer = 1002;
	/**
	 * 上传失败
	 */
	private static final int Fail = 1003;

	/**
	 * The camera writes to this file, and onActivityResult reads the photo back from it.
	 */
	private File cameraFile;// 照相机拍照得到的文件

	/**
	 * Progress dialog shown only while uploadRunnum runs.
	 */
	private Dialog dialog;
	private SP sp;
	/**
	 * 其他错误
	 */
	private final int Fail_OTHER = 1004;

	/*
	 * 请求码
	 * */
	private int REQUEST_CHOOSE_PRO = 1007;

	/**
	 * Binds the views and sets their listeners. It reads modeid to decide whether the project row
	 * is shown, so it must run after onCreate has read the intent extras.
	 */
	private void initView() {
		
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("上传跑量");
		
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setVisibility(View.VISIBLE);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("确定");
		
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));

		chooseprotv = (TextView) findViewById(R.id.chooseprotv);
		chooseprotv.setOnClickListener(this);

		run_date = (TextView) findViewById(R.id.run_date);
		run_date.setOnClickListener(this);
		add_img = (RelativeLayout) findViewById(R.id.add_img);
		add_img.setOnClickListener(this);
		distance_tv = (EditText) findViewById(R.id.distance_tv);

		useuptimetv = (EditText) findViewById(R.id.useuptime);
		
		img = (ImageView) findViewById(R.id.img);
		img.setOnClickListener(this);
		img.setVisibility(View.GONE);

		// 未传入项目时才显示项目选择
		choosepro = (LinearLayout) findViewById(R.id.choosepro);
		// The project row is shown only when the caller gave no project.
		if (Util.isEmpty(modeid)) {
			choosepro.setVisibility(View.VISIBLE);
		} else {
			choosepro.setVisibility(View.GONE);
		}

	}
	/*
	 * 项目选择View
	 * */
	private LinearLayout choosepro;

	/**
	 * Reads every intent extra before initView, because initView depends on modeid.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadruntrack);
		activityInstance = UploadRunTrackActivity.this;
		
		bitmapUtils = new BitmapUtils(activityInstance);
		
		sp = new SP(activityInstance);
		
		// When the extra is absent this is 0, which selects the activity-run endpoint in
		// uploadRunnum.
		runstype = getIntent().getIntExtra("runstype", 0);

		modeid = getIntent().getStringExtra("modeid");
		starttime = getIntent().getStringExtra("starttime");
		endtime = getIntent().getStringExtra("endtime");

		dialog = new Dialog(activityInstance, R.style.MyDialog);

		activityInstance = UploadRunTrackActivity.this;

		initView();

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.titlebar_btn_back) {// 返回
			finish();
		}else if (v.getId() == R.id.titlebar_btn_right) {// 确定
			
			// The fields are read only at confirm time, so later edits are still picked up.
			distance = distance_tv.getText().toString();
			useuptime = useuptimetv.getText().toString();

			// The checks run in this order: project, date, distance, distance range, time,
			// picture, pace; the first one that fails shows its toast and stops.
			if(Util.isEmpty(modeid)){
				CommonUtils.ShowToast(activityInstance, "请选择项目!");
			}else if (Util.isEmpty(date)) {
				CommonUtils.ShowToast(activityInstance, "请选择日期!");
			} else if (Util.isEmpty(distance)) {
				CommonUtils.ShowToast(activityInstance, "请输入跑量!");
			} else {
				
				double disd = 0;
				
				// Only values above 10 or exactly 0 stop here; for example "12" gives the 10 km
				// toast. For non-numeric text the exception is only logged, and disd stays 0.
				try {
					
					disd = Double.valueOf(distance);
					
					if(disd>10){
						CommonUtils.ShowToast(activityInstance, "手动上传跑量不得超过10公里!");
						return ;
					}else if(disd==0){
						CommonUtils.ShowToast(activityInstance, "距离需大于0公里!");
						return ;
					}
					
				} catch (NumberFormatException e) {
					
					e.printStackTrace();
				}
				
				if(Util.isEmpty(useuptime)){
					
					CommonUtils.ShowToast(activityInstance, "请输入用时!");
					
				}else if(Util.isEmpty(picPath) || !isuploadpic){
					
					CommonUtils.ShowToast(activityInstance, "请添加图片!");
					
				}else{
					
					// Pace check on time per distance unit: 20 and 5.0 give 4.0 and pass, while 15
					// and 5.0 give 3.0 and are rejected.
					int useuptimeint = Integer.valueOf(useuptime);
					
					if(useuptimeint/disd < 4){
						
						CommonUtils.ShowToast(activityInstance, "请上传正确的跑步记录!");
						
					}else{
						uploadRunnum(runstype);
					}
				}
			}

		}else if (v.getId() == R.id.run_date) {// 跑步日期

			// 获取Calendar对象，用于存储年、月、日。
			c = Calendar.getInstance();
			// The picker opens on today's date.
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			// 创建一个日期对话框
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Only when both bounds are missing does this toast appear. If just one is
					// missing, the split below throws, and the catch shows the parse error toast.
					if(Util.isEmpty(starttime) && Util.isEmpty(endtime)){
						
						Toast.makeText(activityInstance, "未获取到时间!", Toast.LENGTH_SHORT).show();
						
					}else{
						SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
						try {
							// Only dates are compared, so times of day are ignored. Since
							// before/after are strict, the start and end days themselves are
							// allowed.
							Date starttimed = dateFormat.parse(starttime.split(" ")[0]);
							Date endtimed = dateFormat.parse(endtime.split(" ")[0]);
							
							int runyear = year;
							// DatePicker months start at 0, so 1 is added for the text, while
							// c.set takes the zero-based value.
							int runmonth = monthOfYear+1;
							int runday = dayOfMonth;
							
							c.setTime(new Date());
							c.set(runyear, monthOfYear, dayOfMonth);

							
							String monthOfYearstr = runmonth+"";
							String dayOfMonthstr = runday+"";
							
							// Zero padding keeps the format fixed: year Y, month index 2 and day 5
							// give "Y-03-05".
							if(runmonth < 10){
								monthOfYearstr = "0"+monthOfYearstr;
							}
							
							if(runday < 10){
								dayOfMonthstr = "0"+dayOfMonthstr;
							}
							
							// date is assigned before the range check, so a rejected pick has to
							// be undone below.
							date = year + "-"+ monthOfYearstr + "-" + dayOfMonthstr;
							
							Date choosetimel = dateFormat.parse(date);

							if(choosetimel.before(starttimed)||choosetimel.after(endtimed)){

								Toast.makeText(activityInstance, "请选择"+starttime.split(" ")[0]+"到"+endtime.split(" ")[0]+"日期范围内!", Toast.LENGTH_SHORT).show();
								// Restores the last accepted date, or "" if none has been accepted
								// yet.
								date = run_date.getText().toString();// 保留已选的日期
							}else{
								
								run_date.setText(date);
								
							}
						}catch(Exception e){
							e.printStackTrace();
							Toast.makeText(activityInstance, "解析时间异常!", Toast.LENGTH_SHORT).show();
						}
					}
				

				}
			}, year, month, day).show();
		}else if (v.getId() == R.id.add_img) {// 添加图片

			// The item order matters: index 0 opens the camera and index 1 the album.
			String[] dialogarr = new String[] { "拍照", "相册" };

			AlertDialog dialog = new AlertDialog.Builder(activityInstance)
					.setItems(dialogarr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 点击事件发生后，通过which可以知道他点击了哪一项
							if (which == 0) {
								selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
							} else if (which == 1) {
								selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
							}
						}
					}).create();

			dialog.getWindow().setGravity(17);
			dialog.setCanceledOnTouchOutside(true);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

		} else if (v.getId() == R.id.img) {//上传的图片View

			// Uses the same chooser as add_img, so tapping the preview replaces the picture.
			String[] dialogarr = new String[] { "拍照", "相册" };

			AlertDialog dialog = new AlertDialog.Builder(activityInstance)
					.setItems(dialogarr, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 点击事件发生后，通过which可以知道他点击了哪一项
							if (which == 0) {
								selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
							} else if (which == 1) {
								selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
							}
						}
					}).create();

			dialog.getWindow().setGravity(17);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}else if(v.getId()== R.id.chooseprotv){
			//跳转至项目列表
			Intent intent = new Intent(activityInstance, ChooseProActivity.class);
			startActivityForResult(intent, REQUEST_CHOOSE_PRO);
		}
	}

	// 照相获取图片
	private void selectPicFromCamera(int request) {
		// The photo file goes under PathConstants.getApppath(), so external storage must be
		// mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}

		// A name based on the current time gives each shot its own file. The path is kept in the
		// field because the camera intent was given EXTRA_OUTPUT.
		cameraFile = new File(PathConstants.getApppath(), String.valueOf(System
				.currentTimeMillis()) + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				request);
	}

	// 选择图片
	private void selectPicFromLocal(int request) {

		Intent intent;
		// Below API 19 a generic image GET_CONTENT is used; from API 19 up, ACTION_PICK on the
		// MediaStore image table.
		if (Build.VERSION.SDK_INT < 19) { // 4.4以下版本
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, request);
	}

	// 上传的图片地址
	private String picPath;

	/**
	 * 拍照或相册获取图片回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled picker leaves the current
		// picture and project as they were.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_HEADPIC_CAMERA) {
				if (cameraFile != null && cameraFile.exists()) {
					String mPhotoPath = cameraFile.getAbsolutePath();
					// 处理拍照结果
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// 这个isjustdecodebounds很重要
					opts.inJustDecodeBounds = true;
					// The first decode only reads bounds. The second decodes at 1/4 size, or 1/2
					// for album pictures. The bitmap only goes to readPictureDegree; the file sent
					// is the original at mPhotoPath.
					BitmapFactory.decodeFile(mPhotoPath, opts);

					// isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
					opts.inSampleSize = 4;

					// 这次再真正地生成一个有像素的，经过缩放了的bitmap
					opts.inJustDecodeBounds = false;

					Bitmap bitmap1 = BitmapFactory.decodeFile(mPhotoPath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(mPhotoPath, bitmap1);
					picPath = mPhotoPath;
					// 上传图片
					uploadPic(mPhotoPath);
				}

			} else if (requestCode == REQUEST_HEADPIC_LOCAL) {
				// 获取本地图片结果处理
				if (data != null) {
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Asks the provider for the file path column. A null cursor falls back to the
					// URI's own path.
					Cursor cursor = activityInstance.getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);

					String picturePath;
					if (cursor != null) {// 选中图片在SD卡上
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						// Null when the cursor has no row or the column is missing; both cases end
						// in the not-found toast.
						picturePath = cursor.moveToFirst() && columnIndex >= 0
								? cursor.getString(columnIndex) : null;
						cursor.close();
						if (picturePath == null) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");
							return;
						}
					} else {// 选中图片是云端图片
						picturePath = selectedImage.getPath();
						File file = new File(selectedImage.getPath());
						if (!file.exists()) {
							CommonUtils.ShowToast(activityInstance, "找不到图片");

							return;
						}
					}
					// 处理相册图片
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// 这个isjustdecodebounds很重要
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, opts);

					// isSampleSize是表示对图片的缩放程度，比如值为2图片的宽度和高度都变为以前的1/2
					opts.inSampleSize = 2;

					// 这次再真正地生成一个有像素的，经过缩放了的bitmap
					opts.inJustDecodeBounds = false;

					Bitmap bitmap1 = BitmapFactory.decodeFile(picturePath, opts);
					com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(picturePath, bitmap1);
					// 上传图片
					picPath = picturePath;
					uploadPic(picPath);
				}
			}else if(requestCode == REQUEST_CHOOSE_PRO){
				//选择项目返回
				
				modeid = data.getStringExtra("modeid");
				proname = data.getStringExtra("proname");
				chooseprotv.setText(proname);
				
			}

		}
	}

	/**
	 * Outcome of the latest picture upload. The starting value 1000 matches none of the codes, so
	 * initUploadPicResult does nothing until a response sets it.
	 */
	private int PF = 1000;
	/**
	 * A new UUID for each picture upload. It goes in the upload URL and again in the record URL,
	 * which links the two.
	 */
	private String itemid;// 上传照片的标识id

	/**
	 * Clears isuploadpic first, so confirm stays blocked until this upload returns a filepath. The
	 * login tokens come from SP, and the file is sent as the multipart body field "userruns_".
	 */
	private void uploadPic(String picPath) {
		isuploadpic = false;
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			return;
		}

		String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
		String accesstoken = sp.getLoginMessage().get("accesstoken").toString();

		itemid = CommonUtils.getUUID();

		String url = HttpManager.urluploadfiles_userruns(itemid,oxhidetkn,accesstoken);

		final ProgressDialog pro = new ProgressDialog(this); // 用于显示上传进度
		RequestParams params = new RequestParams();
		params.addBodyParameter("userruns_", new File(picPath));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pro.setProgress(100); // 设置当前进度
						pro.setMessage("请稍后...");
						pro.show();

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							// Percent of bytes sent: 512 of 2048 gives 25.
							pro.setProgress((int) ((double) current / total * 100));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {

							JSONObject jo = new JSONObject(responseInfo.result);

							// errorcode 1 marks a request-level error, and err_Login opens the
							// login-timeout dialog. Otherwise state 0 means success and its data
							// is passed on.
							if (jo.optInt("errorcode") == 1) {
								String error = jo.optString("error");

								if (HttpManager.err_Login.equals(error)) {
									CommonUtils.showLoginTimeOutDialog(activityInstance);
								} else {
									CommonUtils.ShowToast(activityInstance,error);
								}
							} else {
								int state = jo.optInt("state");

								if (state == 0) {
									PF = OK;
									String msg = jo.optString("message");
									String data = jo.getString("data");

									
									initUploadPicResult(msg,data);
								} else {
									PF = Fail;

									String message = jo.optString("message");
									initUploadPicResult(message,"");
								}
							}
						} catch (JSONException e) {
							CommonUtils.ShowToast(activityInstance, "解析异常");
							e.printStackTrace();
						}
						// Also reached after a JSONException, because the catch falls through to
						// here.
						pro.dismiss(); // 结束掉进度条对话框
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						System.out.println(msg + "失败");
						CommonUtils.ShowToast(activityInstance, "上传失败");

						pro.dismiss();

					}

				});
	}

	private String proname = "";//项目名称
	/**
	 * Acts on PF, which onSuccess sets just before calling. On OK, data holds a filepath relative
	 * to m_serverAddress; an empty filepath keeps the add button and leaves isuploadpic false.
	 */
	private void initUploadPicResult(String returnMessage,String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");

		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			
			try {
				
				JSONObject jo = new JSONObject(returnData);
				
				String filepath = jo.optString("filepath");//上传图片的相对服务器地址
				
				if(Util.isEmpty(filepath)){//没上传成功
					
					add_img.setVisibility(View.VISIBLE);
					img.setVisibility(View.GONE);
				}else{
					add_img.setVisibility(View.GONE);
					img.setVisibility(View.VISIBLE);
					
					// The cache entry is cleared first, so a new upload to the same path is not
					// shown from a stale copy.
					bitmapUtils.clearCache(HttpManager.m_serverAddress+filepath);
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(img, HttpManager.m_serverAddress+filepath);
				}
				
				isuploadpic = !Util.isEmpty(filepath);
				CommonUtils.ShowToast(activityInstance, "跑量图片上传成功");
				
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
			
		}

	}
	
	private boolean isuploadpic = false;//是否上传了图片

	/**
	 * Created on the main thread as a field, so it runs uploadRunnum's results there. msg.what
	 * reuses the OK, Fail, FailServer and Fail_OTHER codes.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case OK:// 上传成功
			
				// data is a JSON object whose appAd is itself a JSON array string and needs a
				// second parse. Only element 0 is used; an empty array still shows the dialog,
				// without an ad.
				String returnData = msg.obj.toString();
			
				try {
					
					JSONObject jodata = new JSONObject(returnData);
					String appAd = jodata.optString("appAd");//广告数据(appAd为字符串，要再次解析)
					jodata.optInt("matchtype");//项目类型
					
					JSONArray ja = new JSONArray(appAd);
					
					if(ja.length()>=1){
						
						JSONObject jo = ja.optJSONObject(0);
						String adurl = jo.optString("adurl");//跳转地址
						String adpicurl = jo.optString("file_path");//广告图片的相对地址
						
						showADDialog(proname,adurl,adpicurl);
						
					}else{
						
						String adurl = "";
						String adpicurl = "";
						
						showADDialog(proname,adurl,adpicurl);
						
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				break;
			case FailServer:// 服务器返回超时
				CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
				break;

			case Fail:
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(activityInstance, returnMessage);
				break;
				
			// Errors sent with errorcode 1; err_Login opens the login-timeout dialog instead of a
			// toast.
			case Fail_OTHER:
				
				String error = msg.obj.toString();
				
				if(HttpManager.err_Login.equals(error)){
					
					CommonUtils.showLoginTimeOutDialog(activityInstance);
					
				}else{
					
					CommonUtils.ShowToast(activityInstance, error);
				}
				
				break;


			}
		};
	};

	
	
	/*
	 * 跑量类型，0时上传活动跑量，其他上传巡回跑量
	 * */
	private int runstype;
	
	/*
	 * 上传运动记录
	 * */
	private void uploadRunnum(final int runstype){
		
		// Sends the checked record using the date, distance, useuptime, modeid and itemid fields.
		// Every outcome is posted to handler, and the progress dialog closes at the end of the
		// thread.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			return;
		}

		CommonUtils.showProgressDialog(dialog);
	
		new Thread() {
			public void run() {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();

				String url = "";
				
				// runstype 0 goes to the activity-run URL and any other value to the tour-run URL;
				// both get isauto=0 added.
				if(runstype==0){
					
					url = HttpManager.urluploadActiveRuns(uid,oxhidetkn,accesstoken,modeid,date,distance,useuptime,itemid)+"&isauto="+0;
				}else{
					url = HttpManager.urluploadTourRuns(uid,oxhidetkn,accesstoken,modeid,date,distance,useuptime,itemid)+"&isauto="+0;
					
				}

				// A null result counts as a server timeout.
				String result = HttpManager.doPost(url, null);

				if (result == null) {
					Message msg = new Message();
					msg.what = FailServer;
					handler.sendMessage(msg);
				} else {

					try {
						JSONObject jo = new JSONObject(result);

						// errorcode 1 goes to Fail_OTHER. Otherwise success here is status 1,
						// unlike the picture upload, which checks state 0.
						if (jo.optInt("errorcode") == 1) {

							String error = jo.optString("error");

							Message msg = new Message();
							msg.what = Fail_OTHER;
							msg.obj = error;
							handler.sendMessage(msg);

						} else {

							int status = jo.optInt("status");

							if (status == 1) {
								jo.optString("msg");
								String data = jo.getString("data");
			

								Message msg = new Message();
								msg.what = OK;
								msg.obj = data;
								handler.sendMessage(msg);
								

							} else {
								String msgs = jo.optString("msg");

								Message msg = new Message();
								msg.what = Fail;
								msg.obj = msgs;
								handler.sendMessage(msg);
							}
						}

					} catch (JSONException e) {
						// Parse failures are reported as Fail with a fixed message.
						handler.obtainMessage(Fail, "解析异常").sendToTarget();
						e.printStackTrace();
					}
				}
				CommonUtils.exitProgressDialog(dialog);
			}
		}.start();
	}
	
	
	/**
	 * Dialog shown after a record is accepted. Close dismisses it and finishes the screen. The ad
	 * image opens ADActivity only when an ad URL exists. The continue button clears the form for
	 * another record.
	 */
	private void showADDialog(String proname,final String ADUrl,String adpicurl){
		
		final Dialog alertDialog = new Dialog(activityInstance,R.style.MyDialog);

		View view = View.inflate(activityInstance, R.layout.activity_addialog,null);
		alertDialog.setContentView(view);
		
		TextView pronametv = (TextView)view.findViewById(R.id.proname);
		pronametv.setText("感谢参加 "+proname);
		
		//关闭提示并结束界面
		ImageView close_icon = (ImageView)view.findViewById(R.id.close_icon);
		close_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				alertDialog.dismiss();
				
				finish();//结束此界面
			}
		});
		
		//广告图片
		ImageView adimg= (ImageView)view.findViewById(R.id.adimg);
		adimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!Util.isEmpty(ADUrl)){
					
					Intent intent = new Intent(activityInstance, ADActivity.class);
					intent.putExtra("adurl", ADUrl);
					startActivity(intent);
					
				}
				
			}
		})	;		
		
		//继续上传跑步记录按钮
		TextView gonupload = (TextView)view.findViewById(R.id.gonupload);
		gonupload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Project, runstype and itemid stay, so the next record goes to the same project.
				// Clearing picPath forces a new photo: confirm rejects an empty picPath even
				// though isuploadpic stays true.
				alertDialog.dismiss();
				//清空数据
				
				run_date.setText("");// 跑步日期
				date = "";
				distance_tv.setText("");// 距离
				useuptimetv.setText("");//用时
				add_img.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
				picPath = "";
				cameraFile = null;

			}
		});
		
		//加载背景图片
		if(!Util.isEmpty(adpicurl)){
			
			bitmapUtils.configDefaultLoadingImage(R.drawable.bmgg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.bmgg);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(adimg, HttpManager.m_serverAddress+adpicurl);
			
		}
		
		// Touching outside does not close the dialog. Back does, but without finishing the screen.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);

		alertDialog.show();
	}
}
