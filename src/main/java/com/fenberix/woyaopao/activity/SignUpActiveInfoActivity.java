/*
 * Shows the logged-in user's sign-up details for one event, lets them cancel that sign-up, and
 * links to related screens (event info, comments, run number, track upload). onCreate reads modeid
 * and activityappyid from the Intent, and initView builds a ListView with a header of event
 * controls and a footer holding the cancel button, then starts GetActiveInfoRequest. That task's
 * onPostExecute sets the shared resultCode and hands the reply to initResult, which fills the
 * header, decides which buttons show, and appends field/value rows to the adapter's list.
 * Cancelling goes through a confirm dialog, then Cancleactivityapply, CancleRequest and
 * initCResult, using the same resultCode field.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActiveInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned in onCreate and used as the Context for SP, dialogs, toasts, BitmapUtils and
	 * intents throughout this class; it holds the most recently created instance.
	 */
	public static SignUpActiveInfoActivity activityInstance = null;

	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * Starts at 1000, which matches none of OK, FailServer or Fail, so initResult and initCResult
	 * do nothing until a task assigns one of those codes just before calling them.
	 */
	private int resultCode = 1000;

	private SP sp;
	private Dialog dialog;

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_right2;
	private ImageView titlebar_img;

	private ListView listview;
	private View addHeaderView;
	private ActiveSignupinfoListAdapter activeSignupinfoListAdapter;
	/**
	 * Owned jointly with the adapter, which gets this same reference; initResult only appends to
	 * it and nothing here clears it.
	 */
	private List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();

	private TextView titletv, createtimetv, begintimetv, btn_state, isapplyauditedtv, uploadrunnum;
	private TextView isapplyauditedtvlabel;
	private LinearLayout isapplyauditedview;
	private LinearLayout queryrunnumview;
	private TextView beginrun;
	private LinearLayout runview_twobtn;

	private TextView btn_cancel;// 取消
	private TextView btn_comment;// 点评

	private RelativeLayout runnumview;

	private String activitytitle, activitycreatetime, activitystartdate;

	private RelativeLayout toinfo;
	private ImageView img;
	private BitmapUtils bitmapUtils;
	private String file_path;

	private String modeid;
	private String activityappyid;
	private String activityenddate;

	private boolean isCreator = false;

	private int iscomaudit;
	/**
	 * 1 lets every user upload a run track; 0 requires a run number first (see the field comment
	 * in initResult); it gates the run buttons while status is 5.
	 */
	private int isnotuploadruns;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_signupactiveinfo);
		activityInstance = this;
		sp = new SP(activityInstance);
		// Both extras must be present before initView runs, because initView immediately issues
		// the request that puts them in the URL.
		modeid = getIntent().getStringExtra("modeid");
		activityappyid = getIntent().getStringExtra("activityappyid");
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		bitmapUtils = new BitmapUtils(activityInstance);
		initView();
	}

	/**
	 * Header and footer are inflated with a null parent so they can be handed to the ListView; all
	 * event controls live in the header except btn_cancel, which lives in the footer.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);

		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.upload);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("报名详情");

		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setOnClickListener(this);

		addHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.signupactiveinfohead, null);
		View addfooterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activesignup_footer_cancel, null);

		titletv = (TextView) addHeaderView.findViewById(R.id.title);
		createtimetv = (TextView) addHeaderView.findViewById(R.id.createtimetv);
		begintimetv = (TextView) addHeaderView.findViewById(R.id.begintime);
		btn_state = (TextView) addHeaderView.findViewById(R.id.btn_state);
		// 报名
		isapplyauditedtv = (TextView) addHeaderView.findViewById(R.id.isapplyauditedtv);
		isapplyauditedtvlabel = (TextView) addHeaderView.findViewById(R.id.isapplyauditedtvlabel);
		isapplyauditedview = (LinearLayout) addHeaderView.findViewById(R.id.isapplyauditedview);
		queryrunnumview = (LinearLayout) addHeaderView.findViewById(R.id.queryrunnumview);
		// 拉数
		runnumview = (RelativeLayout) addHeaderView.findViewById(R.id.runnumview);
		runview_twobtn = (LinearLayout) addHeaderView.findViewById(R.id.runview_twobtn);
		beginrun = (TextView) addHeaderView.findViewById(R.id.beginrun);
		uploadrunnum = (TextView) addHeaderView.findViewById(R.id.uploadrunnum);
		beginrun.setOnClickListener(this);
		uploadrunnum.setOnClickListener(this);
		runnumview.setOnClickListener(this);
		// 取消
		btn_cancel = (TextView) addfooterView.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		// 点评
		btn_comment = (TextView) addHeaderView.findViewById(R.id.btn_comment);
		btn_comment.setOnClickListener(this);

		img = (ImageView) addHeaderView.findViewById(R.id.img);
		toinfo = (RelativeLayout) addHeaderView.findViewById(R.id.toinfo);
		toinfo.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		activeSignupinfoListAdapter = new ActiveSignupinfoListAdapter(activityInstance, activeSignUpDynamics);
		// Header and footer are added before setAdapter because older Android ListView versions
		// reject addHeaderView once an adapter is set.
		listview.addHeaderView(addHeaderView);
		listview.addFooterView(addfooterView);
		listview.setAdapter(activeSignupinfoListAdapter);

		getActivityDetail();

	}

	/**
	 * Runs one POST off the UI thread and turns the reply into a resultCode plus msg/data strings
	 * for initResult, keeping the shared progress dialog up meanwhile.
	 */
	private class GetActiveInfoRequest extends AsyncTask<Object, Void, String> {

		private String url;

		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		};

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// No body parameters are sent; everything the server needs is already encoded in the
			// URL built by getActivityDetail.
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and a literal "ERROR" reply both map to FailServer, which initResult
			// shows as a server-timeout toast.
			if (result == null) {
				resultCode = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					resultCode = FailServer;
					initResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						// status is compared as a string, so a missing status gives "" and falls
						// to Fail; getString("data") throws when data is absent, which lands in
						// the catch and skips initResult entirely.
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
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Placed after the whole branch so the progress dialog closes on every path, including
			// parse failures.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		};

		protected void onCancelled() {
			super.onCancelled();
		};
	}

	// 获取活动报名详情
	private void getActivityDetail() {
		// Requires both a network connection and a nonzero isLogin flag; otherwise only a toast or
		// the login dialog appears and the list stays empty.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				// 未登录
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetActiveInfoRequest getlistRequest = new GetActiveInfoRequest();

				// Argument order here differs from urlcancleactivityapply (uid, oxhidetkn,
				// accesstoken, ...), so follow each builder's own parameter list when changing
				// either call.
				String url = HttpManager.urlgetActivityDetail(uid, oxhidetkn, accesstoken, modeid, activityappyid);
				getlistRequest.execute(url);
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.toinfo) {
			Intent intent = new Intent(activityInstance, ActiveInfoActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_cancel) {
			// The cancel request is only sent from the dialog's confirm button; dismiss happens
			// right after starting the asynchronous request, not after it completes.
			final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
			View view = View.inflate(this, R.layout.myalertdialog, null);
			alertDialog.setContentView(view);
			TextView head = (TextView) view.findViewById(R.id.title);
			head.setText("提示");
			TextView message = (TextView) view.findViewById(R.id.message);
			message.setText("是否要取消报名?");
			TextView sure = (TextView) view.findViewById(R.id.sure);
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Cancleactivityapply();
					alertDialog.dismiss();
				}
			});
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setCancelable(true);
			alertDialog.show();
		} else if (v.getId() == R.id.allmember) {
			Intent intent = new Intent(activityInstance, ActiveMemberActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.waittoverify) {
			Intent intent = new Intent(activityInstance, WaitToVerifyActiveMemberActivity.class);
			intent.putExtra("modeid", modeid);
			startActivity(intent);
		} else if (v.getId() == R.id.btn_comment) {
			Intent intent = new Intent(activityInstance, AddActiveCommentActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("type", 2);
			intent.putExtra("title", activitytitle);
			intent.putExtra("activitycreatetime", activitycreatetime);
			intent.putExtra("activitystartdate", activitystartdate);
			intent.putExtra("file_path", file_path);
			intent.putExtra("btn_state", btn_state.getText().toString());
			intent.putExtra("iscomaudit", iscomaudit);
			startActivity(intent);
		} else if (v.getId() == R.id.runnumview) {
			Intent intent = new Intent(activityInstance, ActiveRunnumActivty.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("activitytitle", activitytitle);
			intent.putExtra("file_path", file_path);
			startActivity(intent);

		} else if (v.getId() == R.id.beginrun) {
			// Sets the static MainActivity.isRun flag, then finishes the two list screens through
			// their static instances; each finish has its own try/catch so a failure on the first
			// does not skip the second or this screen's own finish.
			MainActivity.isRun = true;
			try {
				MySignUpTourActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				MySignUpActiveActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (v.getId() == R.id.uploadrunnum) {
			Intent intent = new Intent(activityInstance, UploadRunTrackActivity.class);
			intent.putExtra("modeid", modeid);
			// runstype 0 plus the event's start and end dates from initResult; both dates are null
			// if the detail load has not succeeded.
			intent.putExtra("runstype", 0);
			intent.putExtra("starttime", activitystartdate);
			intent.putExtra("endtime", activityenddate);
			startActivity(intent);
		}
	}

	/**
	 * Applies the detail reply to the UI according to resultCode; returnData is the "data" string,
	 * which must contain "info" as a JSON object string and "dtbd" as a JSON array string.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == OK) {
			try {
				// optString returns "" when "info" or "dtbd" is missing, and new JSONObject("") or
				// new JSONArray("") throws, so a reply lacking either ends in the parse-error
				// toast.
				JSONObject jo = new JSONObject(returnData);
				String info = jo.optString("info");
				String dtbd = jo.optString("dtbd");

				JSONObject joinfo = new JSONObject(info);

				activitytitle = joinfo.optString("activitytitle");
				activitycreatetime = joinfo.optString("activitycreatetime");
				activitystartdate = joinfo.optString("activitystartdate");
				activityenddate = joinfo.optString("activityenddate");
				int activitystatus = joinfo.optInt("activitystatus");// 活动状态(0:待审核 1:草稿 2:未开始 3:报名中 4:报名结束 5:进行中 6:已结束 7:已下架)

				iscomaudit = joinfo.optInt("iscomaudit");// 0：不允许点评 1：允许点评
				isnotuploadruns = joinfo.optInt("isnotuploadruns");// (0:拉数后才能上传跑步轨迹 1:所有用户都能上传跑步轨迹)
				int isacess = joinfo.optInt("isacess");// (0:活动未结束只有当前用户和创建者有权限点评 1:所有人都有权限点评)

				int isapplyaudited = joinfo.optInt("isapplyaudited");
				int operation = joinfo.optInt("operation");
				int isrunactivity = joinfo.optInt("isrunactivity");// 0：不是跑步活动
																	// 1：是跑步活动
				// 活动详情所需代码
				String uname = joinfo.optString("uname");
				String tel = joinfo.optString("tel");
				String age = joinfo.optString("age");
				int gender = joinfo.optInt("gender");
				String email = joinfo.optString("email");
				file_path = joinfo.optString("file_path");
				String activitycreatorid = joinfo.optString("activitycreatorid");

				// Four fixed rows (name, gender, age, email) are always added first, before the
				// dynamic dtbd rows appended at the end.
				ActiveSignUpDynamic activeSignUpDynamic = new ActiveSignUpDynamic();
				activeSignUpDynamic.setFieldname("姓名");
				activeSignUpDynamic.setContent(uname);
				activeSignUpDynamics.add(activeSignUpDynamic);
				ActiveSignUpDynamic activeSignUpDynamic1 = new ActiveSignUpDynamic();
				activeSignUpDynamic1.setFieldname("性别");
				// optInt yields 0 when gender is absent, so a missing gender displays as 女; any
				// value other than 0 or 1 shows an empty cell.
				if (gender == 0) {
					activeSignUpDynamic1.setContent("女");
				} else if (gender == 1) {
					activeSignUpDynamic1.setContent("男");
				} else {
					activeSignUpDynamic1.setContent("");
				}
				activeSignUpDynamics.add(activeSignUpDynamic1);
				ActiveSignUpDynamic activeSignUpDynamic2 = new ActiveSignUpDynamic();
				activeSignUpDynamic2.setFieldname("年龄");
				activeSignUpDynamic2.setContent(age);
				activeSignUpDynamics.add(activeSignUpDynamic2);
				ActiveSignUpDynamic activeSignUpDynamic3 = new ActiveSignUpDynamic();
				activeSignUpDynamic3.setFieldname("邮箱");
				activeSignUpDynamic3.setContent(email);
				activeSignUpDynamics.add(activeSignUpDynamic3);
				// Replaced with the server's value, and Cancleactivityapply later sends this
				// replaced id; a missing key leaves it "".
				activityappyid = joinfo.optString("activityappyid");
				titletv.setText(activitytitle);
				createtimetv.setText(activitycreatetime);
				begintimetv.setText(activitystartdate);

				// Shown for every successful load; the creator check further down sets the same
				// visibility again.
				btn_cancel.setVisibility(View.VISIBLE);
				// Only statuses 6 and 5 get their own labels; every other code, e.g. 3 (signing
				// up) or 7 (taken down), shows 未开始 with both run areas hidden.
				if (activitystatus == 6) {
					btn_state.setText("已结束");// 已结束
					if (isacess == 1) {// 所有人都能评论
						btn_comment.setVisibility(View.VISIBLE);
					} else {// 活动未结束只有当前用户和创建者有权限点评
						btn_comment.setVisibility(View.GONE);
					}
					runview_twobtn.setVisibility(View.GONE);
					if (isrunactivity == 0) {// 0：不是跑步活动
						queryrunnumview.setVisibility(View.GONE);
					} else {// 1：是跑步活动
						queryrunnumview.setVisibility(View.VISIBLE);
					}
				} else if (activitystatus == 5) {
					btn_state.setText("进行中");// 进行中
					if (isrunactivity == 0) {
						queryrunnumview.setVisibility(View.GONE);
						runview_twobtn.setVisibility(View.GONE);
					} else {
						queryrunnumview.setVisibility(View.VISIBLE);
						// Example: isapplyaudited 0 with isnotuploadruns 1 shows the run buttons
						// directly; otherwise operation 1 with isnotuploadruns 1 shows them, 0 or
						// 2 hides them, and operation 1 with isnotuploadruns 0 leaves the layout's
						// current visibility untouched.
						if (isapplyaudited == 0 && isnotuploadruns == 1) {// 显示上传跑步按钮 1 当前阶段允许跑步
							runview_twobtn.setVisibility(View.VISIBLE);
						} else {
							if (operation == 0) {
								runview_twobtn.setVisibility(View.GONE);
							} else if (operation == 1 && isnotuploadruns == 1) {
								runview_twobtn.setVisibility(View.VISIBLE);
							} else if (operation == 2) {
								runview_twobtn.setVisibility(View.GONE);
							}
						}

					}
				} else {
					runview_twobtn.setVisibility(View.GONE);
					queryrunnumview.setVisibility(View.GONE);
					btn_state.setText("未开始");
				}

				// 报名审核
				if (isapplyaudited == 0) {// 0不显示
					isapplyauditedtvlabel.setVisibility(View.GONE);
					isapplyauditedview.setVisibility(View.GONE);
				} else {
					isapplyauditedtv.setText("审核未通过");
					isapplyauditedtvlabel.setVisibility(View.VISIBLE);
					isapplyauditedview.setVisibility(View.VISIBLE);
				}

				// Runs after the block above, so its text wins; a missing operation reads as 0 and
				// shows 待审核.
				if (operation == 0) {
					isapplyauditedtv.setText("待审核");
				} else if (operation == 1) {
					isapplyauditedtv.setText("审核通过");
				} else if (operation == 2) {
					isapplyauditedtv.setText("审核未通过");
				}

				// 照片
				if (Util.isEmpty(file_path)) {
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
				} else {
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					bitmapUtils.display(img, HttpManager.m_serverAddress + file_path);
				}

				// 取消权限
				if (sp.getLoginMessage().get("id").equals(activitycreatorid)) {
					isCreator = true;
					btn_cancel.setVisibility(View.VISIBLE);
				}

				// Each dtbd entry contributes its fieldname and field_value as one more row below
				// the four fixed ones.
				JSONArray ja = new JSONArray(dtbd);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jodtbd = ja.optJSONObject(i);
					ActiveSignUpDynamic activeSignUpDynamic4 = new ActiveSignUpDynamic();
					activeSignUpDynamic4.setFieldname(jodtbd.optString("fieldname"));
					activeSignUpDynamic4.setContent(jodtbd.optString("field_value"));
					activeSignUpDynamics.add(activeSignUpDynamic4);
				}
				// Called once after all rows are added so the list redraws a single time; a
				// JSONException before this point leaves any rows already added unannounced to the
				// adapter.
				activeSignupinfoListAdapter.notifyDataSetChanged();

			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}

	// 取消活动报名
	private void Cancleactivityapply() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				// 未登录
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();

				CancleRequest cancleRequest = new CancleRequest();
				String url = HttpManager.urlcancleactivityapply(uid, accesstoken, oxhidetkn, activityappyid, modeid);
				cancleRequest.execute(url);
			}
		}
	}

	/**
	 * Parses a reply format that carries errorcode and error in addition to status, msg and data;
	 * errorcode is checked before status.
	 */
	private class CancleRequest extends AsyncTask<Object, Void, String> {

		private String url;

		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		};

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				resultCode = FailServer;
				initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");// 1：请求成功 2：请求失败
					int errorcode = jo.optInt("errorcode");// 0：请求正常 1：请求错误
					// On errorcode 1 the reply is handled here alone: a login-expiry error opens
					// the timeout dialog, any other error is toasted, and resultCode and
					// initCResult are left untouched.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							// 登录信息已过期
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						// status 1 needs a "data" key even though initCResult ignores it on
						// success; a missing one throws into the catch, which only prints the
						// trace with no toast.
						if (status == 1) {
							resultCode = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initCResult(msg, data);
						} else {
							resultCode = Fail;
							String message = jo.optString("msg");
							initCResult(message, "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Outside the try so the progress dialog is dismissed whether parsing succeeded,
			// failed or hit the errorcode branch.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		};

		protected void onCancelled() {
			super.onCancelled();
		};
	}

	/**
	 * On OK raises the static isRefreshlist flag on MySignUpActiveActivity, shows 取消成功 and closes
	 * this screen; FailServer and Fail only toast.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (resultCode == OK) {
			MySignUpActiveActivity.isRefreshlist = true;
			CommonUtils.ShowToast(activityInstance, "取消成功");
			finish();
		}
	}
}
