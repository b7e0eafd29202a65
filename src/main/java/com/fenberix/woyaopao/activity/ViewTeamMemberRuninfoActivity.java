/*
 * Shows the logged-in user's running total and rank in a team event, with a paged list of member
 * results, and lets the user share that ranking to WeChat or Weibo. Data flows from getData, which
 * builds the paged request, through GetListRequest on a background thread, into initCResult, which
 * fills the header, the members list and the share title. The resultCode field is set just before
 * each initCResult call and selects its branch. The share dialog reads shorturl, sharetitle and
 * mybitmap, which are only set once a load has finished.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ActiveRunnumListAdapter;
import com.fenberix.woyaopao.adapter.ShareGridviewAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;
import com.fenberix.woyaopao.view.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 查看团队成员跑量
public class ViewTeamMemberRuninfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Holds which outcome initCResult should handle: OK, FailServer or Fail. Callers must set it
	 * before each call.
	 */
	private int resultCode = 1000; // 返回状态
	private static final int OK = 1001;
	private static final int FailServer = 1002; // 未返回
	private static final int Fail = 1003;
	private Dialog dialog;
	private SP sp;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right2;
	private ImageView titlebar_img;
	/**
	 * Static handle to the running screen, used below as the Context for dialogs, toasts and
	 * adapters.
	 */
	public static ViewTeamMemberRuninfoActivity activityInstance = null;
	private Handler mHandler;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private ImageView imgview;
	private XListView listview;
	private String modeid;
	private String traminfoid;
	private String tourtitle;
	private BitmapUtils bitmapUtils;
	/**
	 * Shared by the adapter and initCResult. It is cleared when page 0 arrives and appended to on
	 * later pages.
	 */
	private List<Member> members = new ArrayList<Member>();
	private ActiveRunnumListAdapter activeRunnumListAdapter;

	private CircularImage myhead;// 头像
	private TextView ranktv;// 目前排名
	private TextView runinfo;// 跑量
	private TextView myname;// 用户名
	private View addHeaderView;

	/**
	 * Zero-based page index sent with each request of 10 rows. It is static, so it lives at class
	 * level rather than per screen.
	 */
	private static int CurrentPage = 0;
	private String shorturl, sharetitle;
	private String summary = "分享自我要跑的精彩赛事跑量排名，欢迎点击查看!";
	private String summary2 = "分享自我要跑的精彩赛事跑量排名";

	private IWXAPI api;
	private int mExtarFlag = 0;
	private static final int THUMB_SIZE = 80;
	private int[] m_Names;
	private int[] m_Icons;
	/**
	 * Created only when still null, so one instance is reused by later openings of this screen in
	 * the same process.
	 */
	private static Tencent mTencent;
	private String myuname, myheadurl;
	private Bitmap mybitmap;
	private String file_path;

	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewrunnumlist);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		// The event ids and the image path come from the launching Intent; the user's name and
		// head URL come from the stored profile in SP.
		modeid = getIntent().getStringExtra("modeid");
		traminfoid = getIntent().getStringExtra("traminfoid");
		bitmapUtils = new BitmapUtils(activityInstance);
		myuname = sp.getInfoMessage().get("uname").toString();
		myheadurl = sp.getInfoMessage().get("userheadurl").toString();
		tourtitle = getIntent().getStringExtra("tourtitle");
		file_path = getIntent().getStringExtra("file_path");

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");// 微信注册
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// Index 0, 1 and 2 of these two arrays pair an icon with a label and match the grid
		// positions handled in showShareDialog.
		m_Icons = new int[] { R.drawable.weixinselect, R.drawable.pyqselect, R.drawable.weiboselect };
		m_Names = new int[] { R.string.wechat_hy, R.string.wechat_pyq, R.string.weibo };

		initView();
	}

	private void initView() {
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setVisibility(View.VISIBLE);// 分享
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.share_btn);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("成员跑量");
		listview = (XListView) findViewById(R.id.listview);

		imgview = (ImageView) findViewById(R.id.imgview);
		activeRunnumListAdapter = new ActiveRunnumListAdapter(activityInstance, members);

		// The header shows the current user's own rank, distance and time. It stays at the top of
		// the list and is removed when the server sends no rankmp.
		addHeaderView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activerunnum_header, null);
		myhead = (CircularImage) addHeaderView.findViewById(R.id.myhead);
		myname = (TextView) addHeaderView.findViewById(R.id.myname);
		if (!Util.isEmpty(myuname)) {
			myname.setText(myuname);
		}
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(myhead, HttpManager.m_serverAddress + myheadurl);
		// The event image's bitmap is kept in mybitmap so sendWechatMSG can use it as the share
		// thumbnail. It stays null if loading fails or has not finished.
		bitmapUtils.display(imgview, HttpManager.m_serverAddress + file_path, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				mybitmap = bitmap;

			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {

			}
		});
		
		runinfo = (TextView) addHeaderView.findViewById(R.id.runinfo);
		ranktv = (TextView) addHeaderView.findViewById(R.id.ranktv);

		listview.addHeaderView(addHeaderView);
		listview.setAdapter(activeRunnumListAdapter);
		// Load-more stays off until a full page of 10 rows shows that more may exist.
		listview.setPullLoadEnable(false);// 加载
		listview.setXListViewListener(this);
		// Argument 1 equals WHAT_DID_REFRESH, so the first load resets paging to page 0.
		getData(1);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			this.finish();
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			showShareDialog();
		}
	}

	// 网络请求处理
	private void getData(int DATA_VALUE) {
		if (HttpManager.isNetworkAvailable(activityInstance)) {
			// Only a refresh (1) resets the page. Load-more (2) keeps the page index advanced by
			// the last full result.
			if (DATA_VALUE == 1) {
				CurrentPage = 0;
			}
			// A stored isLogin of 0 shows the login dialog and sends no request.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();// 用户id
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetListRequest getListRequest = new GetListRequest();
				// Requests page CurrentPage with a page size of 10; that size must match the 10
				// checked in initCResult.
				String url = HttpManager.ulrmyMatchAppTeamMemberRuns(uid, accesstoken, oxhidetkn, modeid, traminfoid,CurrentPage, 10);
				getListRequest.execute(url);
				System.out.println(url);
			}
		} else {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		}
	}

	// 返回结果处理
	private void initCResult(String returnMessage, String returnData) {
		// Failure branches only stop the list's spinners. The list and header keep their earlier
		// content.
		if (resultCode == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
			onLoad();
		} else if (resultCode == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
			onLoad();
		} else if (resultCode == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				// listApply is a JSON array string of member rows, and short_url is the link that
				// both share paths send.
				String list = jo.optString("listApply");
				shorturl = jo.optString("short_url");
				String rankmp = jo.optString("rankmp");// 个人排名
				// With no personal ranking the header is dropped and a generic title is shared.
				if (Util.isEmpty(rankmp)) {
					listview.removeHeaderView(addHeaderView);
					sharetitle = "\"" + tourtitle + "\"赛事的跑量排名";
				} else {
					JSONObject rankmpjo = new JSONObject(rankmp);
					double distance = rankmpjo.optDouble("distance");
					String	distances =StringUtils.getFormatDecimal(distance,2);//将double转换为String 保留两位小数
					String usetime = rankmpjo.optString("usetime");// 分
					int numtotle = rankmpjo.optInt("numtotle");// 总人数
					int rank = rankmpjo.optInt("rank");// 排名
					// A rank of 0 means the user has not uploaded a run yet, so zeros are shown
					// and the share title leaves out a position.
					if (rank == 0) {
						ranktv.setText("您尚未上传跑量");
						runinfo.setText("总距离:0公里    总用时:0分钟");
						sharetitle = "\"" + tourtitle + "\"赛事的跑量排名";
					} else {
						// For example, rank 3 of 50 shows "目前排名:3/50" and the share title says
						// 第3位.
						ranktv.setText("目前排名:" + rank + "/" + numtotle);
						runinfo.setText("总距离:" + distances+ "公里" + "    " + "总用时:" + usetime + "分钟");
						sharetitle = "我在\"" + tourtitle + "\"" + "赛事中跑量排名第" + rank + "位!";
					}

				}
				JSONArray ja = new JSONArray(list);
				// Page 0 replaces the list, which is how a pull-to-refresh discards old rows.
				// Later pages append.
				if (CurrentPage == 0) {
					members.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("username"));
					member.setHeadurl(jolist.optString("file_path"));
					member.setRunnum(jolist.optString("distance"));
					member.setUname(jolist.optString("username"));// 用户名
					member.setApplytime(jolist.optString("usetime"));
					members.add(member);
				}
				// A page shorter than 10 marks the end. For example, 10 rows then 4 rows give 14
				// members, CurrentPage 1 and load-more turned off.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);// 加载
				} else {
					CurrentPage++;
					listview.setPullLoadEnable(true);// 加载
				}
				// Sharing is hidden once no member rows exist.
				if (members.isEmpty()) {
					titlebar_btn_right2.setVisibility(View.GONE);// 分享
				}
				// Spinners are stopped before the adapter redraws. A JSONException skips both
				// steps.
				onLoad();
				activeRunnumListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// The 500 ms delay runs getData on the main thread after the pull gesture completes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData(WHAT_DID_MORE);
			}
		}, 500);
	}

	// 停止刷新
	private void onLoad() {
		// Both indicators are stopped, because either a refresh or a load-more may have started
		// this request.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	private class GetListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {

			// The blocking progress dialog appears only while the list is empty, so later pulls
			// rely on the list's own indicators.
			if (members.isEmpty()) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null body and the literal text "ERROR" are both treated as a server timeout.
			if (result == null) {
				resultCode = FailServer;
				String returnMessage = "";
				String returnData = "";
				initCResult(returnMessage, returnData);
			} else if (result.toString().trim().equals("ERROR")) {
				resultCode = FailServer;
				String returnMessage = "";
				String returnData = "";
				initCResult(returnMessage, returnData);

			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					// 服务器错误信息处理
					int errorcode = jo.optInt("errorcode");
					// errorcode 1 takes priority over status. This branch shows the login-timeout
					// dialog or the server's error text and does not call initCResult.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else if (status.equals("1")) {
						resultCode = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initCResult(msg, data);
					} else {
						resultCode = Fail;
						String message = jo.optString("msg");
						initCResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// The progress dialog is dismissed on every path, including parse failures.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/** 显示分享框 */
	private void showShareDialog() {
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		
		View view = View.inflate(this, R.layout.mydialog_share, null);
		alertDialog.setContentView(view);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);

		ShareGridviewAdapter gridviewAdapter = new ShareGridviewAdapter(this, m_Icons, m_Names);
		gridview.requestFocus();
		gridview.setAdapter(gridviewAdapter);
		// Four columns are laid out for the three share targets defined in onCreate.
		gridview.setNumColumns(4);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 pass flag 0 or 1 as the WeChat scene: a friend chat or the
				// moments timeline.
				if (position == 0) {// 微信
					sendWechatMSG(true, true, 0);
				} else if (position == 1) {// 朋友圈
					sendWechatMSG(true, true, 1);
				} else if (position == 2) {// 新浪微博
					// Weibo sharing is handed to a separate screen, with the same link and title
					// plus the raw image path.
					Intent intent = new Intent(activityInstance, ShareToSinaweibo.class);
					intent.putExtra("content", summary2);
					intent.putExtra("shareurl", shorturl);
					intent.putExtra("title", sharetitle);
					intent.putExtra("img", file_path);
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE, ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					startActivity(intent);
				}
				// The dialog closes after any tap, including on a position with no handler.
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		// 设置弹出窗体的显示位置
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		
		// Padding is cleared and the width is forced to match the parent, so the bottom sheet
		// spans the whole screen width.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		win.setAttributes(lp);

	}

	private void sendWechatMSG(boolean sendToSession, boolean sendToTimeline, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sharetitle;
		msg.description = summary;
		// The event image is shrunk to an 80×80 thumbnail. If that bitmap is absent, the app icon
		// is decoded, scaled and used instead.
		if (mybitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE, THUMB_SIZE, true);
			if (thumbBmp != null) {
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp,true);
			}else{
				// The full-size decoded icon is recycled once its scaled copy exists; only the
				// copy is encoded.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
				Bitmap thumbBmp1 = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
				thumb.recycle();
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp1,true);
			}
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			thumb.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// The scene is taken straight from flag, 0 or 1 as chosen in the share grid.
		req.scene = flag;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// The type is prefixed to the current time in milliseconds, so requests made in different
		// milliseconds get distinct transaction ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
