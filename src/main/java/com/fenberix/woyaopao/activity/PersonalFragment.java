/*
 * Runs the personal-center screen: when the view is built it reads the stored login flag and shows
 * either a login entry or the profile panel, making the shortcut rows clickable or not to match.
 * Clicks are routed by view id to other activities through intents. On resume it shows the stored
 * nickname and avatar and, when logged in, starts GetPersonalnumRequest. That task sets the shared
 * PF status before calling initNResult, which shows a toast or writes the counts. An avatar change
 * runs camera or gallery, then the clip screen, each step coming back through onActivityResult
 * under its own request code.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能:个人中心
 */
public class PersonalFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; every widget field below is looked up from it.
	 */
	private View view;
	private ImageView personalmore,personalmsg;
	private RelativeLayout myComment,myfollow,myrunnum,mytour,mysignupactive,mylaunchactive,tologinview,personalmsgview;
	private LinearLayout waittostarttour,waittostartactive,order_layout,artical_layout;
	private TextView activenum_tv,tournum_tv,ordernum_tv,tologin,personalname;
	/**
	 * Status of the latest counts request, written by onPostExecute just before it calls
	 * initNResult, which reads it. The start value 1000 matches none of OK, FailServer or Fail, so
	 * initNResult shows nothing until a response has set it.
	 */
	private int PF=1000;
	private SP sp;
	/**
	 * Compared only against PF, so the three values must stay distinct.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private Dialog dialog;
	private CircularImage myuserhead;
	/**
	 * The three request codes must differ so onActivityResult can tell a camera, gallery or clip
	 * result apart.
	 */
	private static final int REQUEST_HEADPIC_CAMERA = 1005; // 头像拍照
	private static final int REQUEST_HEADPIC_LOCAL = 1006; // 头像本地
	private static final int REQUEST_CLIP_LOCAL = 1007; // 裁剪返回
	/**
	 * Set in selectPicFromCamera before the camera starts and read again in onActivityResult,
	 * because the photo is written to this file and not returned in the result intent.
	 */
	private File cameraFile; // 拍照临时文件
	private BitmapUtils bitmapUtils;
	/**
	 * Creates the helpers once per fragment instance; onCreate runs before onCreateView and
	 * onResume, which both use sp and bitmapUtils.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SP(getActivity());
		dialog = new Dialog(getActivity(),R.style.MyDialog);
		bitmapUtils = new BitmapUtils(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_setting, container,false);
		personalmore = (ImageView) view.findViewById(R.id.personalmore);
		personalmore.setOnClickListener(this);
		personalmsg = (ImageView) view.findViewById(R.id.personalmsg);
		personalmsg.setOnClickListener(this);
		waittostarttour = (LinearLayout) view.findViewById(R.id.waittostarttour);
		waittostarttour.setOnClickListener(this);
		waittostartactive = (LinearLayout) view.findViewById(R.id.waittostartactive);
		waittostartactive.setOnClickListener(this);
		order_layout = (LinearLayout) view.findViewById(R.id.order_layout);
		order_layout.setOnClickListener(this);
		artical_layout = (LinearLayout) view.findViewById(R.id.artical_layout);
		artical_layout.setOnClickListener(this);
		tologinview = (RelativeLayout) view.findViewById(R.id.tologinview);
		personalmsgview = (RelativeLayout) view.findViewById(R.id.personalmsgview);
		tologin = (TextView) view.findViewById(R.id.tologin);
		tologin.setOnClickListener(this);
		personalname = (TextView) view.findViewById(R.id.personalname);
		myuserhead = (CircularImage) view.findViewById(R.id.myuserhead);
		myuserhead.setOnClickListener(this);
		mytour = (RelativeLayout) view.findViewById(R.id.mytour);
		mysignupactive = (RelativeLayout) view.findViewById(R.id.mysignupactive);
		mylaunchactive = (RelativeLayout) view.findViewById(R.id.mylaunchactive);
		myfollow = (RelativeLayout) view.findViewById(R.id.myfollow);
		tournum_tv = (TextView) view.findViewById(R.id.tournum_tv);
		activenum_tv = (TextView) view.findViewById(R.id.activenum_tv);
		ordernum_tv = (TextView) view.findViewById(R.id.ordernum_tv);
		myrunnum = (RelativeLayout) view.findViewById(R.id.myrunnum);
		myComment = (RelativeLayout) view.findViewById(R.id.myComment);
		myComment.setOnClickListener(this);
		myrunnum.setOnClickListener(this);
		mytour.setOnClickListener(this);
		mysignupactive.setOnClickListener(this);
		mylaunchactive.setOnClickListener(this);
		myfollow.setOnClickListener(this);
		/*
		 * 判断是否登录*****判断是否需要完善个人信息
		 */
		     if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0){
		    	 // A stored isLogin of 0 means logged out: the login entry is shown, the profile
		    	 // panel hidden and the shortcut rows made unclickable. parseInt throws if the
		    	 // stored value is not a number.
		    	 tologinview.setVisibility(View.VISIBLE);
		    	 personalmsgview.setVisibility(View.GONE);
		    	 waittostarttour.setClickable(false);
		    	 waittostartactive.setClickable(false);
		    	 order_layout.setClickable(false);
		    	 artical_layout.setClickable(false);
		    	 mytour.setClickable(false);
		    	 mysignupactive.setClickable(false);
		    	 mylaunchactive.setClickable(false);
		    	 myrunnum.setClickable(false);
		    	 myfollow.setClickable(false);
		    	 myComment.setClickable(false);
		     }else{
		    	 // Logged-in branch: shows the profile panel and turns the shortcut rows back on.
		    	 tologinview.setVisibility(View.GONE);
		    	 personalmsgview.setVisibility(View.VISIBLE);
		    	 waittostarttour.setClickable(true);
		    	 waittostartactive.setClickable(true);
		    	 order_layout.setClickable(true);
		    	 artical_layout.setClickable(true);
		    	 mytour.setClickable(true);
		    	 mysignupactive.setClickable(true);
		    	 mylaunchactive.setClickable(true);
		    	 myrunnum.setClickable(true);
		    	 myfollow.setClickable(true);
		    	String tel = sp.getInfoMessage().get("tel").toString();
				Util.isEmpty(tel);
		     }
		return view;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the first matching branch runs, and unknown
		// ids do nothing.
		if(v.getId()==R.id.personalmore)
		{
			Intent intent =new Intent(getActivity(),PersonalMoreActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.personalmsg)
		{
			Intent intent =new Intent(getActivity(),PersonalMsgListActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.waittostarttour)
		{
			Intent intent = new Intent(getActivity(),WaitToStartTourActivity.class);
			startActivity(intent);
			
		}
		else if(v.getId()==R.id.waittostartactive)
		{
			Intent intent = new Intent(getActivity(),WaitToBeginActivelistActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.order_layout)
		{
			// The order page is opened inside ShopActivity, which receives its address under the
			// "url" extra.
			Intent intent = new Intent(getActivity(), ShopActivity.class);
			intent.putExtra("url", HttpManager.order_url);
			startActivity(intent);
		}
		else if(v.getId()==R.id.tologin)
		{
			Intent intent =new Intent(getActivity(),LoginActivity.class);
			// Passes istomain as true to LoginActivity.
			intent.putExtra("istomain", true);
			startActivity(intent);
		}
		else if(v.getId()==R.id.myuserhead)
		{//头像
			// Item order matters: index 0 starts the camera and index 1 the gallery, matching the
			// which checks below.
			String[] dialogarr = { "拍照", "相册"};
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(dialogarr, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which==0)
					{//拍照
						selectPicFromCamera(REQUEST_HEADPIC_CAMERA);
					}else if(which==1)
					{
						selectPicFromLocal(REQUEST_HEADPIC_LOCAL);
					}
				}
			}).create();
			// Centers the chooser and lets a touch outside it close it without a choice.
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCanceledOnTouchOutside(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
		else if(v.getId()==R.id.mytour)
		{
			Intent intent = new Intent(getActivity(),MySignUpTourActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.mysignupactive)
		{
			Intent intent = new Intent(getActivity(),MySignUpActiveActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.mylaunchactive)
		{
			Intent intent = new Intent(getActivity(),MyLaunchActiveActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.myfollow)
		{
			Intent intent = new Intent(getActivity(),MyFollowListActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.myrunnum)
		{//跑步次数------我的跑步纪录
			Intent intent = new Intent(getActivity(),MyTrackListActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.myComment)
		{
			//评论消息
			Intent intent = new Intent(getActivity(),MyCommentListActivity.class);
			startActivity(intent);
		}
		
	}
@Override
public void onResume() {
	super.onResume();
	// Reread on every resume, so the panel shows whatever values have been stored since the
	// fragment was last shown.
	String nickname = sp.getInfoMessage().get("nickname").toString();
	String headurl= sp.getInfoMessage().get("userheadurl").toString();
	if(!Util.isEmpty(nickname))
	{
		personalname.setText(nickname);
	}
	if(!Util.isEmpty(headurl))
	{
		// The head drawable shows while loading and on failure. RGB_565 stores 2 bytes per pixel
		// instead of 4 for ARGB_8888. The address is the server base plus the stored relative
		// path.
		bitmapUtils.configDefaultLoadingImage(R.drawable.head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(myuserhead, HttpManager.m_serverAddress+headurl);
	}
	/*拉取个人中心的数量*/
	if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==1)
	{
		// Counts are fetched here only when isLogin is exactly 1.
		GetPersonalnum();
	}
}
@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if(isVisibleToUser)
	{
		// Also fetches the counts each time the host marks this fragment visible; no login check
		// is made on this path.
		GetPersonalnum();
	}
}
/**
 * 打开相机，拍照
 * 
 * @param request
 *            拍照的请求参数
 */
private void selectPicFromCamera(int request) {
	// Without mounted external storage it shows a toast and returns, leaving cameraFile unchanged.
	if (!Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {
		CommonUtils.ShowToast(getActivity(), "SD卡不存在，不能拍照");
		return;
	}
	// The name comes from the current time in milliseconds, so each shot gets a new file.
	// EXTRA_OUTPUT makes the camera write the full image there.
	cameraFile = new File(PathConstants.getApppath(), System.currentTimeMillis() + ".jpg");
	startActivityForResult(
			new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
			request);
}

/**
 * 相册选择
 * 
 * @param request
 *            相册选图请求参数
 */
private void selectPicFromLocal(int request) {
	Intent intent;
	if (Build.VERSION.SDK_INT < 19) {
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
	} else {
		intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	startActivityForResult(intent, request);
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Activity activity = getActivity();
	// Any result other than RESULT_OK, such as a cancel, is ignored for all three request codes.
	if (resultCode == Activity.RESULT_OK) {
		if (requestCode == REQUEST_HEADPIC_CAMERA) {// 调用相机拍照
			if (cameraFile != null && cameraFile.exists()) {
				String mPhotoPath = cameraFile.getAbsolutePath();
				// The first decode only reads the size into opts and returns no bitmap. With
				// inSampleSize 4 the second decode keeps a quarter of each side, e.g. 4000x3000
				// becomes 1000x750, one sixteenth of the pixels.
				BitmapFactory.Options opts=new BitmapFactory.Options();//按比例缩小解码
				opts.inJustDecodeBounds=true;  
				BitmapFactory.decodeFile(mPhotoPath,opts);  
				opts.inSampleSize=4;  
				opts.inJustDecodeBounds=false;  
				Bitmap mPotoBitmap =BitmapFactory.decodeFile(mPhotoPath,opts); 
				// The decoded bitmap goes only to readPictureDegree. The clip screen below
				// receives the file path, not this bitmap.
				com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(mPhotoPath,mPotoBitmap);
				
				Intent localPic = new Intent();
				localPic.setClass(getActivity(), ClipPictureActivity.class);
				localPic.putExtra("picturePath", mPhotoPath);
				// Clip result comes back under REQUEST_CLIP_LOCAL.
				startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
			}
		} else if (requestCode == REQUEST_HEADPIC_LOCAL) {
			if (data != null) {
				// The picked Uri is turned into a file path through the DATA column. If no cursor
				// is returned, the Uri's own path is used as a file path.
				Uri selectedImage = data.getData();
				// 1.选定图片路径所在的列
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 2.从系统表中查询指定Uri对应的照片
				String picturePath;
				Cursor cursor = activity.getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					// 3.获取列索引
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					// 4.根据索引值获取图片路径
					picturePath = cursor.moveToFirst() && columnIndex >= 0
							? cursor.getString(columnIndex) : null;
					cursor.close();
					// Null when the cursor has no rows or lacks the DATA column; the flow stops
					// with a toast and the clip screen is not opened.
					if (picturePath == null) {
						CommonUtils.ShowToast(getActivity(), "找不到图片");
						return;
					}
				} else {
					// Fallback for a Uri the resolver could not query; it continues only if a file
					// exists at that path.
					picturePath = selectedImage.getPath();
					File file = new File(selectedImage.getPath());
					if (!file.exists()) {
						CommonUtils.ShowToast(getActivity(), "找不到图片");
						return;
					}
				}
				BitmapFactory.Options opts=new BitmapFactory.Options();//按比例缩小解码
				opts.inJustDecodeBounds=true;  
				BitmapFactory.decodeFile(picturePath,opts);  
				// Gallery images use sample size 2, halving each side: 3000x2000 decodes as
				// 1500x1000.
				opts.inSampleSize=2;  
				opts.inJustDecodeBounds=false;  
				Bitmap mPotoBitmap =BitmapFactory.decodeFile(picturePath,opts);
				com.fenberix.woyaopao.utils.BitmapUtils.readPictureDegree(picturePath,mPotoBitmap);
				
				Intent localPic = new Intent();
				localPic.setClass(getActivity(), ClipPictureActivity.class);
				localPic.putExtra("picturePath", picturePath);
				startActivityForResult(localPic, REQUEST_CLIP_LOCAL);
			}
		} else if (requestCode == REQUEST_CLIP_LOCAL) {
			if (data != null) {
				// The clip screen returns its output path under the "clippath" extra.
				String clippath = data.getExtras().getString("clippath");
				Bitmap bmp = BitmapFactory.decodeFile(clippath);
				if (HttpManager.isNetworkAvailable(getActivity())) {
					TextUtils.isEmpty(clippath);
				} else {
					// With no network only a toast is shown.
					CommonUtils.ShowToast(getActivity(), "您的网络没连接好，请检查后重试！");
				}
			}
		}
	}
}
/**
 * 个人中心
 */
private void GetPersonalnum(){
	// With no network it shows net_error and sends nothing. Otherwise it reads id, accesstoken and
	// oxhidetkn from the stored login data to build the URL.
	boolean hasNet = HttpManager.isNetworkAvailable(getActivity());
	if (!hasNet) {
		CommonUtils.ShowToast(getActivity(),
				getString(R.string.net_error));
	} else {
		String uid = sp.getLoginMessage().get("id").toString();
		String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
		String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
		GetPersonalnumRequest getPersonalnumRequest = new GetPersonalnumRequest();
		String url = HttpManager.urlgetPersonalnum(uid, accesstoken, oxhidetkn);
		// execute returns at once; the reply is handled later in onPostExecute on the UI thread.
		getPersonalnumRequest.execute(url);
		System.out.println(url);
	}
}
private void initNResult(String returnMessage, String returnData) {
	// FailServer shows a timeout toast, Fail shows the server message, and OK parses returnData.
	// Any other PF value shows nothing.
	if (PF == FailServer) {
		CommonUtils.ShowToast(getActivity(),
				"服务器响应超时!");
	} else if (PF == Fail) {
		CommonUtils.ShowToast(getActivity(), returnMessage);
	} else if (PF == OK) {
		try {
			JSONObject jo = new JSONObject(returnData);
			// optInt gives 0 when a key is missing or not a number, so absent counts display as 0.
			int applynum = jo.optInt("applynum");//运动数量
			int matchnum = jo.optInt("matchnum");//比赛数量
			int ordernum = jo.optInt("ordernum");//订单数量
			int msgNcount = jo.optInt("msgNcount");//消息数量
			// matchnum fills tournum_tv and applynum fills activenum_tv.
			tournum_tv.setText(new StringBuilder().append(matchnum).toString());
			activenum_tv.setText(new StringBuilder().append(applynum).toString());
			ordernum_tv.setText(new StringBuilder().append(ordernum).toString());
			// A message count of zero selects personal_msg_y; any other count selects
			// personal_msg_w.
			if(msgNcount==0)
			{//没有消息
				personalmsg.setImageResource(R.drawable.personal_msg_y);
			}else
			{
				personalmsg.setImageResource(R.drawable.personal_msg_w);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
/**
 * Posts to the counts URL off the UI thread and turns the reply into a PF value plus an
 * initNResult call.
 */
private class GetPersonalnumRequest extends AsyncTask<Object, Void, String> {
	private String url;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		url = (String) params[0];
		// Only the URL is sent; the body argument is null.
		return HttpManager.doPost(url, null);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply and the literal text ERROR are both treated as a server failure.
		if (result == null) {
			PF = FailServer;
			initNResult("", "");
		} else if (result.toString().trim().equals("ERROR")) {
			PF = FailServer;
			initNResult("", "");
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				int errorcode = jo.optInt("errorcode");//错误码为1表示出错
				// An errorcode of 1 shows the login-timeout dialog when error equals err_Login, or
				// else a toast. PF is left unchanged and initNResult is not called.
				if (errorcode == 1) {
					String error = jo.optString("error");
					if (HttpManager.err_Login.equals(error))
					{
						CommonUtils.showLoginTimeOutDialog(getActivity());
					}else
					{
						CommonUtils.ShowToast(getActivity(), error);
					}
				}else
				{
					int status = jo.optInt("status");
					// Status 1 sets OK and passes data on as a string. getString throws if data is
					// missing; the exception is only printed and nothing is shown.
					if (status == 1) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initNResult(msg, data);
					} else {
						// Any other status is treated as a failure, and the server's msg is passed
						// on for the toast.
						PF = Fail;
						String message = jo.optString("msg");
						initNResult(message, "");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
		
}
