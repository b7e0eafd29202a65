/*
 * Shows an event's title, dates, state and image taken from the launching Intent, collects four
 * 1–5 star ratings plus a text comment, and posts them to the server. onCreate reads the extras
 * and registers every star CheckBox and title-bar button with onClick. onClick keeps each star row
 * and its String rating field in step, and the right title-bar button calls addCommentinfo.
 * addCommentinfo validates the input and starts AddCommentinfoRequest, whose onPostExecute sets
 * resultCode before calling initResult, which either shows a toast or closes the screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTourCommentActivity extends BaseActivity implements View.OnClickListener{
	
	private BitmapUtils bitmapUtils;
	
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	
	private EditText mycomment;
	private TextView createtimetv;
	private TextView begintimetv;
	private TextView btn_state;
	private TextView titletv;
	
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;
	
	private Dialog dialog;
	
	private RelativeLayout toinfo;
	private ImageView img;
	
	private TextView saidaovaluetv;
	private CheckBox saidao_1;
	private CheckBox saidao_2;	
	private CheckBox saidao_3;	
	private CheckBox saidao_4;
	private CheckBox saidao_5;
	
	private TextView tourzuzhivaluetv;
	private CheckBox tourzuzhi_1;
	private CheckBox tourzuzhi_2;	
	private CheckBox tourzuzhi_3;	
	private CheckBox tourzuzhi_4;
	private CheckBox tourzuzhi_5;
	
	private TextView bujivaluetv;	
	private CheckBox buji_1;
	private CheckBox buji_2;	
	private CheckBox buji_3;	
	private CheckBox buji_4;
	private CheckBox buji_5;
	
	private TextView fuwuvaluetv;	
	private CheckBox fuwu_1;
	private CheckBox fuwu_2;	
	private CheckBox fuwu_3;	
	private CheckBox fuwu_4;
	private CheckBox fuwu_5;
	
	/**
	 * Set to the current instance in onCreate and used as the Context for the dialog, SP, toasts
	 * and Intents, so it always refers to the most recently created instance.
	 */
	public static AddTourCommentActivity activityInstance;
	private String modeid;
	private String title;
	private String matchcreatetime;
	private String matchstartdate;
	private String appraisecontent;
	private String file_path;
	/**
	 * Read from the Intent with a default of 0 and passed unchanged into the comment URL.
	 */
	private int iscomaudit;
	
	/**
	 * These three codes tell initResult what to show; resultCode starts at 1000, which matches
	 * none of them, so initResult does nothing until a response has set a code.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int resultCode = 1000;
	
	private SP sp;
	private int type = 1;
	
	/**
	 * Each rating stays "0.0" until a star in its row is tapped; addCommentinfo treats "0.0" as
	 * not yet rated, and the strings are put into the URL exactly as stored.
	 */
	private String saidaovalue = "0.0";//赛道
	private String tourzuzhivalue = "0.0";//赛事组织
	private String bujivalue = "0.0";//补给
	private String fuwuvalue = "0.0";//服务
	private String btn_statestr = "";//赛事进行状态
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtourcomment);
		activityInstance = this;
		// The same dialog is shown in onPreExecute and dismissed in onPostExecute of each request.
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		
		modeid = getIntent().getStringExtra("modeid");
		title = getIntent().getStringExtra("title");
		matchcreatetime = getIntent().getStringExtra("matchcreatetime");
		matchstartdate = getIntent().getStringExtra("matchstartdate");
		file_path = getIntent().getStringExtra("file_path");
		btn_statestr = getIntent().getStringExtra("btn_state");
		iscomaudit = getIntent().getIntExtra("iscomaudit", 0);
		type = getIntent().getIntExtra("type", 1);
		
		titlebar_btn_back = (RelativeLayout) this.findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事评价");
		
		titlebar_btn_right = (RelativeLayout) this.findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
		titlebar_text.setText("提交评价");
		// Submit starts grey and unclickable, and the TextWatcher below is the only code that
		// enables it.
		titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
		titlebar_btn_right.setClickable(false);
		
		mycomment = (EditText) findViewById(R.id.mycomment);
		mycomment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables submit only above ten characters: at 10 characters it stays grey, the
				// 11th character makes it clickable and orange, and deleting back to 10 disables
				// it again.
				if(s.length()>10){
					titlebar_btn_right.setClickable(true);
					titlebar_text.setTextColor(getResources().getColor(R.color.orange));
				}else{
					titlebar_btn_right.setClickable(false);
					titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		saidao_1 = (CheckBox) this.findViewById(R.id.saidao_1);
		saidao_2 = (CheckBox) this.findViewById(R.id.saidao_2);
		saidao_3 = (CheckBox) this.findViewById(R.id.saidao_3);
		saidao_4 = (CheckBox) this.findViewById(R.id.saidao_4);
		saidao_5 = (CheckBox) this.findViewById(R.id.saidao_5);
		
		saidao_1.setOnClickListener(this);
		saidao_2.setOnClickListener(this);
		saidao_3.setOnClickListener(this);
		saidao_4.setOnClickListener(this);
		saidao_5.setOnClickListener(this);
		
		saidaovaluetv = (TextView) this.findViewById(R.id.saidaovaluetv);
		
		tourzuzhi_1 = (CheckBox) this.findViewById(R.id.tourzuzhi_1);
		tourzuzhi_2 = (CheckBox) this.findViewById(R.id.tourzuzhi_2);
		tourzuzhi_3 = (CheckBox) this.findViewById(R.id.tourzuzhi_3);
		tourzuzhi_4 = (CheckBox) this.findViewById(R.id.tourzuzhi_4);
		tourzuzhi_5 = (CheckBox) this.findViewById(R.id.tourzuzhi_5);
		
		tourzuzhi_1.setOnClickListener(this);
		tourzuzhi_2.setOnClickListener(this);
		tourzuzhi_3.setOnClickListener(this);
		tourzuzhi_4.setOnClickListener(this);
		tourzuzhi_5.setOnClickListener(this);
		
		tourzuzhivaluetv = (TextView) this.findViewById(R.id.tourzuzhivaluetv);
		
		buji_1 = (CheckBox) this.findViewById(R.id.buji_1);
		buji_2 = (CheckBox) this.findViewById(R.id.buji_2);
		buji_3 = (CheckBox) this.findViewById(R.id.buji_3);
		buji_4 = (CheckBox) this.findViewById(R.id.buji_4);
		buji_5 = (CheckBox) this.findViewById(R.id.buji_5);
		
		buji_1.setOnClickListener(this);
		buji_2.setOnClickListener(this);
		buji_3.setOnClickListener(this);
		buji_4.setOnClickListener(this);
		buji_5.setOnClickListener(this);
		
		bujivaluetv = (TextView) this.findViewById(R.id.bujivaluetv);
		
		fuwu_1 = (CheckBox) this.findViewById(R.id.fuwu_1);
		fuwu_2 = (CheckBox) this.findViewById(R.id.fuwu_2);
		fuwu_3 = (CheckBox) this.findViewById(R.id.fuwu_3);
		fuwu_4 = (CheckBox) this.findViewById(R.id.fuwu_4);
		fuwu_5 = (CheckBox) this.findViewById(R.id.fuwu_5);
		
		fuwu_1.setOnClickListener(this);
		fuwu_2.setOnClickListener(this);
		fuwu_3.setOnClickListener(this);
		fuwu_4.setOnClickListener(this);
		fuwu_5.setOnClickListener(this);
		
		fuwuvaluetv = (TextView) this.findViewById(R.id.fuwuvaluetv);
		
		titletv = (TextView) this.findViewById(R.id.title);
		createtimetv = (TextView) this.findViewById(R.id.createtimetv);
		begintimetv = (TextView) this.findViewById(R.id.begintime);
		btn_state = (TextView) this.findViewById(R.id.btn_state);
		
		titletv.setText(title);
		createtimetv.setText(matchcreatetime);
		begintimetv.setText(matchstartdate);
		btn_state.setText(btn_statestr);
		
		toinfo = (RelativeLayout) this.findViewById(R.id.toinfo);
		toinfo.setOnClickListener(this);
		
		img = (ImageView) this.findViewById(R.id.img);
		
		// With no file_path only the failure image is configured and nothing is loaded, so img
		// keeps whatever its layout gives it; otherwise the image is fetched from the server
		// address plus the relative path, decoded as RGB_565 at 2 bytes per pixel instead of the 4
		// of ARGB_8888.
		if(Util.isEmpty(file_path)){
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(img, HttpManager.m_serverAddress + file_path);
		}	
		
	}
	
	
	
	
	@Override
	public void onClick(View v) {

		// Dispatches on view id, because the title bar, the info row and all twenty star boxes
		// share this one listener.
		if(v.getId() == R.id.titlebar_btn_back){
			finish();			
		}else if(v.getId() == R.id.titlebar_btn_right){
			addCommentinfo();
		}else if(v.getId() == R.id.toinfo){
			Intent intent = new Intent(activityInstance,TournamentInfoActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		}else if(v.getId() == R.id.saidao_1){//赛道
			saidao_1.setChecked(true);
			saidao_2.setChecked(false);
			saidao_3.setChecked(false);
			saidao_4.setChecked(false);
			saidao_5.setChecked(false);
			saidaovaluetv.setText("1.0");
			saidaovalue = "1.0";
		}else if(v.getId() == R.id.saidao_2){
			saidao_1.setChecked(true);
			saidao_2.setChecked(true);
			saidao_3.setChecked(false);
			saidao_4.setChecked(false);
			saidao_5.setChecked(false);
			saidaovaluetv.setText("2.0");
			saidaovalue = "2.0";
		}else if(v.getId() == R.id.saidao_3){
			saidao_1.setChecked(true);
			saidao_2.setChecked(true);
			saidao_3.setChecked(true);
			saidao_4.setChecked(false);
			saidao_5.setChecked(false);
			saidaovaluetv.setText("3.0");
			saidaovalue = "3.0";
		}else if(v.getId() == R.id.saidao_4){
			saidao_1.setChecked(true);
			saidao_2.setChecked(true);
			saidao_3.setChecked(true);
			saidao_4.setChecked(true);
			saidao_5.setChecked(false);
			saidaovaluetv.setText("4.0");
			saidaovalue = "4.0";
		}else if(v.getId() == R.id.saidao_5){
			saidao_1.setChecked(true);
			saidao_2.setChecked(true);
			saidao_3.setChecked(true);
			saidao_4.setChecked(true);
			saidao_5.setChecked(true);
			saidaovaluetv.setText("5.0");
			saidaovalue = "5.0";
		}else if(v.getId() == R.id.tourzuzhi_1){//赛事组织
			tourzuzhi_1.setChecked(true);
			tourzuzhi_2.setChecked(false);
			tourzuzhi_3.setChecked(false);
			tourzuzhi_4.setChecked(false);
			tourzuzhi_5.setChecked(false);
			tourzuzhivaluetv.setText("1.0");
			tourzuzhivalue = "1.0";
		}else if(v.getId() == R.id.tourzuzhi_2){
			tourzuzhi_1.setChecked(true);
			tourzuzhi_2.setChecked(true);
			tourzuzhi_3.setChecked(false);
			tourzuzhi_4.setChecked(false);
			tourzuzhi_5.setChecked(false);
			tourzuzhivaluetv.setText("2.0");
			tourzuzhivalue = "2.0";
		}else if(v.getId() == R.id.tourzuzhi_3){
			tourzuzhi_1.setChecked(true);
			tourzuzhi_2.setChecked(true);
			tourzuzhi_3.setChecked(true);
			tourzuzhi_4.setChecked(false);
			tourzuzhi_5.setChecked(false);
			tourzuzhivaluetv.setText("3.0");
			tourzuzhivalue = "3.0";
		}else if(v.getId() == R.id.tourzuzhi_4){
			tourzuzhi_1.setChecked(true);
			tourzuzhi_2.setChecked(true);
			tourzuzhi_3.setChecked(true);
			tourzuzhi_4.setChecked(true);
			tourzuzhi_5.setChecked(false);
			tourzuzhivaluetv.setText("4.0");
			tourzuzhivalue = "4.0";
		}else if(v.getId() == R.id.tourzuzhi_5){
			tourzuzhi_1.setChecked(true);
			tourzuzhi_2.setChecked(true);
			tourzuzhi_3.setChecked(true);
			tourzuzhi_4.setChecked(true);
			tourzuzhi_5.setChecked(true);
			tourzuzhivaluetv.setText("5.0");
			tourzuzhivalue = "5.0";
			
		}else if(v.getId() == R.id.buji_1){//补给
			buji_1.setChecked(true);
			buji_2.setChecked(false);
			buji_3.setChecked(false);
			buji_4.setChecked(false);
			buji_5.setChecked(false);
			bujivaluetv.setText("1.0");
			bujivalue = "1.0";
		}else if(v.getId() == R.id.buji_2){
			buji_1.setChecked(true);
			buji_2.setChecked(true);
			buji_3.setChecked(false);
			buji_4.setChecked(false);
			buji_5.setChecked(false);
			bujivaluetv.setText("2.0");
			bujivalue = "2.0";
		}else if(v.getId() == R.id.buji_3){
			buji_1.setChecked(true);
			buji_2.setChecked(true);
			buji_3.setChecked(true);
			buji_4.setChecked(false);
			buji_5.setChecked(false);
			bujivaluetv.setText("3.0");
			bujivalue = "3.0";
		}else if(v.getId() == R.id.buji_4){
			buji_1.setChecked(true);
			buji_2.setChecked(true);
			buji_3.setChecked(true);
			buji_4.setChecked(true);
			buji_5.setChecked(false);
			bujivaluetv.setText("4.0");
			bujivalue = "4.0";
		}else if(v.getId() == R.id.buji_5){
			buji_1.setChecked(true);
			buji_2.setChecked(true);
			buji_3.setChecked(true);
			buji_4.setChecked(true);
			buji_5.setChecked(true);
			bujivaluetv.setText("5.0");
			bujivalue = "5.0";
		}else if(v.getId() == R.id.fuwu_1){//服务
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(false);
			fuwu_3.setChecked(false);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("1.0");
			fuwuvalue = "1.0";
		}else if(v.getId() == R.id.fuwu_2){
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(false);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("2.0");
			fuwuvalue = "2.0";
		}else if(v.getId() == R.id.fuwu_3){
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(false);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("3.0");
			fuwuvalue = "3.0";
		}else if(v.getId() == R.id.fuwu_4){
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(true);
			fuwu_5.setChecked(false);
			fuwuvaluetv.setText("4.0");
			fuwuvalue = "4.0";
		}else if(v.getId() == R.id.fuwu_5){
			fuwu_1.setChecked(true);
			fuwu_2.setChecked(true);
			fuwu_3.setChecked(true);
			fuwu_4.setChecked(true);
			fuwu_5.setChecked(true);
			fuwuvaluetv.setText("5.0");	
			fuwuvalue = "5.0";	
		}
	}

	
	// 评价赛事
	private void addCommentinfo(){
				
		// The checks run in a fixed order: network, then login, then ratings, then text. The first
		// failure shows a single prompt and nothing is sent.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, this.getString(R.string.net_error));
		} else {
			// The login map's "isLogin" value is parsed as an int, and 0 means no user is signed
			// in, which opens the login prompt instead of submitting.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);//发出登陆提示
			}else{
				appraisecontent = mycomment.getText().toString();
				// Ratings are checked in the order saidao, tourzuzhi, fuwu; bujivalue is not
				// checked here, so it can be sent as "0.0".
				if(saidaovalue.equals("0.0")){
					CommonUtils.ShowToast(activityInstance, "请为赛道设置打分!");
				}else if(tourzuzhivalue.equals("0.0")){
					CommonUtils.ShowToast(activityInstance, "请为赛事组织打分!");
				}else if(fuwuvalue.equals("0.0")){
					CommonUtils.ShowToast(activityInstance, "请为活动服务打分!");
				}else if(TextUtils.isEmpty(appraisecontent)){
					CommonUtils.ShowToast(activityInstance, "请输入评论内容!");
				}else{
					try {
						// The comment travels inside the URL, so it is percent-encoded first.
						// UTF-8 support is required on every Java platform, so the catch is not
						// reached in practice.
						appraisecontent = URLEncoder.encode(appraisecontent, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// The user id and both credential strings come from the same SP login map that
					// supplied "isLogin".
					String uid = sp.getLoginMessage().get("id").toString();//操作人id
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();// 秘钥
					String accesstoken = sp.getLoginMessage().get("accesstoken").toString();// token
					AddCommentinfoRequest addCommentinfoRequest = new AddCommentinfoRequest();
					String url = HttpManager.urladdTourCommentinfo(uid, oxhidetkn, accesstoken, modeid, appraisecontent, 
							saidaovalue, tourzuzhivalue, bujivalue, fuwuvalue,iscomaudit);
					// A new task is created for every submit because an AsyncTask instance can be
					// executed only once.
					addCommentinfoRequest.execute(url);
					System.out.println(url);
				}
			}
		}
	}
	
   /**
    * onPreExecute shows the progress dialog on the UI thread, doInBackground performs the POST on
    * a worker thread, and onPostExecute turns the reply into resultCode and UI feedback back on
    * the UI thread.
    */
   private class AddCommentinfoRequest extends AsyncTask<Object, Void, String> {
		private String url;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 在这里显示进度条
			CommonUtils.showProgressDialog(dialog);
		}
		
		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// Sends null as the body because every parameter is already in the URL.
			return HttpManager.doPost(url, null);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null reply and a literal "ERROR" reply are handled the same way: both become
			// FailServer, which shows the timeout toast.
			if (result == null) {
				resultCode = FailServer;
				initResult("", "");
			} else {
				if(result.toString().trim().equals("ERROR")){
					resultCode = FailServer;
					initResult("", "");
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 is checked before status. A login error string opens the
						// login-timeout dialog and any other error is shown as a toast; resultCode
						// is not changed and initResult is not called, so the screen stays open.
						if (errorcode == 1){
							String error = jo.optString("error");
							if(HttpManager.err_Login.equals(error)){
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							}else{
								CommonUtils.ShowToast(activityInstance, error);
							}
						}else{
							// status 1 means success: msg is optional, but getString throws if
							// "data" is missing, which sends control to the catch below with no
							// toast and no finish. Any other status becomes Fail, and initResult
							// toasts the server's msg.
							if (status == 1) {
								resultCode = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initResult(msg, data);
							} else {
								resultCode = Fail;
								String message = jo.optString("msg");
								initResult(message, "");
							}
						}    					
					} catch (JSONException e) {
						// A malformed reply is only logged, and the progress dialog is still
						// closed because the call that dismisses it comes after this try block.
						e.printStackTrace();
					}
				}	
			}

			// 这里关闭进度条
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Maps resultCode to the user's feedback. Only OK sets the static refresh flags read by the
	 * comment list screens and then finishes this activity, and returnData is not used.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == OK) {
			TournamentCommentFrag.refresh_comment_all = true;
			AllTourCommentActivity.refresh_comment_all = true;
			//标记评论页面需要刷新
			CommonUtils.ShowToast(activityInstance, "评价成功!");
			finish();
		}
	}


}
