/*
 * Lets the user pick a cover image for a new team, upload it, and then create the team with a name
 * and description. A camera shot or a gallery pick is first sent to ClipPictureActivity. The
 * clipped file is uploaded under a freshly generated teamid, and a successful upload sets
 * isupload. The commit button is refused until isupload is set. It then posts the URL-encoded
 * name, description and that same teamid, and on success opens TourSignUpActivity. Both network
 * paths set the shared PF code before calling a result method that branches on it.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private ImageView add_fm;
	private TextView eidt_teamnum;
	private EditText eidt_teamname;
	private EditText eidt_content;
	private Button commit_btn;
	
	private File cameraFile;
	private BitmapUtils bitmapUtils;
	private SP sp;

	/**
	 * Set true only in the OK branch of initUploadResult; onClick refuses to create a team while
	 * it is false.
	 */
	private boolean isupload = false;
	private String teamname = "";
	private String teamsummary = "";
	/**
	 * Replaced by a new UUID at the start of every upload, then reused as the team id in
	 * CreateTeam and passed on as traminfoid in initResult.
	 */
	private String teamid = "";
	/**
	 * Defaults to 0 when the launching intent has no such extra; it is only displayed, never
	 * checked.
	 */
	private int teampersonnum;
	private String modeid;
	private String projecttype;
	private String matchchargeid;
	private String title;
	
	private static final int REQUEST_HEADPIC_CAMERA = 1005;	//拍照
	private static final int REQUEST_HEADPIC_LOCAL = 1006;	//本地相册选取
	private static final int REQUEST_CLIP_LOCAL = 1007;	//裁剪

	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * Shared result code written by both response handlers just before initUploadResult or
	 * initResult reads it; the initial 1000 matches none of OK, FailServer or Fail, so those
	 * methods do nothing for it.
	 */
	private int PF = 1000;
	private Dialog dialog;

	
	/**
	 * Assigned in onCreate and used as the Context for dialogs, toasts and intents throughout.
	 */
	public CreateTeamActivity activityInstance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createteam);
		activityInstance = this;
		teampersonnum = getIntent().getIntExtra("teampersonnum", 0);
		bitmapUtils = new BitmapUtils(activityInstance);
		// Progress dialog shown by CreateTeamRequest while the create request runs.
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		matchchargeid = getIntent().getStringExtra("matchchargeid");
		projecttype = getIntent().getStringExtra("projecttype");
		title = getIntent().getStringExtra("title");

		initView();
	}
	
	private void initView(){
		titlebar_btn_back = (RelativeLayout)this.findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("创建团队");
		
		add_fm = (ImageView)this.findViewById(R.id.add_fm);
		add_fm.setOnClickListener(this);
		eidt_teamnum = (TextView)this.findViewById(R.id.eidt_teamnum);
		eidt_teamnum.setText("限制人数: "+teampersonnum+"人");
		
		commit_btn = (Button)this.findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);
		eidt_teamname = (EditText)this.findViewById(R.id.eidt_teamname);
		eidt_content = (EditText)this.findViewById(R.id.eidt_content);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.titlebar_btn_back){
			this.finish();
		}else if(v.getId() == R.id.add_fm){
			// The index passed to the item listener follows this array: 0 opens the camera, 1
			// opens the album.
			String[] dialogarr = {"拍照","相册"};
	        AlertDialog alertDialog = new AlertDialog.Builder(activityInstance)
	        		.setItems(dialogarr, new DialogInterface.OnClickListener(){
	        			@Override
	        			public void onClick(DialogInterface dialog, int which) {
	        				if(which == 0){
	        					selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
	        				}else if(which == 1){
	        					selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
	        				}
	        			}
		        	}).create();
	        alertDialog.getWindow().setGravity(Gravity.CENTER);  
	        alertDialog.setCanceledOnTouchOutside(true);  
	        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        alertDialog.show();
		}else if(v.getId() == R.id.commit_btn){
			teamname = eidt_teamname.getText().toString();
			teamsummary = eidt_content.getText().toString();
			// Checks run in this order (cover, name, description), and only the first failure is
			// reported; CreateTeam runs only when all three pass.
			if (!isupload){
				CommonUtils.ShowToast(activityInstance, "请设置封面!");
			} else if (Util.isEmpty(teamname)) {
				CommonUtils.ShowToast(activityInstance, "请填写团队名称!");
			} else if (Util.isEmpty(teamsummary)) {
				CommonUtils.ShowToast(activityInstance, "请填写详细介绍!");
			} else {
				CreateTeam();
			}
		}
	}

	/**
	 * 选择拍照
	 * @param res
	 */
	private void selectPicFromCamera(int res){
		// Without mounted external storage there is nowhere for the camera to write, so the
		// capture is not started.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUtils.ShowToast(activityInstance, "SD卡不存在，不能拍照");
			return;
		}
		// Kept in a field because the camera writes to EXTRA_OUTPUT, and onActivityResult reads
		// the photo back from this path rather than from the returned intent.
		cameraFile = new File(PathConstants.getApppath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//调用外部存储相机需要传入一个保存路径。
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, res);
	}
	
	/**
	 * 选择本地路径
	 * @param res
	 */
	private void selectPicFromLocal(int res) {
		Intent intent;
		// Below API 19 a generic image chooser is used; from 19 on the pick goes straight to
		// MediaStore's external images. Both results arrive as a content or file Uri in data.
		if (Build.VERSION.SDK_INT < 19) { 
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, res);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the cover and isupload unchanged.
		if (resultCode == Activity.RESULT_OK) {
				if(requestCode == REQUEST_HEADPIC_CAMERA){
					// Continues only if the camera actually wrote the file.
					if (cameraFile != null && cameraFile.exists()) {
						//请求照相页面返回
						String mPhotoPath = cameraFile.getAbsolutePath();
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// 这个isjustdecodebounds很重要
						opts.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeFile(mPhotoPath, opts);
						// The bounds-only decode above returns no bitmap. This second decode keeps
						// every fourth pixel in each direction, e.g. a 4000x3000 photo decodes as
						// 1000x750.
						opts.inSampleSize = 4;
						// 这里一定要将其设置回false，因为之前我们将其设置成了true
						opts.inJustDecodeBounds = false;
						bmp = BitmapFactory.decodeFile(mPhotoPath, opts);
						com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(mPhotoPath,bmp);
						Intent localPic = new Intent();
						localPic.setClass(activityInstance, ClipPictureActivity.class);
						localPic.putExtra("picturePath", mPhotoPath);
						// The clip screen's result returns here as REQUEST_CLIP_LOCAL with the
						// clipped file path.
						startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
					}
				}else if(requestCode == REQUEST_HEADPIC_LOCAL){
					if (data != null) {
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// Resolves a content Uri to a file path through the MediaStore DATA
						// column.
						Cursor cursor = activityInstance.getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						String picturePath = "";
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							// A missing column or an empty cursor yields null, which is reported
							// as a missing picture.
							picturePath = cursor.moveToFirst() && columnIndex >= 0
									? cursor.getString(columnIndex) : null;
							cursor.close();
							if (picturePath == null) {
								CommonUtils.ShowToast(activityInstance, "找不到图片");
								return;
							}
						} else {
							picturePath = selectedImage.getPath();
							File imagefile = new File(selectedImage.getPath());
							if (!imagefile.exists()) {
								CommonUtils.ShowToast(activityInstance, "找不到图片");
								return ;
							}
						}
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// 这个isjustdecodebounds很重要
						opts.inJustDecodeBounds = true;
						Bitmap bmp = BitmapFactory.decodeFile(picturePath, opts);
						// A factor of 2 halves each side, e.g. 2000x1500 decodes as 1000x750;
						// gallery images are reduced less than camera shots.
						opts.inSampleSize = 2;
						// 这里一定要将其设置回false，因为之前我们将其设置成了true
						opts.inJustDecodeBounds = false;
						bmp = BitmapFactory.decodeFile(picturePath, opts);
						com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(picturePath,bmp);
						Intent localPic = new Intent();
						localPic.setClass(activityInstance, ClipPictureActivity.class);
						localPic.putExtra("picturePath",picturePath);
						startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
					}
				}else if(requestCode == REQUEST_CLIP_LOCAL){
					if (data != null) {
						// The path comes from the "clippath" extra set by ClipPictureActivity. An
						// empty path is skipped without a message.
						String clippath = data.getExtras().getString("clippath");
						Bitmap bmp = BitmapFactory.decodeFile(clippath);
						if (HttpManager.isNetworkAvailable(activityInstance)) {
							if (!TextUtils.isEmpty(clippath)) {
								uploadpic(clippath,bmp);
							}
						}else{
							CommonUtils.ShowToast(activityInstance, "您的网络没连接好，请检查后重试！");
						}
					}
				}
		}
	}
	
	private void uploadpic(String mPhotoPath,Bitmap bmp){
		if(!HttpManager.isNetworkAvailable(activityInstance)){
			CommonUtils.ShowToast(activityInstance, this.getString(R.string.net_error));
		}else{
			// A new id is drawn before the request is sent, so it is replaced even if this upload
			// later fails.
			teamid = CommonUtils.getUUID();
			String url = HttpManager.urluploadfiles_t("teaminfo_", teamid);
			final ProgressDialog pro = new ProgressDialog(this);
			RequestParams params = new RequestParams();
			// The clipped file is sent as the multipart field "traminfo".
			params.addBodyParameter("traminfo", new File(mPhotoPath));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					pro.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pro.setProgress(100);
					pro.setMessage("请稍后...");
					pro.show();
				}
				@Override
				public void onLoading(long total, long current,boolean isUploading) {
					if (isUploading) {
						// Percentage of bytes sent, e.g. 512 of 2048 gives 25.
						pro.setProgress((int) (((double) current / (double) total) * 100));
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jo;
					try {
						jo = new JSONObject(responseInfo.result);
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 is a server-side error: a login error opens the
						// login-timeout dialog, any other error is shown as is, and PF is left
						// unchanged.
						if (errorcode == 1) {
							String error = jo.optString("error");
							if(HttpManager.err_Login.equals(error)){
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else{
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							int state = jo.optInt("state");
							// The upload endpoint signals success with state 0, whereas the create
							// endpoint uses status 1.
							if (state == 0) {
								PF = OK;
								String msg = jo.optString("message");
								// getString throws JSONException if "data" is absent; the catch
								// below shows a parse-error toast.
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
					// Reached after every branch, including a parse error, so the progress dialog
					// always closes on success callbacks.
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
	 * Handles upload results. Fail shows the server message; OK reads "filepath" from the data
	 * JSON and shows the cover.
	 */
	private void initUploadResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
			return;
		} else if (PF == OK) {
			JSONObject jo = null;
			try {
				jo = new JSONObject(returnData);
				String filepath = jo.optString("filepath");
				// An empty filepath still counts as a successful upload; only the default cover
				// image is shown.
				if(Util.isEmpty(filepath)){
					//成功返回新设置默认图
					add_fm.setImageResource(R.drawable.add_fm);
				}else{
					//重置缓存
					bitmapUtils.clearCache(HttpManager.m_serverAddress+filepath);
					//成功返回更新网络默认图
					bitmapUtils.configDefaultLoadingImage(R.drawable.add_fm);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.add_fm);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					//显示
					bitmapUtils.display(add_fm, HttpManager.m_serverAddress+filepath);
				}
				// Set in both OK sub-branches, which unlocks the commit button.
				isupload = true;
				CommonUtils.ShowToast(activityInstance, "封面上传成功");
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}
	
	//创建团队
	private void CreateTeam(){
		if(!HttpManager.isNetworkAvailable(activityInstance)){
			CommonUtils.ShowToast(activityInstance, this.getString(R.string.net_error));
		}else{
			// Login data is read from SP; toString on a missing key would throw before any request
			// is made.
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn =sp.getLoginMessage().get("oxhidetkn").toString();
			sp.getLoginMessage().get("accesstoken").toString();
			String teamname = eidt_teamname.getText().toString();
			try {
				// The text is placed into the request URL, so it is percent-encoded, e.g. a space
				// becomes "+".
				teamname = URLEncoder.encode(teamname, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String teamdescription = eidt_content.getText().toString();
			try {
				teamdescription = URLEncoder.encode(teamdescription, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			CreateTeamRequest createTeamRequest = new CreateTeamRequest();
			// All values, including the teamid from the last upload, travel in the URL; doPost is
			// called with no body.
			String url = HttpManager.urlmatchAppCreatTeamSave(uid, oxhidetkn,teamname,teamdescription, teamid,modeid,matchchargeid);
			createTeamRequest.execute(new Object[] { url });
		}
	}
	
	/**
	 * Handles create results. On OK it opens TourSignUpActivity in sign-up type 1 with the match
	 * ids and the new team id, then closes both the team chooser and this screen.
	 */
	private void initResult(String returnMessage,String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			CommonUtils.ShowToast(activityInstance, "团队创建成功");
			Intent intent = new Intent(activityInstance, TourSignUpActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("title", title);
			intent.putExtra("matchchargeid", matchchargeid);
			intent.putExtra("projecttype", projecttype);
			intent.putExtra("traminfoid",teamid);
			intent.putExtra("toursignuptype", 1);
			startActivity(intent);
			try {
				// Any exception here, such as a null static instance when that screen is gone, is
				// caught so this activity still finishes.
				ChooseTourTeamActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.finish();
		}
	}
	
	/**
	 * Shows the dialog on the UI thread, runs the POST in the background, then parses the reply
	 * back on the UI thread.
	 */
	private class CreateTeamRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}
		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String reString = HttpManager.doPost(url, null);
			return reString;
		}
		@Override
		protected void onPostExecute(String result) {
			// No response and a literal "ERROR" reply are both treated as a server timeout.
			if (result == null) {
				PF = FailServer;
				initResult("","");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("","");
			} else {
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject(result);
					int errorcode = jsonobject.optInt("errorcode");
					if (errorcode == 1) {
						String error = jsonobject.optString("error");
						if(HttpManager.err_Login.equals(error)){
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						} else{
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						// Success is status 1 here, and the message is read from "msg".
						int status = jsonobject.optInt("status");
						if (status == 1) {
							PF = OK;
							String msg = jsonobject.optString("msg");
							String data =jsonobject.getString("data");
							initResult(msg,data);
						} else {
							PF = Fail;
							String message = jsonobject.optString("msg");
							initResult(message,"");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs after every branch, so the progress dialog is always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
}
