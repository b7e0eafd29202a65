/*
 * Shows one user's registration for a running event. While the static refresh flag is set, each
 * resume posts a detail request built from the stored login data and the modeid and matchapplyid
 * extras. GetTourApplyInfoRequest hands the reply to initResult, which fills the list header,
 * builds 14 fixed personal-data rows plus any custom form rows, and decides which action areas are
 * visible. The status, matchtype and fee stored there then drive onClick, which routes to payment,
 * resubmission, member, run-count, score or comment screens, or into cancellation through
 * CancleMatchapply, CancleRequest and initCResult. Both background tasks share one progress dialog
 * and report through the resultCode field, which each sets before calling its result method. A
 * successful registration also enables a PDF confirmation download that runs on a worker thread
 * and returns through a Handler that opens the file.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveSignupinfoListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.manager.DownLoadManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTourInfoActivity extends BaseActivity implements OnClickListener{

	/**
	 * Outcome codes that the two request tasks write into resultCode before calling initResult or
	 * initCResult. The initial value 1000 matches none of them, so a result method reached before
	 * any task sets the code does nothing.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int resultCode = 1000;
	/**
	 * Until the first successful reply, only modeid and matchapplyid are set, both from the
	 * intent. initResult fills the rest from the reply and also overwrites matchapplyid with the
	 * server's value; onClick forwards these strings as extras.
	 */
	private String modeid,traminfoid,matchapplyid,title,matchstartdate,matchcreatetime,matchendtime;
	private RelativeLayout titlebar_btn_back,titlebar_btn_right,viewscore,allmember,runnumview,waittoverify,toinfo;
	private ImageView titlebar_img;
	private TextView titlebar_title,titlebar_text,titletv,createtimetv,begintimetv,btn_state,btn_comment,proname,signupstatetv,uploadrunnum,beginrun,btn_cancel;
	private Dialog dialog; 
	/**
	 * Registration state copied from the reply. Its meaning depends on matchtype: individual
	 * entries (matchtype 0) use 0 to 8 and team entries use 0 to 10, as mapped to labels in
	 * initResult.
	 */
	private int status;
	/**
	 * fee is kept as text and parsed with Float.valueOf at each use, so "0" and "0.00" both count
	 * as free.
	 */
	private String fee,projecttype,matchchargeid;
	private LinearLayout teamview,runview_twobtn,scoreview,queryrunnumview;
	/**
	 * type is the caller code from the intent (default 0); initCResult uses 1 and 2 to pick which
	 * list screen to flag for refresh. iscomaudit and isnotuploadruns are integer flags copied
	 * from matchinfo.
	 */
	private int type,matchtype,iscomaudit,isnotuploadruns;
	private BitmapUtils bitmapUtils;
	private ImageView img;
	private String file_path;
	private View addHeaderView;
	private ListView listview;
	/**
	 * Backing list for the adapter. initResult clears and refills it on each successful reply, so
	 * it only ever holds the latest rows; the header and footer views are not part of it.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
	private ActiveSignupinfoListAdapter activeSignupinfoListAdapter;
	/**
	 * Static gate read by onResume. It is set true in onCreate and set false only after a reply
	 * has been parsed without error, so returning to this screen skips the fetch unless the flag
	 * is set true again.
	 */
	public static boolean isrefresh = true;
	/**
	 * Static handle to the live instance, set in onCreate and used as the Context for toasts,
	 * dialogs, helpers and intents throughout.
	 */
	public static SignUpTourInfoActivity activityInstance;
	private SP sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signupactiveinfo);
		// Must be assigned before SP, the Dialog and BitmapUtils are built, because each of them
		// receives it as its Context.
		activityInstance = this;
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		bitmapUtils = new BitmapUtils(activityInstance);
		type = getIntent().getIntExtra("type", 0);
		// Resetting the static flag guarantees that the first onResume loads the detail, even if
		// an earlier instance left it false.
		isrefresh = true;
		// No request is made here; the first load comes from onResume, which always follows
		// onCreate.
		initView();
	}
	
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.upload);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("报名详情");
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("参赛确认涵");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		// Stays hidden until initResult sees the success status, because its only action is the
		// confirmation-letter download.
		titlebar_btn_right.setVisibility(View.GONE);
		
		// Header and footer are inflated without a parent; the ListView sizes them once they are
		// added.
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		addHeaderView = inflater.inflate(R.layout.signuptourinfohead, null);
		LayoutInflater inflaterfooter = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View addfooterView = inflaterfooter.inflate(R.layout.activesignup_footer_cancel, null);
		titletv = (TextView) addHeaderView.findViewById(R.id.title);
		createtimetv = (TextView) addHeaderView.findViewById(R.id.createtimetv);
		begintimetv = (TextView) addHeaderView.findViewById(R.id.begintime);
		btn_state = (TextView) addHeaderView.findViewById(R.id.btn_state);
		signupstatetv = (TextView) addHeaderView.findViewById(R.id.signupstatetv);
		signupstatetv.setOnClickListener(this);
		// The cancel button lives in the footer, so it scrolls with the list; initResult only
		// makes it visible after a successful load.
		btn_cancel = (TextView) addfooterView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_comment = (TextView) addHeaderView.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);
		proname = (TextView) addHeaderView.findViewById(R.id.proname);
		img = (ImageView) addHeaderView.findViewById(R.id.img);
		toinfo = (RelativeLayout) addHeaderView.findViewById(R.id.toinfo);
		toinfo.setOnClickListener(this);
		// This is the only view looked up in the activity layout itself; every other content view
		// belongs to the header.
		listview = (ListView) findViewById(R.id.listview);
		teamview = (LinearLayout) addHeaderView.findViewById(R.id.teamview);
		queryrunnumview = (LinearLayout)addHeaderView.findViewById(R.id.queryrunnumview);
		runnumview = (RelativeLayout) addHeaderView.findViewById(R.id.runnumview);
		scoreview = (LinearLayout) addHeaderView.findViewById(R.id.scoreview);
		viewscore = (RelativeLayout) addHeaderView.findViewById(R.id.viewscore);
		allmember = (RelativeLayout) addHeaderView.findViewById(R.id.allmember);
		waittoverify = (RelativeLayout) addHeaderView.findViewById(R.id.waittoverify);
		runview_twobtn = (LinearLayout) addHeaderView.findViewById(R.id.runview_twobtn);
		beginrun = (TextView) addHeaderView.findViewById(R.id.beginrun);
		uploadrunnum = (TextView) addHeaderView.findViewById(R.id.uploadrunnum);
		viewscore.setOnClickListener(this);
		allmember.setOnClickListener(this);
		runnumview.setOnClickListener(this);
		waittoverify.setOnClickListener(this);
		beginrun.setOnClickListener(this);
		uploadrunnum.setOnClickListener(this);
		activeSignupinfoListAdapter = new ActiveSignupinfoListAdapter(activityInstance, activeSignUpDynamics);
		// Header and footer are added before setAdapter, which older platform versions require;
		// adding them afterwards throws there.
		listview.addHeaderView(addHeaderView);
		listview.addFooterView(addfooterView);
		listview.setAdapter(activeSignupinfoListAdapter);
	}
	
	private void getActivityDetail() {
		// Without a network only a toast appears and isrefresh stays true, so the next resume
		// tries again.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}else{
			// The stored isLogin value must parse as an integer. A value of 0 means not logged in
			// and shows the login dialog instead of sending a request.
			int isLogin = Integer.parseInt(sp.getLoginMessage().get("isLogin").toString());
			if(isLogin == 0){
				CommonUtils.showLoginDialog(activityInstance);
			}else{
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid = sp.getLoginMessage().get("id").toString();
				GetTourApplyInfoRequest getlistRequest = new GetTourApplyInfoRequest();
				// The user id and token plus the event and application ids form the URL, which the
				// task posts with no body.
				String url = HttpManager.urlmyMatchAppDetail(uid, oxhidetkn, modeid, matchapplyid);
				getlistRequest.execute(url);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(SignUpTourInfoActivity.isrefresh){
			getActivityDetail();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if(v.getId() == R.id.toinfo){
			Intent intent = new Intent(activityInstance,TournamentInfoActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		}else if(v.getId() == R.id.titlebar_btn_right){
			showDownDialog();
		}else if(v.getId() == R.id.btn_cancel){
			// Cancellation rules by state. An individual entry at status 0 to 5, or a team entry
			// at 0 to 7 (the states before success), always gets a yes/no confirmation. At later
			// statuses a free entry (fee parses to 0) still gets the confirmation, while a paid
			// entry only gets a notice that online refunds are unavailable, with no button that
			// cancels. Example: a team entry at status 8 with fee "120" sees only the notice.
			if(matchtype == 0){
				//个人赛
				if(status == 0 ||status == 1 ||status == 2 || status == 3 || status == 4 || status == 5){
					final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
					View view = View.inflate(this, R.layout.myalertdialog, null);
					alertDialog.setContentView(view);
					((TextView)view.findViewById(R.id.title)).setText("提示");
					((TextView)view.findViewById(R.id.message)).setText("是否要取消报名?");
					TextView sure = (TextView) view.findViewById(R.id.sure);
					sure.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The request runs asynchronously with its own progress dialog; this
							// dialog closes immediately.
							CancleMatchapply();
							alertDialog.dismiss();
						}
					});
					TextView cancel = (TextView) view.findViewById(R.id.cancel);
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.setCancelable(true);
					alertDialog.show();
				} else{
					if(Float.valueOf(fee) == 0){
						final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
						View view = View.inflate(this, R.layout.myalertdialog, null);
						alertDialog.setContentView(view);
						((TextView)view.findViewById(R.id.title)).setText("提示");
						((TextView)view.findViewById(R.id.message)).setText("是否要取消报名?");
						TextView sure = (TextView) view.findViewById(R.id.sure);
						sure.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								CancleMatchapply();
								alertDialog.dismiss();
							}
						});
						TextView cancel = (TextView) view.findViewById(R.id.cancel);
						cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						alertDialog.show();
					}else{
						final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
						View view = View.inflate(this, R.layout.myalertdialog, null);
						alertDialog.setContentView(view);
						((TextView)view.findViewById(R.id.title)).setText("提示");
						((TextView)view.findViewById(R.id.message)).setText("您已经支付成功，本赛事暂不支持线上退款，请您联系[我要跑]官方客服中心申请取消报名，电话021-55501234");
						TextView sure = (TextView) view.findViewById(R.id.sure);
						sure.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						((TextView)view.findViewById(R.id.cancel)).setVisibility(View.GONE);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						alertDialog.show();
					}
				}				
			}else{
				//团体赛
				if(status == 0 ||status == 1 ||status == 2 || status == 3 || status == 4 || status == 5 || status == 6 || status == 7){
					final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
					View view = View.inflate(this, R.layout.myalertdialog, null);
					alertDialog.setContentView(view);
					((TextView)view.findViewById(R.id.title)).setText("提示");
					((TextView)view.findViewById(R.id.message)).setText("是否要取消报名?");
					TextView sure = (TextView) view.findViewById(R.id.sure);
					sure.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CancleMatchapply();
							alertDialog.dismiss();
						}
					});
					TextView cancel = (TextView) view.findViewById(R.id.cancel);
					cancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.setCancelable(true);
					alertDialog.show();
				} else{
					if(Float.valueOf(fee) == 0){
						final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
						View view = View.inflate(this, R.layout.myalertdialog, null);
						alertDialog.setContentView(view);
						((TextView)view.findViewById(R.id.title)).setText("提示");
						((TextView)view.findViewById(R.id.message)).setText("是否要取消报名?");
						TextView sure = (TextView) view.findViewById(R.id.sure);
						sure.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								CancleMatchapply();
								alertDialog.dismiss();
							}
						});
						TextView cancel = (TextView) view.findViewById(R.id.cancel);
						cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						alertDialog.show();
					}else{
						final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
						View view = View.inflate(this, R.layout.myalertdialog, null);
						alertDialog.setContentView(view);
						((TextView)view.findViewById(R.id.title)).setText("提示");
						((TextView)view.findViewById(R.id.message)).setText("您已经支付成功，本赛事暂不支持线上退款，请您联系[我要跑]官方客服中心申请取消报名，电话021-55501234");
						TextView sure = (TextView) view.findViewById(R.id.sure);
						sure.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
						((TextView)view.findViewById(R.id.cancel)).setVisibility(View.GONE);
						alertDialog.setCanceledOnTouchOutside(true);
						alertDialog.setCancelable(true);
						alertDialog.show();
					}
				}		
			}
		}else if(v.getId() == R.id.allmember){
			Intent intent = new Intent(activityInstance,TourMemberActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("traminfoid", traminfoid);
			startActivity(intent);
		}else if(v.getId() == R.id.waittoverify){
			Intent intent = new Intent(activityInstance,WaitToVerifyTourMemberActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("traminfoid", traminfoid);
			startActivity(intent);
		}else if(v.getId() == R.id.btn_comment){
			Intent intent = new Intent(activityInstance,AddTourCommentActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("type", 1);
			intent.putExtra("title", title);
			intent.putExtra("matchcreatetime", matchcreatetime);
			intent.putExtra("matchstartdate", matchstartdate);
			intent.putExtra("iscomaudit", iscomaudit);
			intent.putExtra("file_path", file_path);
			// The event state label, as currently displayed in the header, is passed along as
			// text.
			intent.putExtra("btn_state", btn_state.getText().toString());
			startActivity(intent);
		}else if(v.getId() == R.id.viewscore){
			Intent intent = new Intent(activityInstance,ViewScoreActivity.class);
			intent.putExtra("matchapplyid", matchapplyid);
			startActivity(intent);
		}else if(v.getId() == R.id.signupstatetv){
			// Acts only on the statuses where initResult made this label clickable: individual 2
			// (resubmit) and 5 (pay), team 4 (resubmit) and 7 (pay). Any other status does
			// nothing.
			if(matchtype == 0){
				if(status == 2){
					//个人赛 报名信息退回
					Intent intent = new Intent(activityInstance,ReSignUpTourActivity.class);
					float feef = Float.valueOf(fee);
					String s ;
					if(matchtype == 0){
						s = "个人赛";
					}else{
						s = "团队赛";
					}
					String typestr ;
					// The label is built the same way as in initResult. For example, projecttype
					// "10km" with fee "50" gives "10km - 个人赛 - 50元", and with fee "0" the price
					// part is dropped. The payment screen below gets the raw projecttype instead.
					if(feef == 0){
						typestr = projecttype +" - "+s;
					}else{
						typestr = projecttype + " - "+s+" - "+fee+"元";
					}
					intent.putExtra("projecttype", typestr);
					intent.putExtra("fee", fee);
					intent.putExtra("title", title);
					intent.putExtra("matchapplyid", matchapplyid);
					intent.putExtra("matchchargeid", matchchargeid);
					intent.putExtra("traminfoid", traminfoid);
					intent.putExtra("modeid", modeid);
					startActivity(intent);
				}else if(status == 5){
					//个人赛 立即支付
					Intent intent = new Intent(activityInstance,ToPayActivity.class);
					intent.putExtra("projecttype", projecttype);
					intent.putExtra("fee", fee);
					intent.putExtra("title", title);
					intent.putExtra("matchapplyid", matchapplyid);
					startActivity(intent);
				}
			}else{
				//团队赛团队赛退回修改
				if(status == 4){
					Intent intent = new Intent(activityInstance,ReSignUpTourActivity.class);
					float feef = Float.valueOf(fee);
					String s ;
					if(matchtype == 0){
						s = "个人赛";
					}else{
						s = "团队赛";
					}
					String typestr ;
					if(feef == 0){
						typestr = projecttype +" - "+s;
					}else{
						typestr = projecttype + " - "+s+" - "+fee+"元";
					}
					intent.putExtra("projecttype", typestr);
					intent.putExtra("fee", fee);
					intent.putExtra("title", title);
					intent.putExtra("matchapplyid", matchapplyid);
					intent.putExtra("matchchargeid", matchchargeid);
					intent.putExtra("traminfoid", traminfoid);
					intent.putExtra("modeid", modeid);
					startActivity(intent);
				}else if(status == 7){
					//团队赛立刻支付status==7
					Intent intent = new Intent(activityInstance,ToPayActivity.class);
					intent.putExtra("projecttype", projecttype);
					intent.putExtra("fee", fee);
					intent.putExtra("title", title);
					intent.putExtra("matchapplyid", matchapplyid);
					startActivity(intent);
				}
			}
		}else if(v.getId() == R.id.runnumview){
			// The individual and team run-count screens differ. Only the team one takes
			// traminfoid, which initResult sets only when the reply contains teaminfo.
			if(matchtype == 0){
				//个人
				Intent intent = new Intent(activityInstance,ViewTourRunnumActivty.class);
				intent.putExtra("modeid", modeid);
				intent.putExtra("tourtitle", title);
				intent.putExtra("file_path", file_path);
				startActivity(intent);
			}else{
				//团体
				Intent intent = new Intent(activityInstance,ViewTourTeamRunnumActivty.class);
				intent.putExtra("modeid", modeid);
				intent.putExtra("tourtitle", title);
				intent.putExtra("file_path", file_path);
				intent.putExtra("traminfoid", traminfoid);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.beginrun){
			// Sets the static MainActivity flag, closes the sign-up list screen, then closes this
			// one. The catch absorbs any exception from closing the list, such as when its static
			// instance is null.
			MainActivity.isRun = true;
			try {
				MySignUpTourActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}else if(v.getId() == R.id.uploadrunnum){
			Intent intent = new Intent(activityInstance,UploadRunTrackActivity.class);
			intent.putExtra("modeid", modeid);
			// runstype 1 and the event's start and end times tie the upload to this event's
			// window.
			intent.putExtra("runstype", 1);
			intent.putExtra("starttime", matchstartdate);
			intent.putExtra("endtime", matchendtime);
			startActivity(intent);
		}
	}
	
	/**
	 * Runs on the main thread from GetTourApplyInfoRequest.onPostExecute and branches on the
	 * resultCode that task has just set; only OK touches the views and the row list.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance,"服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance,returnMessage);
		} else if (resultCode == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				// Each section is read as a string and parsed again. A missing section yields "",
				// and new JSONObject("") throws, so the parse-error toast appears before any view
				// is changed and isrefresh stays true.
				String matchinfo = jo.optString("matchinfo");
				String flist = jo.optString("flist");
				String matchapply = jo.optString("matchapply");
				String teaminfo = jo.optString("teaminfo");
				String matchcharge = jo.optString("matchcharge");
				JSONObject jomatchinfo = new JSONObject(matchinfo);
				JSONObject jomatchapply = new JSONObject(matchapply);
				// teaminfo may be absent, for example on individual entries; when it is empty, the
				// previous traminfoid is kept.
				if(!Util.isEmpty(teaminfo)){
					JSONObject joteaminfo = new JSONObject(teaminfo);
					traminfoid = joteaminfo.optString("traminfoid");
				}
				JSONObject jomatchcharge = new JSONObject(matchcharge);
				title = jomatchinfo.optString("matchname");
				matchcreatetime = jomatchinfo.optString("matchcreatertime");
				matchstartdate = jomatchinfo.optString("matchstarttime");
				matchendtime = jomatchinfo.optString("matchendtime");
				int matchstate = jomatchinfo.optInt("matchstate");
				file_path = jomatchinfo.optString("pathrool");
				String runracetype = jomatchinfo.optString("runracetype");
				int isacess = jomatchinfo.optInt("isacess");//是否开放评论
				iscomaudit =jomatchinfo.optInt("iscomaudit");
				isnotuploadruns = jomatchinfo.optInt("isnotuploadruns");
				btn_cancel.setVisibility(View.VISIBLE);
				int teammembertype = jomatchapply.optInt("teammembertype");
				matchapplyid = jomatchapply.optString("matchapplyid");
				// Only a member of type 1 keeps the pending-member entry. Nothing here shows it
				// again, so once hidden it stays hidden on later refreshes.
				if(teammembertype != 1){
					waittoverify.setVisibility(View.GONE);
				}
				matchtype = jomatchcharge.optInt("matchtype");
				projecttype =jomatchcharge.optString("projecttype");
				fee = jomatchcharge.optString("fee");
				matchchargeid =jomatchcharge.optString("matchchargeid");
				// Example: projecttype "10km", matchtype 1, fee "0" gives "10km - 团队赛". With fee
				// "30" it gives "10km - 团队赛 - 30元".
				float feef = Float.valueOf(fee);
				String mtype ;
				if(matchtype == 0){
					mtype = "个人赛";
				}else{
					mtype = "团队赛";
				}
				String typestr ;
				if(feef == 0){
					typestr = projecttype +" - "+mtype;
				}else{
					typestr = projecttype + " - "+mtype+" - "+fee+"元";
				}
				proname.setText(typestr);
				// Becomes 1 only for the success status (individual 6, team 8). It gates the
				// download button and, together with isnotuploadruns, the run buttons.
				int mysignup_state = 0;
				status = jomatchapply.optInt("status");
				// The label is first reset to a plain, non-clickable look. Only the actionable
				// statuses below restore the red button, so a refresh after a status change does
				// not leave a stale button.
				signupstatetv.setClickable(false);
				signupstatetv.setTextColor(getResources().getColor(R.color.orderinfo));
				signupstatetv.setBackgroundDrawable(null);
				if(matchtype == 0){
					teamview.setVisibility(View.GONE);
					if(status==0){
						//待审核
						signupstatetv.setText("待审核");
					}else if(status==1){
						//审核未通过
						signupstatetv.setText("审核未通过");
					}else if(status==2){
						//退回修改
						signupstatetv.setText("退回修改");
						signupstatetv.setClickable(true);
						signupstatetv.setTextColor(Color.WHITE);
						signupstatetv.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_redbtn));
					}else if(status==3){
						//待抽签
						signupstatetv.setText("待抽签");
					}else if(status==4){
						signupstatetv.setText("未中签");
					}else if(status==5){
						//赛事费用 待支付
						signupstatetv.setText("立即支付");
						signupstatetv.setClickable(true);
						signupstatetv.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_redbtn));
						signupstatetv.setTextColor(Color.WHITE);
					}else if(status==6){
						//报名成功
						signupstatetv.setText("报名成功");
						mysignup_state = 1;
					}else if(status==7){
						//比赛已结束
						signupstatetv.setText("已完赛");
					}else if(status==8){
						signupstatetv.setText("已删除");
					}
				}else{
					//团队赛
					teamview.setVisibility(View.VISIBLE);
					if(status==0){
						//团队待审核
						signupstatetv.setText("团队待审核");
					}else if(status==1){
						//团队审核不通过
						signupstatetv.setText("团队审核不通过");
					}else if(status==2){
						//赛事待审核
						signupstatetv.setText("待审核");
					}else if(status==3){
						//赛事审核未通过
						signupstatetv.setText("审核未通过");
					}else if(status==4){
						//退回修改
						signupstatetv.setText("退回修改信息");
						signupstatetv.setClickable(true);
						signupstatetv.setTextColor(Color.WHITE);
						signupstatetv.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_redbtn));
					}else if(status==5){
						//待抽签
						signupstatetv.setText("待抽签");
					}else if(status==6){
						signupstatetv.setText("未中签");
					}else if(status==7){
						//赛事费用 待支付
						signupstatetv.setTextColor(Color.WHITE);
						signupstatetv.setText("立即支付");
						signupstatetv.setClickable(true);
						signupstatetv.setBackgroundDrawable(getResources().getDrawable(R.drawable.signup_redbtn));
					}else if(status==8){
						//报名成功
						signupstatetv.setText("报名成功");
						mysignup_state = 1;
					}else if(status==9){
						//比赛已结束
						signupstatetv.setText("已完赛");
						// The comment button follows isacess here for a finished team entry. The
						// matchstate block below runs afterwards and, for matchstate 6 or 7,
						// overrides this choice.
						if(isacess == 1){
							btn_comment.setVisibility(View.VISIBLE);
						}else{
							btn_comment.setVisibility(View.GONE);
						}
					}else if(status==10){
						signupstatetv.setText("已删除");
					}else{
						signupstatetv.setText("未知");
					}
				}
				
				if(mysignup_state == 1){
					titlebar_btn_right.setVisibility(View.VISIBLE);
				}else{
					titlebar_btn_right.setVisibility(View.GONE);
				}
				
				String uname = jomatchapply.optString("username");
				String englishname = jomatchapply.optString("englishname");
				String tel = jomatchapply.optString("telephone");
				String countries = jomatchapply.optString("countries");
				int sex =  jomatchapply.optInt("sex");
				String birthday = jomatchapply.optString("birthday");
				String idcard = jomatchapply.optString("idcard");
				int cardtype = jomatchapply.optInt("cardtype");
				String bloodtype = jomatchapply.optString("bloodtype");
				String province = jomatchapply.optString("province");
				String city = jomatchapply.optString("city");
				String area = jomatchapply.optString("area");
				String address = jomatchapply.optString("address");
				String email = jomatchapply.optString("email");
				String postcode = jomatchapply.optString("postcode");
				String contactperson = jomatchapply.optString("contactperson"); 
				String contactpersontel = jomatchapply.optString("contactpersontel"); 
				// Rebuilding the list from scratch keeps repeated resumes from duplicating rows.
				// The fixed rows come first, then the custom fields from flist.
				activeSignUpDynamics.clear();
				ActiveSignUpDynamic activeSignUpDynamicuname = new ActiveSignUpDynamic();
				activeSignUpDynamicuname.setFieldname("姓名");
				activeSignUpDynamicuname.setContent(uname);
				activeSignUpDynamics.add(activeSignUpDynamicuname);
				ActiveSignUpDynamic activeSignUpDynamicenname = new ActiveSignUpDynamic();
				activeSignUpDynamicenname.setFieldname("英文名");
				activeSignUpDynamicenname.setContent(englishname);
				activeSignUpDynamics.add(activeSignUpDynamicenname);
				ActiveSignUpDynamic activeSignUpDynamictel = new ActiveSignUpDynamic();
				activeSignUpDynamictel.setFieldname("手机");
				activeSignUpDynamictel.setContent(tel);
				activeSignUpDynamics.add(activeSignUpDynamictel);
				
				ActiveSignUpDynamic activeSignUpDynamiccountries = new ActiveSignUpDynamic();
				activeSignUpDynamiccountries.setFieldname("国籍");
				activeSignUpDynamiccountries.setContent(countries);
				activeSignUpDynamics.add(activeSignUpDynamiccountries);
				
				ActiveSignUpDynamic activeSignUpDynamicsex = new ActiveSignUpDynamic();
				activeSignUpDynamicsex.setFieldname("性别");
				// Any sex value other than 0 is shown as male.
				if(sex == 0){
					activeSignUpDynamicsex.setContent("女");
				}else{
					activeSignUpDynamicsex.setContent("男");
				}
				activeSignUpDynamics.add(activeSignUpDynamicsex);
				
				ActiveSignUpDynamic activeSignUpDynamicbirthday = new ActiveSignUpDynamic();
				activeSignUpDynamicbirthday.setFieldname("生日");
				activeSignUpDynamicbirthday.setContent(birthday);
				activeSignUpDynamics.add(activeSignUpDynamicbirthday);
				
				ActiveSignUpDynamic activeSignUpDynamicidcard = new ActiveSignUpDynamic();
				// A cardtype outside 0 to 5 leaves the row label unset, while the number is still
				// shown.
				if(cardtype == 0){
					activeSignUpDynamicidcard.setFieldname("身份证");
				}else if(cardtype == 1){
					activeSignUpDynamicidcard.setFieldname("军官证");
				}else if(cardtype == 2){
					activeSignUpDynamicidcard.setFieldname("港澳通行证");
				}else if(cardtype == 3){
					activeSignUpDynamicidcard.setFieldname("台胞证");
				}else if(cardtype == 4){
					activeSignUpDynamicidcard.setFieldname("护照");
				}else if(cardtype == 5){
					activeSignUpDynamicidcard.setFieldname("其他证件");
				}
				activeSignUpDynamicidcard.setContent(idcard);
				activeSignUpDynamics.add(activeSignUpDynamicidcard);
				
				ActiveSignUpDynamic activeSignUpDynamicbloodtype = new ActiveSignUpDynamic();
				activeSignUpDynamicbloodtype.setFieldname("血型");
				activeSignUpDynamicbloodtype.setContent(bloodtype);
				activeSignUpDynamics.add(activeSignUpDynamicbloodtype);
				
				ActiveSignUpDynamic activeSignUpDynamicszd = new ActiveSignUpDynamic();
				activeSignUpDynamicszd.setFieldname("所在地");
				// The parts are joined with single spaces even when empty; for example, province
				// "P" with an empty city and area gives "P  ".
				activeSignUpDynamicszd.setContent(province+" "+city+" "+area);
				activeSignUpDynamics.add(activeSignUpDynamicszd);
				
				
				ActiveSignUpDynamic activeSignUpDynamicaddress = new ActiveSignUpDynamic();
				activeSignUpDynamicaddress.setFieldname("详细地址");
				activeSignUpDynamicaddress.setContent(address);
				activeSignUpDynamics.add(activeSignUpDynamicaddress);
				
				ActiveSignUpDynamic activeSignUpDynamicemail = new ActiveSignUpDynamic();
				activeSignUpDynamicemail.setFieldname("邮箱");
				activeSignUpDynamicemail.setContent(email);
				activeSignUpDynamics.add(activeSignUpDynamicemail);
				
				
				ActiveSignUpDynamic activeSignUpDynamicpostcode = new ActiveSignUpDynamic();
				activeSignUpDynamicpostcode.setFieldname("邮编");
				activeSignUpDynamicpostcode.setContent(postcode);
				activeSignUpDynamics.add(activeSignUpDynamicpostcode);
				
				ActiveSignUpDynamic activeSignUpDynamiccontactperson = new ActiveSignUpDynamic();
				activeSignUpDynamiccontactperson.setFieldname("紧急联系人姓名");
				activeSignUpDynamiccontactperson.setContent(contactperson);
				activeSignUpDynamics.add(activeSignUpDynamiccontactperson);
				
				ActiveSignUpDynamic activeSignUpDynamiccontactpersontel = new ActiveSignUpDynamic();
				activeSignUpDynamiccontactpersontel.setFieldname("紧急联系人电话");
				activeSignUpDynamiccontactpersontel.setContent(contactpersontel);
				activeSignUpDynamics.add(activeSignUpDynamiccontactpersontel);
				titletv.setText(title);
				createtimetv.setText(matchcreatetime);
				begintimetv.setText(matchstartdate);
				
				// matchstate is the event's own lifecycle, separate from the registration status.
				// Only states 5 to 7 change the run, comment and score views.
				if(matchstate == 0){
					btn_state.setText("待发布");
				}else if(matchstate == 1){
					btn_state.setText("报名中");
				}else if(matchstate == 2){
					btn_state.setText("报名截至");
				}else if(matchstate == 3){
					btn_state.setText("待抽签");
				}else if(matchstate == 4){
					btn_state.setText("待比赛");
				}else if(matchstate == 5){
					btn_state.setText("进行中");
					// In a running race of type "跑量赛", the two run buttons appear only for a
					// successful registration with isnotuploadruns 1, while the run-count query
					// view appears for any registration.
					if(runracetype.equals("跑量赛")){
						if(mysignup_state == 1 && isnotuploadruns == 1){
							runview_twobtn.setVisibility(View.VISIBLE);
						}else{
							runview_twobtn.setVisibility(View.GONE);
						}
						queryrunnumview.setVisibility(View.VISIBLE);
					}else{
						runview_twobtn.setVisibility(View.GONE);
						queryrunnumview.setVisibility(View.GONE);
					}
				}else if(matchstate == 6){
					btn_state.setText("已结束");
					if(runracetype.equals("跑量赛")){
						queryrunnumview.setVisibility(View.VISIBLE);
					}else{
						queryrunnumview.setVisibility(View.GONE);
					}
					// Comments need isacess 1 and a registration at or past success: individual
					// status 6 or more, team status 8 or more. For example, team status 9 with
					// isacess 1 shows the button.
					if(isacess == 1 && ((matchtype == 0 && status >= 6) ||(matchtype == 1 && status >= 8))){
						btn_comment.setVisibility(View.VISIBLE);
					}else{
						btn_comment.setVisibility(View.GONE);
					}
				}else if(matchstate == 7){
					btn_state.setText("已完赛");
					if(runracetype.equals("跑量赛")){
						queryrunnumview.setVisibility(View.VISIBLE);
					}else{
						queryrunnumview.setVisibility(View.GONE);
					}
					if(isacess == 1 && ((matchtype == 0 && status >= 6) ||(matchtype == 1 && status >= 8))){
						btn_comment.setVisibility(View.VISIBLE);
					}else{
						btn_comment.setVisibility(View.GONE);
					}
					// The score entry is made visible only in this completed state.
					scoreview.setVisibility(View.VISIBLE);
				}else if(matchstate == 8){
					btn_state.setText("审核未通过");
				}else if(matchstate == 9){
					btn_state.setText("待修改");
				}else{
					btn_state.setText("未知");
				}
				
				// With no image path, only the failure placeholder is configured and display is
				// never called, so img keeps its current drawable. Otherwise the server address is
				// prefixed to the relative path and the image is decoded as RGB_565, which uses
				// half the memory per pixel of ARGB_8888.
				if(Util.isEmpty(file_path)){
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
				}else{
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			    	bitmapUtils.display(img, HttpManager.m_serverAddress+file_path);
				}
				btn_cancel.setVisibility(View.VISIBLE);
				// Custom form fields: rows of type "图片" carry a file path as content, and all
				// other rows carry the text value.
				JSONArray ja = new JSONArray(flist);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
					activeSignUpDynamic.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic.setFieldtype(jodtbd.optString("fieldtype")); 
					if("图片".equals(jodtbd.optString("fieldtype"))){
						activeSignUpDynamic.setContent(jodtbd.optString("file_path"));
					}else{
						activeSignUpDynamic.setContent(jodtbd.optString("field_value")); 
					}
					activeSignUpDynamics.add(activeSignUpDynamic);
				}
				activeSignupinfoListAdapter.notifyDataSetChanged();
				// Cleared only here, after every step has succeeded, so a failed load is retried
				// on the next resume.
				isrefresh = false;
			}catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance,"解析错误");
				e.printStackTrace();
			}
		}
	}
	
	private void CancleMatchapply(){
		// Uses the same network and login guards as getActivityDetail; a failed guard sends
		// nothing.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}else{
			int isLogin = Integer.parseInt(sp.getLoginMessage().get("isLogin").toString());
			if(isLogin == 0){
				CommonUtils.showLoginDialog(activityInstance);
			}else{
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				CancleRequest cancleRequest = new CancleRequest();
				String url = HttpManager.urlcancleMatchapply(uid, oxhidetkn,matchapplyid,modeid);
				cancleRequest.execute(url);
			}
		}
	}
	
	/**
	 * Runs after CancleRequest has set resultCode. On success it shows the server message, flags
	 * the list screen chosen by type for refresh (any other type flags nothing) and closes this
	 * screen. On failure the screen stays open.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance,"服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance,returnMessage);
		} else if (resultCode == OK) {
			CommonUtils.ShowToast(activityInstance,returnMessage);
			if(type == 1){
				WaitToStartTourActivity.refresh = true;
			}else if(type == 2){
				MySignUpTourActivity.refresh = true;
			}
			finish();
		}
	}
	
	/**
	 * Shows the shared progress dialog before posting and hides it at the end of onPostExecute,
	 * whichever branch ran.
	 */
	private class CancleRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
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
			// A null reply is treated as a server timeout.
			if (result == null) {
				resultCode = FailServer;
				initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// "status":1,
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 is checked before status. A login error opens the
					// session-timeout dialog and any other error is toasted; initCResult is not
					// called, so resultCode keeps its previous value.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}else{
							CommonUtils.ShowToast(activityInstance,error);
						}
					} else if (status == 1) {
						resultCode = OK;
						String msg = jo.optString("msg");
						// getString throws when data is missing, so a status-1 reply without data
						// ends in the catch, which only prints the trace.
						String data = jo.getString("data");
						initCResult(msg, data);
					} else {
						resultCode = Fail;
						String message = jo.optString("msg");
						initCResult(message, "");
					}
				} catch (JSONException e) {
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
	 * Unlike CancleRequest, this task treats a literal "ERROR" reply as a timeout, compares status
	 * as the string "1" (a numeric 1 also matches, since optString converts it) and has no
	 * errorcode handling.
	 */
	private class GetTourApplyInfoRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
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
			if (result == null) {
				resultCode = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				resultCode = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// "status":"1",
					if (jo.optString("status").equals("1")) {
						resultCode = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initResult(msg, data);
					} else {
						resultCode = Fail;
						String message = jo.optString("msg");
						initResult(message, "");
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
	 * Confirmation step before the download; only the positive button starts downLoadPdf.
	 */
	private void showDownDialog() {
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.myalertdialog, null);
		alertDialog.setContentView(view);
		((TextView) view.findViewById(R.id.title)).setText("下载提示");
		((TextView) view.findViewById(R.id.message)).setText("是否要下载参赛确认函?");
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				downLoadPdf();
				alertDialog.dismiss();
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	
	protected void downLoadPdf() {
		// The progress dialog is shown on the main thread and passed to DownLoadManager along with
		// the file name. For example, matchapplyid "123" gives "参赛确认函123.pdf", so repeated
		// downloads of one application use the same name.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载参赛确认函");
		pd.show();
		new Thread() {
			public void run() {
				try {
					String savepath = "参赛确认函"+matchapplyid+".pdf";
					File file = DownLoadManager.getFileFromServer(HttpManager.urlDownPdfFile(matchapplyid), pd,savepath);
					pd.dismiss(); // 结束掉进度条对话框
					Message msg = new Message();
					msg.what = DOWN_SUCCESS;
					msg.obj = file;
					// The result goes through the handler so that the toast and the viewer launch
					// run on the main thread rather than on the worker.
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Any exception, including a failed transfer, is reported as DOWN_ERROR.
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
		// Back can cancel the dialog, but a tap outside it cannot.
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Message codes, compared only inside this activity's handler.
	 */
	private final int DOWN_ERROR = 4;
	private final int DOWN_SUCCESS = 5;

	/**
	 * Created along with the activity, so its messages are handled on the thread that built the
	 * activity, which is where the toasts and startActivity need to run.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWN_ERROR:
				CommonUtils.ShowToast(activityInstance,"下载参赛确认函失败!");
				break;
			case DOWN_SUCCESS:
				File file = (File) msg.obj;
				CommonUtils.ShowToast(activityInstance,"保存成功!路径为" + file.getAbsolutePath());
				OpenPdf(file);
				break;
			}
		}
	};
	
	private void OpenPdf(File file) {
		// Hands the file to any installed PDF viewer. If none is installed, startActivity throws
		// ActivityNotFoundException, which becomes a toast.
		Uri path = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(path, "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtils.ShowToast(activityInstance, "未找到支持打开pdf格式的应用!");
		}
	}
}
