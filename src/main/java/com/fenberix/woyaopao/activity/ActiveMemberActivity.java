/*
 * Shows the members who joined the activity named by the "modeid" intent extra, in a
 * pull-to-refresh list that loads pages of 10. Tapping a member fetches that member's sign-up
 * details and shows them in a dialog. getData builds the request URL from the login values stored
 * in SP and starts GetListRequest. Its onPostExecute sorts the reply into a PF code and calls
 * initCResult, which parses rows into members and refreshes the adapter. A tap runs getSignUpInfo,
 * then GetSignUpInfoRequest, then initSResult, which fills showSignupInfoDialog through
 * ActiveSignupinfoListAdapter. PF, CurrentPage and the shared progress dialog are state that both
 * request tasks and both result handlers read and write.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveTeamMemberListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XListView;
import com.fenberix.woyaopao.view.photoview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back button is handled through View.OnClickListener, and pull-down refresh and load-more
 * come in through the XListView listener callbacks.
 */
public class ActiveMemberActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	
	private XListView listview;
	private ActiveTeamMemberListAdapter activeTeamMemberListAdapter;
	/**
	 * Backs the member list adapter. A page-0 response replaces its contents, and every later page
	 * is appended to the end.
	 */
	private List<Member> members = new ArrayList<Member>();
	
	private Dialog dialog;
	private SP sp;
	private String modeid;
	
	/**
	 * Result code that a request task sets just before calling initCResult or initSResult. The
	 * starting value 1000 matches none of OK, FailServer or Fail, so those methods do nothing
	 * until a task sets it.
	 */
	private int PF = 1000;
	private static final  int OK = 1001 ;
	private static final  int FailServer = 1002 ;
	private static final  int Fail = 1003 ;
	
	private Handler mHandler;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Zero-based page index sent with the list request. It is static, so its value is kept across
	 * instances of this screen. getData resets it to 0 on refresh, and initCResult increments it
	 * only after a full page of 10 arrives.
	 */
	private static int CurrentPage = 0;
	/**
	 * Passed to the member adapter and never changed in this class.
	 */
	private int modetype = 2;//默认是活动
	
	
	/**
	 * Static reference set in onCreate and used as the Context for dialogs, toasts, SP and the
	 * adapters.
	 */
	public static ActiveMemberActivity activityInstance = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewteammember);
		// Assigned before the Dialog and SP are built, because both take it as their context.
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		
		Intent intent = getIntent();
		// Sent with both the member-list request and the sign-up-info request.
		modeid = intent.getStringExtra("modeid");
		initView();
	}
	
	
	private void initView(){
		titlebar_btn_back = (RelativeLayout)findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView)findViewById(R.id.titlebar_title);
		titlebar_title.setText("活动成员");
		
		listview = (XListView)findViewById(R.id.listview);
		activeTeamMemberListAdapter = new ActiveTeamMemberListAdapter(activityInstance, members,false,modetype);
		listview.setAdapter(activeTeamMemberListAdapter);
		// Load-more stays off until initCResult receives a full page.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Position 0 is the list's header row, so a tap at index 3 maps to members.get(2).
				// The header itself is ignored.
				if(index>0){
					getSignUpInfo(members.get(index-1).getMemberid());//报名信息
				}
			}
		});
		
		// Initial load of page 0, which also shows the progress dialog.
		getData(WHAT_DID_REFRESH);
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * WHAT_DID_REFRESH starts again from page 0, while WHAT_DID_MORE asks for the current
	 * CurrentPage. When there is no network, it shows a toast and calls onLoad so the list's
	 * spinners stop.
	 */
	private void getData(int WHAT_DID) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
			return;
		} else {
			if (WHAT_DID == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// SP stores the login flag as text, and the value "0" means not logged in. In that
			// case the user is sent to the login dialog and no request is made.
			String isLogin = sp.getLoginMessage().get("isLogin").toString();// 判断是否登录成功
			if (Integer.parseInt(isLogin) == 0) {// 是否登录
				CommonUtils.showLoginDialog(activityInstance);
				return;
			}
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			GetListRequest getSignUpInfoRequest = new GetListRequest();
			// The page size of 10 here must match the ja.length() < 10 check in initCResult, which
			// decides whether more pages exist.
			String url = HttpManager.urlgetActivityAllMembers(CurrentPage, 10, uid, accesstoken, oxhidetkn,modeid);
			getSignUpInfoRequest.execute(url);
			System.out.println(url);
		}
	}
	
	/**
	 * Acts on PF as set by GetListRequest. A server failure shows a fixed timeout toast, a status
	 * failure shows the server's message, and OK parses data as an object holding a "list" array.
	 */
	private void initCResult(String message, String data){
		if(PF==FailServer){
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if(PF==Fail){
			CommonUtils.ShowToast(activityInstance, message);
		}else if(PF==OK){
			try {
				JSONObject jointdata = new JSONObject(data);
				String list = jointdata.optString("list");
				JSONArray ja = new JSONArray(list);
				// A page-0 response, from the first load or a refresh, replaces the list. Any
				// later page is appended.
				if(CurrentPage==0){
					members.clear();
				}
				for(int i=0;i<ja.length();i++){
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("nickname"));
					member.setHeadurl(jolist.optString("file_path"));
					member.setApplytime(jolist.optString("applytime"));
					member.setMemberid(jolist.optString("uid"));
					member.setUname(jolist.optString("uname"));
					// Every member from this list is given type 1.
					member.setTeammembertype(Integer.parseInt("1"));
					members.add(member);
				}
				
				// If page 0 returns 10 rows, CurrentPage becomes 1 and load-more is enabled. If it
				// returns 7 rows, CurrentPage stays 0 and load-more is turned off.
				if(ja.length()<10){
					listview.setPullLoadEnable(false);
				}else{
					CurrentPage++;
					listview.setPullLoadEnable(true);
				}
				onLoad();
				activeTeamMemberListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void onRefresh() {
		// Waits 500 ms on the main thread before reloading page 0.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Waits 500 ms, then requests the page that CurrentPage points to.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}
	
	
	/**
	 * Stops both the pull-down header and the load-more footer indicators, so it can be called
	 * after either kind of load.
	 */
	private void onLoad(){
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	
	 /***
     * 列表
     */
	private class GetListRequest extends AsyncTask<Object, Void, String> {

		private String url;
		@Override
		protected void onPreExecute() {
			// The blocking progress dialog is shown only for page 0, meaning the first load or a
			// refresh. Load-more relies on the list footer instead.
			if(CurrentPage==0){
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Called first so the refresh and load-more indicators stop whatever the outcome.
			onLoad();
			JSONObject jo;
			// A null body and a body of "ERROR" are both reported as a server timeout.
			if (result == null) { 
				PF = FailServer ;
				initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer ;
				initCResult("", "");
			}else {
				try {
					jo = new JSONObject(result);
					String status = jo.optString("status");
					// errorcode 1 is checked before status. A login error equal to
					// HttpManager.err_Login opens the re-login dialog, and any other error is
					// shown as a toast. PF is not changed here, so initCResult is not called.
					int errorcode = jo.optInt("errorcode");// 1 token过期；0不过期 
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}else{
							CommonUtils.ShowToast(activityInstance, error);
						}
					}else{
						if(status.equals("1")){
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws if "data" is missing. The exception is caught below
							// and shown as a parse-error toast.
							String data = jo.getString("data");
							initCResult(msg, data);
						}else{
							PF = Fail ;
							String message = jo.optString("msg");
							initCResult(message, "");
						}
					
					}
			} catch (JSONException e) {
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
			}
			// Runs after every branch, including JSON failures, so the progress dialog is always
			// closed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**显示报名信息*/
	@SuppressLint("InflateParams")
	private void showSignupInfoDialog(List<ActiveSignUpDynamic> activeSignUpDynamics){
		// A new dialog is built for each tap and dismissed only by the close icon or the back key.
		final Dialog alertDialog = new Dialog(activityInstance, R.style.MyDialog);
		View view = View.inflate(activityInstance, R.layout.mydialog_signupinfo, null);
		alertDialog.setContentView(view);
		ListView listview = (ListView)view.findViewById(R.id.listview);
		ActiveSignupinfoListAdapter activeSignupinfoListAdapter = new ActiveSignupinfoListAdapter(activityInstance, activeSignUpDynamics);
		listview.setAdapter(activeSignupinfoListAdapter);
		
		ImageView close_icon = (ImageView) view.findViewById(R.id.close_icon);
		close_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// 设置dialog属性：点击外围无法退出
		alertDialog.setCanceledOnTouchOutside(false);
		// The back key can still close the dialog, even though touches outside it cannot.
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	
	/**获取报名信息*/
	private void getSignUpInfo(String uid){
		// No login check is made here. The uid is the tapped member's id, while the tokens come
		// from the logged-in user's SP entry.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			return;
		} else {
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
			
			GetSignUpInfoRequest getSignUpInfoRequest = new GetSignUpInfoRequest();
			String url = HttpManager.urlgetApplyInfo(uid, oxhidetkn, modeid);
			getSignUpInfoRequest.execute(url);
			System.out.println(url);
		}
	}
	
	/***
     * 获取报名信息
     */
	private class GetSignUpInfoRequest extends AsyncTask<Object, Void, String> {

		private String url;
		@Override
		protected void onPreExecute() {
				// Always shown, and it shares the same dialog object as the list request.
				CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Classifies the reply the same way GetListRequest does, but routes it to initSResult
			// and does not touch the list indicators.
			JSONObject jo;
			if (result == null) { 
				PF = FailServer ;
				initSResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer ;
				initSResult("", "");
			}else {
				try {
					jo = new JSONObject(result);
					String status = jo.optString("status");
					int errorcode = jo.optInt("errorcode");// 1 token过期；0不过期 
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}else{
							CommonUtils.ShowToast(activityInstance, error);
						}
					}else{
						if(status.equals("1")){
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initSResult(msg, data);
						}else{
							PF = Fail ;
							String message = jo.optString("msg");
							initSResult(message, "");
						}
					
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
	
	/**
	 * For OK, data must hold an "info" object and a "dtbd" array. It builds four fixed rows (name,
	 * gender, age, email), then one row per dtbd entry, each carrying its field name, type and
	 * value.
	 */
	private void initSResult(String message, String data){
		if(PF==FailServer){
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if(PF==Fail){
			CommonUtils.ShowToast(activityInstance, message);
		}else if(PF==OK){
			
			List<ActiveSignUpDynamic> activeSignUpDynamics = new ArrayList<ActiveSignUpDynamic>();
			try {
				JSONObject jo = new JSONObject(data);
				String info = jo.optString("info");
				String dtbd = jo.optString("dtbd");
				JSONObject joinfo = new JSONObject(info);
				
				String uname = joinfo.optString("applypeoplename");//报名人姓名
				String phone = joinfo.optString("tel");//手机
				
				String age = joinfo.optString("age");//年龄
				// optInt returns 0 when "gender" is missing, so a missing gender is shown as "女".
				int sex = joinfo.optInt("gender");//性别
				String email = joinfo.optString("email");//email
				
				ActiveSignUpDynamic activeSignUpDynamic1 = new ActiveSignUpDynamic();
				activeSignUpDynamic1.setFieldname("姓名");
				activeSignUpDynamic1.setContent(uname);
				activeSignUpDynamics.add(activeSignUpDynamic1);
				
				ActiveSignUpDynamic activeSignUpDynamic3 = new ActiveSignUpDynamic();
				activeSignUpDynamic3.setFieldname("性别");
				if(sex==0){//1：男；0：女
					activeSignUpDynamic3.setContent("女");
				}else{
					activeSignUpDynamic3.setContent("男");
				}
				activeSignUpDynamics.add(activeSignUpDynamic3);
				
				ActiveSignUpDynamic activeSignUpDynamic4 = new ActiveSignUpDynamic();
				activeSignUpDynamic4.setFieldname("年龄");
				activeSignUpDynamic4.setContent(age);
				activeSignUpDynamics.add(activeSignUpDynamic4);
				
				ActiveSignUpDynamic activeSignUpDynamic5 = new ActiveSignUpDynamic();
				activeSignUpDynamic5.setFieldname("邮箱");
				activeSignUpDynamic5.setContent(email);
				activeSignUpDynamics.add(activeSignUpDynamic5);
				
				// If "dtbd" is missing, optString gives an empty string and this constructor
				// throws. The exception is caught below and no dialog is shown.
				JSONArray ja = new JSONArray(dtbd);
					for(int i=0;i<ja.length();i++){
						JSONObject jodtbd = ja.optJSONObject(i);
						ActiveSignUpDynamic activeSignUpDynamic2 = new ActiveSignUpDynamic();
						activeSignUpDynamic2.setFieldname(jodtbd.optString("fieldname"));
						activeSignUpDynamic2.setFieldtype(jodtbd.optString("fieldtype"));
						activeSignUpDynamic2.setContent(jodtbd.optString("field_value"));
						activeSignUpDynamics.add(activeSignUpDynamic2);
						
					}
					// Reached only when info and dtbd both parsed without error.
					showSignupInfoDialog(activeSignUpDynamics);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Renders sign-up rows as label and value pairs. A row whose field type is "图片" shows an image
	 * instead of text.
	 */
	public class ActiveSignupinfoListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private BitmapUtils bitmapUtils;
		private List<ActiveSignUpDynamic> list;
		private Context context;
		
		@SuppressWarnings("deprecation")
		public ActiveSignupinfoListAdapter(Context context, List<ActiveSignUpDynamic> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			this.context = context;
			// Each adapter gets its own BitmapUtils, which loads the image rows.
			bitmapUtils = new BitmapUtils(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.signupactiveinfoitem,null);
				holder = new ViewHolder();	
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.view = (LinearLayout) convertView.findViewById(R.id.view);
				holder.line = (View) convertView.findViewById(R.id.line);
				holder.tvview = (RelativeLayout) convertView.findViewById(R.id.tvview);
				holder.imgview = (RelativeLayout) convertView.findViewById(R.id.imgview);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.label_img = (TextView) convertView.findViewById(R.id.label_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActiveSignUpDynamic activeSignUpDynamic = list.get(position);
			// The constant is compared first, so a row with no field type falls into the text
			// branch.
			if("图片".equals(activeSignUpDynamic.getFieldtype())){
				holder.tvview.setVisibility(View.GONE);
				holder.imgview.setVisibility(View.VISIBLE);
				// An image row with empty content shows "未上传" and loads no image.
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					holder.content.setText("未上传");
				} else {
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
					// The content holds a path that is appended to HttpManager.m_serverAddress to
					// form the image URL.
					bitmapUtils.display(holder.img, HttpManager.m_serverAddress+activeSignUpDynamic.getContent());
					holder.content.setText(activeSignUpDynamic.getContent());
				}
			}else{
				holder.tvview.setVisibility(View.VISIBLE);
				holder.imgview.setVisibility(View.GONE);
				if (Util.isEmpty(activeSignUpDynamic.getContent())) {
					holder.content.setText("未填写");
				} else {
					holder.content.setText(activeSignUpDynamic.getContent());
				}
			}
			holder.label.setText(activeSignUpDynamic.getFieldname());
			holder.label_img.setText(activeSignUpDynamic.getFieldname());
			// All rows get a white background. Only the last row hides its divider line.
			if (position == 0) {
				holder.view.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.line.setVisibility(View.VISIBLE);
			} else if (position == list.size() - 1) {
				holder.view.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.line.setVisibility(View.GONE);
			} else {
				holder.view.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.line.setVisibility(View.VISIBLE);
			}
			// Holds just this row's content. It is passed to ViewPagerActivity together with the
			// row position when the image is tapped.
			final ArrayList<String> dataList = new ArrayList<String>();
			dataList.clear();
			dataList.add(activeSignUpDynamic.getContent());
			// The listener is set on every row, but the image view is visible only on "图片" rows.
			holder.img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, ViewPagerActivity.class);
					intent.putStringArrayListExtra("imagelist",(ArrayList<String>) dataList);
					intent.putExtra("index", position);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the child views of a recycled row so that getView skips findViewById on reuse.
		 */
		class ViewHolder {
			TextView label;
			TextView content;
			LinearLayout view;
			View line;
			RelativeLayout tvview;
			RelativeLayout imgview;
			ImageView img;
			TextView label_img;
		}
	}

	
}
