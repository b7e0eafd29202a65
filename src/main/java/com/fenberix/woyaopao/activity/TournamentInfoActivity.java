/*
 * Shows one race's details. onCreate reads the race id from the intent, and getTourInfo posts a
 * request through GetTourInfoRequest. Its onPostExecute sets PF and hands the payload to
 * initResult, which fills the shared Tour and its list of entry types. setView then updates the
 * sign-up button, the banner and the three-tab pager. The title-bar share button opens a grid
 * dialog that sends the race link to WeChat, to a Weibo share screen or to QQ, using the short URL
 * and banner bitmap obtained by that load.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.ShareGridviewAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.entity.TourType;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.PagerSlidingTabStrip;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事详情
 */
public class TournamentInfoActivity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Set in onCreate and used as the Context for dialogs, toasts and intents, including from the
	 * inner classes and listeners below.
	 */
	static public TournamentInfoActivity activityInstance = null;

	private ImageView titlebar_img;
	private RelativeLayout titlebar_btn_back;
	private RelativeLayout titlebar_btn_right2;
	private TextView titlebar_title;
	private Button buttombtn, nextbtn;

	private TournamentCommentFrag tournamentCommentFrag;
	private TournamentMoreFrag tournamentMoreFrag;
	private TournamentBasicFrag tournamentBasicFrag;

	/**
	 * The order of these titles fixes the pager positions, and it must match the cases in
	 * MyAdapter.getItem: 0 basic info, 1 details, 2 comments.
	 */
	private String[] titles = { "基本信息", "赛事详情", "赛事评价" };

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	private TextView tour_name;
	private ImageView tourfm;

	private BitmapUtils bitmapUtils;

	private SP sp;

	private String modeid;

	/**
	 * Parallel arrays indexed by share-grid position; onItemClick branches on the same indexes 0
	 * to 3.
	 */
	private int[] m_Icons, m_Names;

	private Tour tour;

	private Dialog dialog;
	private int currentTabIndex = 0;

	/**
	 * Stays null until the banner finishes loading, so a WeChat share made before then uses the
	 * app icon as its thumbnail.
	 */
	private Bitmap mybitmap;

	private int REQUEST_SHARETOWEIBO = 1004;

	/**
	 * shorturl is replaced by the server's short_url after a successful load; the WeChat, Weibo
	 * and QQ shares all link to it.
	 */
	private String shorturl = "http://running-app.example/index.php/", summary = "分享自我要跑的精彩赛事，欢迎点击查看!",
			summary2 = "分享自我要跑的精彩赛事";

	private final static int OK = 1001, FailServer = 1002, Fail = 1003;

	/**
	 * Result code written by GetTourInfoRequest before it calls initResult; the starting value
	 * 1000 matches none of OK, FailServer or Fail.
	 */
	private int PF = 1000;

	/**
	 * Cleared and refilled on each successful parse, attached to tour, and sent whole to
	 * ChooseTourTypeActivity.
	 */
	private List<TourType> tourTypes = new ArrayList<TourType>();

	private int mExtarFlag = 0;

	/**
	 * Static flag that onCreate resets to false and onResume reads; onResume does not clear it.
	 */
	public static boolean isRefresh_signup = false;

	private IWXAPI api;
	private static final int THUMB_SIZE = 99;

	/**
	 * Static, so the QQ instance is created only when it is still null and is then shared by later
	 * instances of this screen.
	 */
	private static Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournamentinfo);

		activityInstance = this;

		modeid = getIntent().getStringExtra("modeid");

		dialog = new Dialog(activityInstance, R.style.MyDialog);
		bitmapUtils = new BitmapUtils(activityInstance);
		sp = new SP(activityInstance);
		tour = new Tour();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Registers the app id with WeChat so that api.sendReq in sendWechatMSG can be used.
		api.registerApp("YOUR_WECHAT_APP_ID");
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}

		m_Icons = new int[4];
		m_Icons[0] = R.drawable.weixinselect;
		m_Icons[1] = R.drawable.pyqselect;
		m_Icons[2] = R.drawable.weiboselect;
		m_Icons[3] = R.drawable.qqselect;

		m_Names = new int[4];
		m_Names[0] = R.string.wechat_hy;
		m_Names[1] = R.string.wechat_pyq;
		m_Names[2] = R.string.weibo;
		m_Names[3] = R.string.qq;

		isRefresh_signup = false;

		// initView must run before getTourInfo, because setView, which runs after a successful
		// load, writes to the views found here.
		initView(); // 组件初始化
		// 获取赛事信息
		getTourInfo();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);

		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setVisibility(View.VISIBLE);
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.share_btn);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("赛事");

		buttombtn = (Button) findViewById(R.id.buttombtn);
		buttombtn.setOnClickListener(this);
		// The button starts grey and unclickable, and only setView can enable it, so it stays
		// disabled if the load fails.
		buttombtn.setBackgroundColor(getResources().getColor(
				R.color.orangeunclick));
		buttombtn.setClickable(false);

		tour_name = (TextView) findViewById(R.id.tour_name);
		tourfm = (ImageView) findViewById(R.id.tourfm);

		// 设置Tab标题颜色
		PagerSlidingTabStrip.tabTextColor = 0xffe73a0b;

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);

		// A limit of 3 with only 3 tabs keeps every page alive instead of recreating them as the
		// user swipes.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));

		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.buttombtn) {
			// isLogin is stored as text and parsed here; 0 means logged out. A non-numeric value
			// would throw NumberFormatException.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				Intent intent = new Intent(activityInstance,
						ChooseTourTypeActivity.class);
				// ArrayList is Serializable, so the whole list of entry types travels in the
				// extras.
				intent.putExtra("types", (Serializable) tourTypes);
				intent.putExtra("title", tour.getMatchname());
				intent.putExtra("modeid", tour.getMatchinfoid());
				startActivity(intent);
			}
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			showShareDialog();
		}
	}

	/**
	 * 显示分享对话框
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions 0 and 1 pass WeChat scene values 0 and 1, the SDK's chat and moments
				// scenes; position 2 opens the Weibo share screen.
				if (position == 0) {
					sendWechatMSG(true, true, 0);
				} else if (position == 1) {
					sendWechatMSG(true, true, 1);
				} else if (position == 2) {
					Intent intent = new Intent(activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra("content", summary2);
					intent.putExtra("shareurl", shorturl);
					intent.putExtra("title", tour.getMatchname());
					intent.putExtra("img", tour.getFile_path());
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					startActivity(intent);
				} else {
					final Bundle params = new Bundle();
					params.putString("imageUrl",
							HttpManager.m_serverAddress + tour.getFile_path());
					params.putString("appName",
							getString(R.string.app_name));
					params.putInt("req_type", 1);
					params.putString("targetUrl", shorturl);
					params.putString("title",
							tour.getMatchname());
					params.putString("summary",
							tour.getMatchscale());
					params.putInt("cflag", mExtarFlag);
					doShareToQQ(params);
				}
				// Runs after every branch, so the sheet closes whichever target was chosen.
				alertDialog.dismiss();
			}
		});

		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();

		// Applied after show(): the decor padding is removed and the width is set to fill the
		// parent, so the sheet spans the full screen width at the bottom.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);

	}

	/**
	 * Supplies the three tab fragments; getCount is titles.length, so only positions 0 to 2 are
	 * requested while titles has three entries.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		String[] _titles;

		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);

			_titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _titles[position];
		}

		@Override
		public int getCount() {
			return _titles.length;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;

			// Each fragment is cached in an activity field, so when setView builds a new adapter,
			// getItem returns the same instances. Tabs 0 and 1 receive the Tour object, while tab
			// 2 needs only modeid.
			switch (position) {
			case 0:

				if (tournamentBasicFrag == null) {
					tournamentBasicFrag = new TournamentBasicFrag();

					Bundle bundle = new Bundle();
					bundle.putSerializable("tour", tour);
					tournamentBasicFrag.setArguments(bundle);
				}
				fragment = tournamentBasicFrag;
				break;
			case 1:
				if (tournamentMoreFrag == null) {
					tournamentMoreFrag = new TournamentMoreFrag();

					Bundle bundle = new Bundle();
					bundle.putSerializable("tour", tour);
					tournamentMoreFrag.setArguments(bundle);
				}
				fragment = tournamentMoreFrag;
				break;
			case 2:
				if (tournamentCommentFrag == null) {
					tournamentCommentFrag = new TournamentCommentFrag();

					Bundle bundle = new Bundle();
					bundle.putString("modeid", modeid);

					tournamentCommentFrag.setArguments(bundle);
				}
				fragment = tournamentCommentFrag;
				break;
			default:
				fragment = new TournamentBasicFrag();
				break;
			}

			return fragment;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Records the page on each scroll callback, so currentTabIndex follows the page being dragged,
	 * not only the one finally settled on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		currentTabIndex = position;

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * With no network, only a toast is shown and no request is made, so the button keeps the
	 * disabled state set in initView.
	 */
	private void getTourInfo() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		} else {

			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				GetTourInfoRequest getTourInfoRequest = new GetTourInfoRequest();
				// A logged-out user sends empty strings for uid, access token and the oxhidetkn
				// value.
				String url = HttpManager.urlmatchAppDetails(modeid, "", "", "");
				getTourInfoRequest.execute(url);
				System.out.println(url);
			} else {
				// A logged-in user's credentials are read from SP, and each must be present
				// because toString is called on it.
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				GetTourInfoRequest getTourInfoRequest = new GetTourInfoRequest();
				String url = HttpManager.urlmatchAppDetails(modeid, uid,
						accesstoken, oxhidetkn);
				getTourInfoRequest.execute(url);
			}

		}
	}

	/**
	 * Acts on PF: FailServer shows a timeout toast, Fail shows the server's message, and OK parses
	 * returnData into tour and tourTypes, then calls setView.
	 */
	private void initResult(String returnMessage, String returnData) {

		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				// Clearing first keeps a repeated load from adding the entry types twice.
				tourTypes.clear();

				JSONObject jo = new JSONObject(returnData);

				tour.setIsMyFollow(jo.optInt("isMyFollow"));
				tour.setApplyremark(jo.optInt("applyremark"));

				shorturl = jo.optString("short_url");

				String map_matchinfo = jo.optString("map_matchinfo");

				// map_matchinfo arrives as text and is parsed again. If the key is missing,
				// optString gives "", the JSONObject constructor throws, and the catch below shows
				// the parse-error toast.
				JSONObject jomap_matchinfo = new JSONObject(map_matchinfo);

				tour.setMatchname(jomap_matchinfo.optString("matchname"));
				tour.setMatchinfoid(jomap_matchinfo.optString("matchinfoid"));
				tour.setMatchstarttime(jomap_matchinfo
						.optString("matchstarttime"));
				tour.setApplystarttime(jomap_matchinfo
						.optString("applystarttime"));
				tour.setApplyendtime(jomap_matchinfo.optString("applyendtime"));
				tour.setMatchaddress(jomap_matchinfo.optString("matchaddress"));
				tour.setMatchcreaterpeople(jomap_matchinfo
						.optString("matchcreaterpeople"));
				tour.setMatchcreatertime(jomap_matchinfo
						.optString("matchcreatertime"));
				tour.setMatchscale(jomap_matchinfo.optString("matchscale"));
				tour.setMatchstate(jomap_matchinfo.optInt("matchstate"));
				tour.setFile_path(jomap_matchinfo.optString("pathbanner"));
				tour.setIsneeddraw(jomap_matchinfo.optInt("isneeddraw"));// 是否需要抽签

				String list_matchcharge = jo.optString("list_matchcharge");

				JSONArray jatype = new JSONArray(list_matchcharge);

				tour.setSignupnums(jomap_matchinfo.optInt("applysnum"));
				tour.setAllnum(jomap_matchinfo.optInt("numtol"));
				tour.setApplystates(jomap_matchinfo.optInt("applystates"));

				for (int i = 0; i < jatype.length(); i++) {

					JSONObject jotype = jatype.optJSONObject(i);

					TourType tourType = new TourType();

					tourType.setFee(jotype.optString("fee"));
					tourType.setMatchchargeid(jotype.optString("matchchargeid"));
					tourType.setIschecked(false);
					tourType.setMatchtype(jotype.optInt("matchtype"));
					tourType.setProjecttype(jotype.optString("projecttype"));

					String teampersonnum = jotype.optString("teampersonnum");

					// teampersonnum is set only when the raw string is non-empty; otherwise the
					// TourType keeps its default value.
					if (!Util.isEmpty(teampersonnum)) {

						tourType.setTeampersonnum(jotype
								.optInt("teampersonnum"));

					}

					tourType.setNeralynum(jotype.optInt("neralynumber"));
					tourType.setMatchnumber(jotype.optInt("matchnumber"));
					// Every entry type copies the race-level isneeddraw flag, not a per-type
					// value.
					tourType.setIsneeddraw(jomap_matchinfo.optInt("isneeddraw"));// 该组是否需要抽签

					tourType.setTramnum(jotype.optInt("tramnum"));
					tourType.setTeamnumofnow(jotype.optInt("teamnumofnow"));

					tourTypes.add(tourType);

				}

				// The Tour is given the same list object that the button handler passes on.
				tour.setTourTypes(tourTypes);

				setView();

			} catch (Exception e) {
				// Any exception, including a bad list_matchcharge, skips setView, so the button
				// and header stay as they were; tourTypes may hold only the types parsed before
				// the failure.
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}

		}
	}

	/**
	 * Picks the button state in a fixed order: an existing registration first, then a full race,
	 * then applystates 1 open, 2 closed, 3 not yet open, and any other value unknown. Only state 1
	 * makes the button clickable.
	 */
	private void setView() {
		if (tour != null) {
			// 按钮设置
			if (tour.getApplyremark() == 1) {
				buttombtn.setText("已报名");
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orangeunclick));
				buttombtn.setClickable(false);
			} else if (tour.getSignupnums() >= tour.getAllnum()
					&& tour.getIsneeddraw() == 0) {
				buttombtn.setText("报名已满");
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orangeunclick));
				buttombtn.setClickable(false);
			} else if (tour.getApplystates() == 1) {

				buttombtn.setText("立即报名");
				buttombtn.setVisibility(View.VISIBLE);
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orange));
				buttombtn.setClickable(true);

			}

			else if (tour.getApplystates() == 2) {
				buttombtn.setText("报名截至");
				buttombtn.setVisibility(View.VISIBLE);
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orangeunclick));
				buttombtn.setClickable(false);

			}

			else if (tour.getApplystates() == 3) {
				buttombtn.setText("等待报名");
				buttombtn.setVisibility(View.VISIBLE);
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orangeunclick));
				buttombtn.setClickable(false);

			}

			else {
				buttombtn.setText("未知");
				buttombtn.setVisibility(View.VISIBLE);
				buttombtn.setBackgroundColor(getResources().getColor(
						R.color.orangeunclick));
				buttombtn.setClickable(false);

			}

			if (!Util.isEmpty(tour.getMatchname())) {
				tour_name.setText(tour.getMatchname());
			}

			// The loading and failure placeholders and RGB_565 are set before display so they
			// apply to this banner request.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

			bitmapUtils.display(tourfm, HttpManager.m_serverAddress
					+ tour.getFile_path(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View container, String url,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {

					// The loaded bitmap is kept for the WeChat thumbnail in sendWechatMSG; a
					// failed load leaves mybitmap null.
					mybitmap = bitmap;

					tourfm.setImageBitmap(bitmap);

				}

				@Override
				public void onLoadFailed(View container, String url, Drawable drawable) {

				}
			});

			// A new adapter is set so the pager asks for its pages again after the load; the
			// cached fragments are reused, as getItem shows.
			pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));

			tabs.setViewPager(pager);
		}
	}

	/**
	 * 获取赛事信息
	 */
	private class GetTourInfoRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		/**
		 * Runs off the main thread. args[0] is the full URL built by getTourInfo, and it is posted
		 * with no body parameters.
		 */
		protected String doInBackground(Object... args) {

			url = (String) args[0];

			return HttpManager.doPost(url, null);
		}

		protected void onPostExecute(String result) {
			// A null result and the literal ERROR are both reported as a server timeout.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);

					String status = jo.optString("status");

					// errorcode 1 shows either the login-timeout dialog or the error text.
					// initResult is not called on this path, so PF and the screen are left
					// unchanged.
					if (jo.optInt("errorcode") == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						if (status.equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							// getString throws JSONException if data is missing; the catch below
							// handles this as a parse error.
							String data = jo.getString("data");
							initResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initResult(message, "");
						}
					}

				} catch (JSONException e) {
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Reached on every path, because the catch does not rethrow, so the progress dialog
			// shown in onPreExecute is always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 发送微信消息
	 * 
	 * @param weixin
	 * @param pengyouquan
	 * @param flag
	 */
	private void sendWechatMSG(boolean weixin, boolean pengyouquan, int flag) {
		// Builds a WeChat webpage message from the short URL, the displayed race name and the
		// fixed summary. flag becomes the request scene, and the two boolean parameters are not
		// read.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = tour_name.getText().toString();
		msg.description = summary;
		Bitmap thumbBmp = null;
		// Both thumbnails are scaled to a 99 by 99 square. The decoded app icon is recycled once
		// its scaled copy exists, because only the copy is sent.
		if (mybitmap != null) {
			thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.appicon);
			thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE,
					true);
			thumb.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;

		api.sendReq(req);
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or just the time in
	 * milliseconds when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	private void doShareToQQ(final Bundle params) {
		mTencent.shareToQQ(activityInstance, params, qqShareListener);
	}

	/**
	 * Shared by doShareToQQ and onActivityResult, so a share result from either path gives the
	 * same cancel, success or error toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			CommonUtils
					.ShowToast(
							activityInstance,
							getString(R.string.weibosdk_demo_toast_share_canceled));
		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.ShowToast(activityInstance, "分享成功!");
		}

		@Override
		public void onError(UiError e) {
			CommonUtils
					.ShowToast(
							activityInstance,
							getString(R.string.weibosdk_demo_toast_share_failed)
									+ e.errorMessage);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the static Tencent instance's resources, but the field keeps the instance, so a
		// later onCreate does not create a new one.
		if (mTencent != null) {
			mTencent.releaseResource();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10103: QQ分享的请求码
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			// The result is passed to the same qqShareListener used when the share was started.
			Tencent.handleResultData(data, qqShareListener);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the race as registered and disables the button locally, without fetching the
		// details again.
		if (isRefresh_signup) {
			tour.setApplyremark(1);
			buttombtn.setText("已报名");
			buttombtn.setBackgroundColor(getResources().getColor(
					R.color.orangeunclick));
			buttombtn.setClickable(false);
		}
	}

}
