/*
 * Shows a member ranking list for one running activity and lets the user share their rank to
 * WeChat or Weibo. Creating the screen reads the activity id, title and image path from the
 * launching Intent and the user's saved name and avatar, then requests page 0 through
 * GetListRequest. That task posts the URL off the UI thread, classifies the reply into the PF
 * result code and hands it to initCResult, which fills the shared members list, the header rank
 * text, shorturl and sharetitle. The share dialog later reads shorturl, sharetitle and the loaded
 * image bitmap, so sharing only has full content after a successful response.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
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

/**
 * 活动跑量
 */
public class ActiveRunnumActivty extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	private RelativeLayout titlebar_btn_back, titlebar_btn_right2;
	private TextView titlebar_title;
	private XListView listview;
	/**
	 * Static, so the page index is shared by every instance of this screen; a refresh resets it to
	 * 0 and each full page of 10 rows advances it by one.
	 */
	private static int CurrentPage = 0;
	private ActiveRunnumListAdapter activeRunnumListAdapter;
	private Dialog dialog;
	private String modeid;
	private CircularImage myhead;
	private TextView myname, ranktv, runinfo;
	private SP sp;
	/**
	 * Backs the list adapter, so rows are added or cleared here and then shown through
	 * notifyDataSetChanged.
	 */
	private List<Member> members = new ArrayList<Member>();
	private BitmapUtils bitmapUtils;
	private String myheadurl, myuname;
	public static ActiveRunnumActivty activityInstance = null;
	private String shorturl, sharetitle, summary2 = "分享自我要跑的精彩活动跑量排名", activitytitle;
	private static Tencent mTencent;
	private String summary = "分享自我要跑的精彩活动跑量排名，欢迎点击查看!";
	private IWXAPI api;
	/**
	 * Filled only when the activity image finishes loading; stays null if the load fails or is
	 * still running.
	 */
	private Bitmap mybitmap;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewrunnumlist);
		// The static instance is used as the Context for dialogs, toasts and Intents throughout
		// the screen.
		activityInstance = this;
		// Created before any refresh or load-more callback can arrive, because both post their
		// request through this handler.
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = getIntent().getStringExtra("modeid");
		bitmapUtils = new BitmapUtils(activityInstance);
		myuname = sp.getInfoMessage().get("uname").toString();
		myheadurl = sp.getInfoMessage().get("userheadurl").toString();
		//微信分享
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		//腾讯分享
		if (mTencent == null) {
			// The QQ instance is static and created only once per process, then reused by later
			// instances.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// Icons and names are parallel arrays, and their index is the grid position that
		// onItemClick checks (0 and 1 for WeChat, 2 for Weibo).
		m_Icons = new int[3];
		m_Icons[0] = R.drawable.weixinselect;
		m_Icons[1] = R.drawable.pyqselect;
		m_Icons[2] = R.drawable.weiboselect;
		m_Names = new int[3];
		m_Names[0] = R.string.wechat_hy;
		m_Names[1] = R.string.wechat_pyq;
		m_Names[2] = R.string.weibo;
		activitytitle = getIntent().getStringExtra("activitytitle");
		file_path = getIntent().getStringExtra("file_path");
		initView();
	}
	private ImageView imgview;
	private String file_path;
	/**
	 * Wires the title bar, the list with its inflated header, and the share button, then starts
	 * the first load as a refresh.
	 */
	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);//返回
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("跑量信息");
		listview = (XListView) findViewById(R.id.listview);
		imgview = (ImageView) findViewById(R.id.imgview);
		activeRunnumListAdapter = new ActiveRunnumListAdapter(activityInstance,
				members);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activerunnum_header, null);
		myhead = (CircularImage) view.findViewById(R.id.myhead);
		myname = (TextView) view.findViewById(R.id.myname);
		if (!Util.isEmpty(myuname)) {
			myname.setText(myuname);
		}
		// 加载默认图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		// 加载失败默认图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(myhead, HttpManager.m_serverAddress + myheadurl);
		listview.addHeaderView(view);
		ranktv = (TextView) view.findViewById(R.id.ranktv);
		runinfo = (TextView) view.findViewById(R.id.runinfo);
		listview.setAdapter(activeRunnumListAdapter);
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setVisibility(View.VISIBLE);
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.share_btn);
		// The loaded bitmap is kept so the WeChat share can build its thumbnail from it; a failed
		// load leaves it null.
		bitmapUtils.display(imgview, HttpManager.m_serverAddress + file_path,new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				mybitmap = bitmap;
			}
			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
			}
		});
		// Loading as a refresh resets the page index to 0, so the first response replaces the list
		// rather than adding to it.
		getData(WHAT_DID_REFRESH);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			showShareDialog();
		}
	}
	/** 用于分享列表的图标list **/
	private int[] m_Icons;
	/** 用于分享列表的名称list **/
	private int[] m_Names;
	/**
	 * Builds a bottom-aligned dialog with a grid of share targets, and any item click dismisses it
	 * after handling.
	 */
	private void showShareDialog() {
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.mydialog_share, null);
		alertDialog.setContentView(view);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		ShareGridviewAdapter gridviewAdapter = new ShareGridviewAdapter(this,
				m_Icons, m_Names);
		gridview.requestFocus();
		gridview.setAdapter(gridviewAdapter);
		gridview.setNumColumns(4);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View arg1, int position, long arg3) {
				// The last argument becomes the WeChat request scene: 0 sends to a chat, 1 posts
				// to Moments.
				if (position == 0) {// 微信好友
					sendWechatMSG(true, true, 0);
				} else if (position == 1) {// 微信朋友圈
					sendWechatMSG(true, true, 1);
				} else if (position == 2) {// 微博
					// Weibo sharing is handed to a separate screen along with the summary, short
					// link, title and server image path.
					Intent intent = new Intent(activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra(
							"content", summary2);
					intent.putExtra(
							"shareurl", shorturl);
					intent.putExtra("title", sharetitle);
					intent.putExtra("img", file_path);
					intent.putExtra(
							ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					startActivity(intent);
				}
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);//控件显示的位置
		window.setWindowAnimations(R.style.mystyle);  //添加动画
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		// The width and height are applied after show, so the dialog spans the full screen width
		// with its content height and no padding.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}
	/**
	 * Sends a webpage message with the short link, title and summary, and converts a thumbnail to
	 * bytes for the message.
	 */
	private void sendWechatMSG(boolean sendLink, boolean withThumb, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sharetitle;
		msg.description = summary;
		Bitmap bmp = null;
		// The activity image is scaled to 80x80 when it has loaded; otherwise the app icon is
		// decoded, scaled and its full-size copy recycled.
		if(mybitmap!=null){
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE,
					THUMB_SIZE, true);
			if(thumbBmp!=null){
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
			}else{
				bmp = BitmapFactory.decodeResource(this.getResources(),
						R.drawable.appicon);
				thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
						THUMB_SIZE, true);
				bmp.recycle();
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
			}
		}else{
			bmp = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			bmp.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Transaction ids are the type followed by the current time in milliseconds, so each
		// request gets a new id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}
	private static final int THUMB_SIZE = 80;
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	/**
	 * Checks the network and the login state before building the request URL for CurrentPage with
	 * a page size of 10.
	 */
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils
					.ShowToast(activityInstance, getString(R.string.net_error));
			// Without a network the pull indicators are stopped here, because no task will run to
			// stop them.
			onLoad();
			return;
		}
		if (type == WHAT_DID_REFRESH)
			CurrentPage = 0; // 是刷新
		// An isLogin value of 0 shows the login dialog and sends no request, so the list stays as
		// it was.
		if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
			CommonUtils.showLoginDialog(activityInstance);
		} else {
			String uid = sp.getLoginMessage().get("id").toString();
			String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
			String accesstoken = sp.getLoginMessage().get("accesstoken")
					.toString();
			GetListRequest getListRequest = new GetListRequest();
			String url = HttpManager.ulrActiveMemberRunnum(uid, accesstoken,
					oxhidetkn, modeid, CurrentPage, 10);
			getListRequest.execute(url);
			System.out.println(url);
		}
	}
	/**
	 * PF holds the outcome of the latest response and starts at 1000, which matches none of the
	 * branches in initCResult.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int mExtarFlag = 0;
	/**
	 * Acts on PF: a timeout or failure shows a toast, and success parses the data object into
	 * rows, paging state and the header.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String list = jo.optString("userrunslist");//列表
				shorturl = jo.optString("shorturl");//链接
				String paiming = jo.optString("paiming");
				JSONArray ja = new JSONArray(list);
				// The list is cleared only when the page being parsed is 0, so later pages add to
				// the rows already loaded.
				if (CurrentPage == 0)
					members.clear(); // 清空记录
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("nickname"));
					member.setHeadurl(jolist.optString("file_path"));
					member.setRunnum(jolist.optString("distance"));
					member.setUname(jolist.optString("uname"));
					member.setApplytime(jolist.optString("usetime"));
					
					members.add(member);
				}
				// A page shorter than 10 rows is taken as the last one. For example, 10 rows on
				// page 0 move CurrentPage to 1 and enable load-more, and a later page of 4 rows is
				// appended and disables it.
				if (ja.length() < 10)
					listview.setPullLoadEnable(false);
				else {
					CurrentPage++;
					listview.setPullLoadEnable(true); // 可以加载更多
				}
				if(!Util.isEmpty(paiming)){//排名
					JSONObject jopaiming = new JSONObject(paiming);
					int applynum = jopaiming.optInt("applynum");
					int pm = jopaiming.optInt("pm");
					String totlenum;
					// A zero or negative applynum means no limit. With applynum 50 and pm 3 the
					// header reads a rank of 3/50, while pm 0 means the user has no uploaded run
					// yet.
					if(applynum <= 0){
						totlenum = "不限";
					}else{
						totlenum = applynum+"";
					}
					if(pm == 0){
						ranktv.setText("您尚未上传跑量");
						sharetitle = "\""+activitytitle+"\""+"活动跑量排名";
						runinfo.setText("总距离: 0公里    "+"总用时:0 分钟");
					}else{
						double zpl = jopaiming.optDouble("zpl");//总跑量
						String zhs = jopaiming.optString("zhs");//总用时
						ranktv.setText("目前排名:"+pm+"/"+totlenum);
						// The share title includes the rank only when the user has one; otherwise
						// it names just the activity.
						sharetitle = "我在"+"\""+activitytitle+"\""+"活动中跑量排名第"+pm+"位!";
						runinfo.setText("总距离: "+StringUtils.getFormatDecimal(zpl,2)+"公里    "+"总用时:"+zhs+" 分钟");
					}
				}
				onLoad();
				activeRunnumListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获取数据的异步请求
	 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {
		private String url;
		@Override
		protected void onPreExecute() {
			// The progress dialog appears only for page 0, so load-more uses only the list footer.
			if (CurrentPage == 0)
				CommonUtils.showProgressDialog(dialog); // 刷新时的dialog
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// A null reply or the literal text ERROR is treated as a server timeout.
			if (result == null) {
				PF = FailServer;
				initCResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initCResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String status = jo.optString("status");
						// errorcode 1 is checked before status and leaves PF unchanged, showing
						// either the login-timeout dialog or the server's error text.
						if (jo.optInt("errorcode") == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils
										.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws when data is missing, which ends in the parse-error
							// toast instead of initCResult.
							String data = jo.getString("data");
							initCResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initCResult(message, "");
						}
					} catch (JSONException e) {
						CommonUtils
								.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// The indicators and progress dialog are cleared on every path, including errors and
			// parse failures.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	private Handler mHandler;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private ImageView titlebar_img;
	@Override
	public void onRefresh() {
		// Both pull actions wait 500 ms before requesting, and the request type decides whether
		// the page index resets.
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
	/**
	 * Ends both the pull-to-refresh and the load-more animations and sets the refresh time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
}
