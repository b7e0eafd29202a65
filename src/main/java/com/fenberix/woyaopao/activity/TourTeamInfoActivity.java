/*
 * Shows one team's details for a match and pages through the team's member list. onCreate reads
 * the team's fields from the launching Intent, builds a list header with the head image, counts
 * and a signup progress bar, then asks getData for the first page. getData builds the list URL and
 * runs GetTeamMemberListRequest, whose onPostExecute sets PF to a result code and then calls
 * initresult to parse members and team info into shared fields. Pull-to-refresh and load-more go
 * back through getData after a 500 ms delay.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.TourTeamMemberAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：TourTeamInfoActivity
 * 功能：赛事界面的，加入团队赛事的参赛界面
 */

public class TourTeamInfoActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	/**
	 * Refresh makes getData reset paging to page 0; the "more" type keeps CurrentPage as
	 * initresult left it.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private TextView infomore,teamnametv,alreadynumtv,progresstv,neralynumtv,btn_join;
	private ProgressBar pb_progressbar;
	private CircularImage teamhead;
	private XListView listview;

	private Handler mHandler;
	private TourTeamMemberAdapter teamMemberAdapter;
	/**
	 * The adapter holds this same list, so initresult clears and fills it in place and then calls
	 * notifyDataSetChanged; replacing the list object would leave the adapter showing the old one.
	 */
	private List<Member> members = new ArrayList<Member>();
	private Dialog dialog;
	private SP sp;
	private String traminfoid;
	private String modeid;
	private String title;
	private String matchchargeid;
	private String projecttype;
	private String teamname;
	private String teamdescription;
	private String creator;
	private int neralynum;
	private int overnum;
	/**
	 * Result code that onPostExecute sets just before initresult reads it; the starting 1000
	 * matches none of OK, FailServer or Fail.
	 */
	private int PF = 1000;
	private String file_path;
	private BitmapUtils bitmapUtils;
	public static TourTeamInfoActivity activityInstance = null;
	/**
	 * Static, so the page counter is shared by every instance of this screen and outlives it; only
	 * a refresh resets it to 0.
	 */
	private static int CurrentPage = 0;
	
	/**
	 * Values stored in PF to tell initresult whether the request timed out, was rejected by the
	 * server or succeeded.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	
	 
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_tourteaminfo);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		
		traminfoid = getIntent().getStringExtra("traminfoid");
		modeid = getIntent().getStringExtra("modeid") ;
		projecttype = getIntent().getStringExtra("projecttype");
		title = getIntent().getStringExtra("title");
		matchchargeid = getIntent().getStringExtra("matchchargeid");
		teamname = getIntent().getStringExtra("teamname");
		// Both counts default to 0 when the extra is absent; the header and progress bar are built
		// only from these two values.
		neralynum = getIntent().getIntExtra("neralynum", 0);
		overnum = getIntent().getIntExtra("overnum", 0);
		file_path = getIntent().getStringExtra("file_path");
		initView();
		getData(WHAT_DID_REFRESH);
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) this.findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("团队详情");
		
		teamMemberAdapter = new TourTeamMemberAdapter(activityInstance, members);
		listview = (XListView)findViewById(R.id.listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.tourteamheaderview, null);
		infomore = (TextView) headerView.findViewById(R.id.infomore);
		infomore.setOnClickListener(this);
		teamnametv = (TextView) headerView.findViewById(R.id.teamname);
		teamnametv.setText(teamname);
		teamhead = (CircularImage)headerView.findViewById(R.id.teamhead);
		btn_join = (TextView) headerView.findViewById(R.id.btn_join);
		btn_join.setOnClickListener(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The stored file path is appended to the server address; the placeholder drawable shows
		// while loading and if loading fails.
		bitmapUtils.display(teamhead, HttpManager.m_serverAddress+file_path);
		alreadynumtv = (TextView) headerView.findViewById(R.id.alreadynum);
		alreadynumtv.setText("已报名: "+ neralynum+ "人");
		neralynumtv = (TextView) headerView.findViewById(R.id.overplusnum);
		neralynumtv.setText("剩余 : "+ overnum + "人");
		pb_progressbar = (ProgressBar) headerView.findViewById(R.id.pb_progressbar);
		// Capacity is signed-up plus remaining, e.g. 6 and 4 give max 10, progress 6 and the text
		// "6/10".
		pb_progressbar.setMax(neralynum + overnum);
		pb_progressbar.setProgress(neralynum);
		progresstv = (TextView) headerView.findViewById(R.id.progresstv);
		progresstv.setText(neralynum+"/"+(neralynum + overnum));
		
		listview.addHeaderView(headerView);
		listview.setAdapter(teamMemberAdapter);
		listview.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titlebar_btn_back){
			finish();
		}else if(v.getId() == R.id.infomore){
			showInfoDialog();
		}else if(v.getId() == R.id.btn_join){
			Intent intent = new Intent(activityInstance, TourSignUpActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("title", title);
			intent.putExtra("matchchargeid", matchchargeid);
			intent.putExtra("projecttype", projecttype);
			intent.putExtra("traminfoid", traminfoid);
			// Passes the match and team identifiers so the signup screen can enroll into this
			// team, with toursignuptype fixed at 2.
			intent.putExtra("toursignuptype", 2);
			startActivity(intent);
			 // The chooser screen's static instance may be null, so any exception is caught and
			 // printed and this screen still finishes.
			 try{
				 ChooseTourTeamActivity.activityInstance.finish();
				}catch(Exception e){
					e.printStackTrace();
				}
			finish();
		}
	}
	/**
	 * creator and teamdescription are set only by a successful initresult, so before the first
	 * load they are null and the dialog shows them empty.
	 */
	private void showInfoDialog(){
		// 自定义Dialog
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.mydialog_teaminfo, null);
		
		TextView teamname_tv = (TextView) view.findViewById(R.id.teamname_tv);
		TextView creatortv = (TextView) view.findViewById(R.id.creator);
		TextView maxnum = (TextView) view.findViewById(R.id.maxnum);
		TextView summarytv = (TextView) view.findViewById(R.id.summarytv);
		teamname_tv.setText(teamname);
		creatortv.setText(creator);
		// The int addition runs before string concatenation, so 6 and 4 display as "10人", not
		// "64人".
		maxnum.setText(neralynum + overnum + "人");
		summarytv.setText(teamdescription);
		 
		alertDialog.setContentView(view);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	//获取网络数据
	private void getData(int type){
		// Without a network only a toast appears and CurrentPage is left unchanged.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, this.getString(R.string.net_error));
		} else {
			if(type == WHAT_DID_REFRESH){
				CurrentPage = 0;
			}
			// An isLogin of 0 sends the request with empty user id and token; otherwise the stored
			// id and oxhidetkn go along. The page size 10 matches the full-page check in
			// initresult.
			if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0){
				GetTeamMemberListRequest getTeamMemberListRequest = new GetTeamMemberListRequest();
				String url = HttpManager.urlmatchAppJoinTeamList(CurrentPage,10,"", "", modeid, traminfoid);
				getTeamMemberListRequest.execute(url);
				System.out.println(url);
			}else{
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String uid = sp.getLoginMessage().get("id").toString();
				GetTeamMemberListRequest getTeamMemberListRequest = new GetTeamMemberListRequest();
				String url = HttpManager.urlmatchAppJoinTeamList(CurrentPage,10,uid, oxhidetkn,modeid, traminfoid);
				getTeamMemberListRequest.execute(url);
				System.out.println(url);
			}
		}
	}
	/**
	 * Branches on PF; on OK, page 0 clears the list first so a refresh replaces rows instead of
	 * appending to them.
	 */
	private void initresult(String returnMessage, String returnData) {
		onLoad();
		if(PF == FailServer){
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if(PF == Fail){
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}else if(PF == OK){
			try {
				if (CurrentPage == 0) {
					members.clear();
				}
				JSONObject jodata = new JSONObject(returnData);
				String matchapplylist = jodata.optString("matchapplylist");
				String teaminfo = jodata.optString("teaminfo");
				// The data string holds a teaminfo object and a matchapplylist array, each stored
				// as a string and parsed a second time here.
				JSONObject teaminfojo = new JSONObject(teaminfo);
				creator = teaminfojo.optString("username");
				teamdescription = teaminfojo.optString("teamdescription");
				JSONArray ja = new JSONArray(matchapplylist);
				for(int i =0; i< ja.length(); i++){
					JSONObject jo = ja.optJSONObject(i);
					Member member = new Member();
					member.setHeadurl(jo.optString("file_path"));
					member.setUname(jo.optString("username"));
					member.setTel(jo.optString("telephone"));
					String province = jo.optString("province");
					String city = jo.optString("city");
					// Province and city are joined with two spaces, e.g. "A" and "B" give "A  B";
					// an empty province with city "B" gives "  B", and an empty city leaves the
					// province alone.
					String loc = "";
					if(Util.isEmpty(province)){
						loc = "";
					}else{
						loc = province;
					}
					if(!Util.isEmpty(city)){
						loc = loc +"  "+city;
					}
					member.setLocation(loc);
					members.add(member);
				}
				onLoad();
				teamMemberAdapter.notifyDataSetChanged();
			
				// A full page of 10 advances CurrentPage and allows load-more; e.g. 7 rows leave
				// the page unchanged and turn load-more off as the last page.
				if(ja.length() >= 10){
					CurrentPage ++;
					listview.setPullLoadEnable(true);
				}else{
					listview.setPullLoadEnable(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtils.ShowToast(activityInstance, "解析异常");
			}
		}
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Runs on the Handler created in onCreate, so getData and the AsyncTask start from the
		// main thread 500 ms later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}
	/**
	 *加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}
	/**
	 * 刷新数据后调用的方法
	 */
	private void onLoad() {
		// Stops both indicators whichever one started the request; initresult calls it at its
		// start and again after a successful parse.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	/**
	 * A new task is created for each request; params[0] is the URL, posted with no body, and the
	 * result is handled on the main thread.
	 */
	private class GetTeamMemberListRequest extends AsyncTask<Object,Void,String>{
		
		private String url;
		@Override
		protected void onPreExecute() {
			// The blocking progress dialog shows only for the first page, so load-more does not
			// cover the screen; onPostExecute closes it on every path.
			if(CurrentPage == 0){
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
			// A null body and a body of "ERROR" are both reported as a server timeout.
			if(result == null){
				PF = FailServer;
				initresult("", "");
			}else{
				if(result.toString().trim().equals("ERROR")){
					PF = FailServer;
					initresult("", "");
				}else{
					 try {
						JSONObject jo = new JSONObject(result);
						String status = jo.optString("status");
						// Status "1" passes the msg and the data string to initresult; any other
						// status passes only the server's msg for a toast.
						if(status.equals("1")){
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when data is missing, which lands in the catch
							// below and shows a parse-error toast without calling initresult.
							String data = jo.getString("data");
							initresult(msg,data);
						}else{
							PF = Fail;
							String message = jo.optString("msg");
							initresult(message,"");
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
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
