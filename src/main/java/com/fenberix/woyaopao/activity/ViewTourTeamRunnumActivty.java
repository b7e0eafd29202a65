/*
 * Shows a paged ranking of teams by total running distance and time for one event. A header row
 * shows the signed-in user's own team, tapping a row opens that team's member details, and the
 * ranking can be shared. onCreate reads the event id, title and banner path from the intent and
 * sets up the share clients, then initView builds the list and header and requests the first page
 * through getData. getData reads the login fields from SP and starts GetListRequest; its
 * onPostExecute sets PF from the reply and passes the data to initCResult, which fills members and
 * the header and advances CurrentPage. Pull-to-refresh and load-more re-enter getData through
 * mHandler, and the banner bitmap, short_url and share title gathered on the way feed
 * showShareDialog and sendWechatMSG.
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

public class ViewTourTeamRunnumActivty extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	private static final int Fail = 1003;// 返回错误
	/**
	 * Static, so the page index is shared by every instance of this screen. It is reset to 0 for
	 * any load other than WHAT_DID_MORE and moves forward only in initCResult, when a full page
	 * arrives.
	 */
	private static int CurrentPage = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Only this load type shows the progress dialog.
	 */
	private final int WHAT_DID_FIRSTGET = 0;

	private static final int THUMB_SIZE = 80;
	/**
	 * OK, FailServer and Fail are the values PF takes. onPostExecute sets PF before each
	 * initCResult call, and initCResult picks its branch from it, so the two must stay in step.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	/**
	 * Static and created only while still null, so one Tencent instance is kept across instances
	 * of this activity.
	 */
	private static Tencent mTencent;
	// 返回结果状态
	private int PF = 1000;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_right2; // 分享
	private ImageView titlebar_img;

	/**
	 * Backing list of activeRunnumListAdapter. It is cleared only when a page-0 reply arrives;
	 * otherwise each page is appended.
	 */
	private List<Member> members = new ArrayList<Member>();
	private ActiveRunnumListAdapter activeRunnumListAdapter;
	private Dialog dialog;
	private SP sp;
	private BitmapUtils bitmapUtils;
	private Handler mHandler;
	// 图片分享
	private int[] m_Icons;
	private int[] m_Names;
	private IWXAPI api;
	/**
	 * Set in onCreate and used as the Context for intents, toasts and dialogs, including from the
	 * AsyncTask callbacks.
	 */
	public static ViewTourTeamRunnumActivty activityInstance = null;
	private String modeid;
	// 头部设置
	private View addHeaderView;
	private CircularImage myhead;
	private TextView myname;
	private TextView runinfo;
	private TextView ranktv;

	private ImageView imgview;
	/**
	 * Banner bitmap kept once imgview finishes loading. It stays null if loading fails or hasn't
	 * finished, and then sendWechatMSG falls back to the app icon.
	 */
	private Bitmap mybitmap;
	// 分享信息
	private String shorturl;
	/**
	 * Description for WeChat shares; summary2 goes to the Weibo share screen instead.
	 */
	private String summary = "分享自我要跑的精彩赛事跑量排名，欢迎点击查看!";
	private String summary2 = "分享自我要跑的精彩赛事跑量排名";
	/**
	 * Set in initCResult: a generic title when the reply has no topmap, otherwise one with the own
	 * team's rank. It stays null until a successful reply.
	 */
	private String sharetitle;
	private int mExtarFlag = 0;
	private String myteamheadurl;
	private String myteamname;
	/**
	 * Own team's id from topmap; while it is empty, tapping the header opens nothing.
	 */
	private String traminfoid;
	// 赛事名称
	private String tourtitle;
	private String file_path;
	private XListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewrunnumlist);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		modeid = this.getIntent().getStringExtra("modeid");

		/***** 图片加载器 *****/
		bitmapUtils = new BitmapUtils(activityInstance);
		// Registers with the WeChat SDK so that later sendReq calls in sendWechatMSG can be
		// dispatched.
		this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		if (mTencent == null) {
			// 第二个参数配置腾迅的APPID
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					ViewTourTeamRunnumActivty.this);
		}

		// 图片分享客显示
		m_Icons = new int[] { R.drawable.weixinselect, R.drawable.pyqselect,
				R.drawable.weiboselect };
		// Index i of m_Icons and m_Names describes the same share target; showShareDialog maps
		// grid positions 0, 1 and 2 onto them.
		m_Names = new int[] { R.string.wechat_hy, R.string.wechat_pyq,
				R.string.weibo };

		// tourtitle goes into the share title, and file_path is both the banner path and the
		// shared image; both are forwarded to the member detail screen.
		tourtitle = this.getIntent().getStringExtra("tourtitle");
		file_path = this.getIntent().getStringExtra("file_path");
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// 标题
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("团队跑量");
		imgview = (ImageView) findViewById(R.id.imgview);
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setVisibility(View.VISIBLE);
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.share_btn);

		listview = (XListView) findViewById(R.id.listview);
		activeRunnumListAdapter = new ActiveRunnumListAdapter(
				activityInstance, members);
		// Header for the own team's summary. It is added before setAdapter and removed later in
		// initCResult when the reply has no topmap.
		addHeaderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.tourteam_runnum, null);
		myhead = (CircularImage) addHeaderView.findViewById(R.id.myhead);
		myname = (TextView) addHeaderView.findViewById(R.id.myname);
		runinfo = (TextView) addHeaderView.findViewById(R.id.runinfo);
		ranktv = (TextView) addHeaderView.findViewById(R.id.ranktv);
		listview.addHeaderView(addHeaderView);
		listview.setAdapter(activeRunnumListAdapter);
		// Load-more stays off until a full page of 10 arrives.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 1 counts as the own-team header only while more than one header is
				// registered. Once initCResult removes it the count drops, and the else branch
				// maps rows straight to members.
				if (position == 1 && listview.getHeaderViewsCount() > 1) {
					if (Util.isEmpty(traminfoid)) {
					} else {
						Intent intent = new Intent(
								ViewTourTeamRunnumActivty.activityInstance,
								ViewTeamMemberRuninfoActivity.class);
						intent.putExtra("modeid", modeid);
						intent.putExtra("traminfoid", traminfoid);
						intent.putExtra("tourtitle", tourtitle);
						intent.putExtra("file_path", file_path);
						startActivity(intent);
					}
				} else if (position >= listview.getHeaderViewsCount()) {
					Intent intent = new Intent(
							ViewTourTeamRunnumActivty.activityInstance,
							ViewTeamMemberRuninfoActivity.class);
					intent.putExtra("modeid", modeid);
					intent.putExtra("traminfoid", members.get(position - listview.getHeaderViewsCount())
							.getTraminfoid());
					intent.putExtra("tourtitle", tourtitle);
					intent.putExtra("file_path", file_path);
					startActivity(intent);
				}
			}

		});
		// The banner URL is the server address plus the intent's file_path. The loaded bitmap is
		// kept only as the share thumbnail.
		bitmapUtils.display(imgview, HttpManager.m_serverAddress + file_path,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						mybitmap = bitmap;
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
					}
				});
		getData(WHAT_DID_FIRSTGET);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			this.finish();
		} else if (v.getId() == R.id.titlebar_btn_right2) {// 分享
			showShareDialog();
		}
	}

	/**
	 * Loads one page of the ranking. WHAT_DID_MORE keeps CurrentPage so the next page is
	 * requested, while the other types restart at page 0. Without network it shows a toast and
	 * calls onLoad so the pull header and footer stop spinning.
	 */
	private void getData(int type) {
		if (!HttpManager
				.isNetworkAvailable(ViewTourTeamRunnumActivty.activityInstance)) {
			CommonUtils.ShowToast(
					ViewTourTeamRunnumActivty.activityInstance,
					getString(R.string.net_error));
			onLoad();
		} else {
			if (type != WHAT_DID_MORE) {
				CurrentPage = 0;
			}
			if (type == WHAT_DID_FIRSTGET) {
				CommonUtils.showProgressDialog(dialog);
			}
			// An isLogin of 0 means no one is logged in, so the request is skipped and the login
			// dialog is shown. The value goes through Integer.parseInt, so a non-numeric stored
			// value throws here.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				CommonUtils.exitProgressDialog(dialog);
				CommonUtils
						.showLoginDialog(ViewTourTeamRunnumActivty.activityInstance);
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
				GetListRequest getListRequest = new GetListRequest();
				// The page size of 10 here must match the ja.length() < 10 check in initCResult,
				// which decides whether more pages exist.
				String url = HttpManager.ulrmyMatchAppQueryTeamRuns(uid,accesstoken, oxhidetkn, modeid, CurrentPage,	10);
				getListRequest.execute(url);
			}
		}
	}

	/**
	 * Acts on the PF that onPostExecute set: FailServer shows a timeout toast, Fail shows the
	 * server's message and OK parses returnData. Any other PF value does nothing.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(ViewTourTeamRunnumActivty.activityInstance,
					"服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(ViewTourTeamRunnumActivty.activityInstance,
					returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String list = jo.optString("listTeam");
				String topmap = jo.optString("topmap");
				shorturl = jo.optString("short_url");
				JSONArray ja = new JSONArray(list);
				// Page 0 replaces the list; later pages append to it.
				if (CurrentPage == 0) {
					members.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jolist = ja.optJSONObject(i);
					Member member = new Member();
					member.setNickname(jolist.optString("teamname"));
					member.setHeadurl(jolist.optString("filepathteam"));
					member.setRunnum(jolist.optString("distancetol"));
					member.setUname(jolist.optString("teamname"));
					member.setApplytime(jolist.optString("usetimestol"));
					member.setTraminfoid(jolist.optString("traminfoid"));
					members.add(member);
				}
				// A short page ends paging. For example, page 0 returns 10 teams, so CurrentPage
				// becomes 1 and load-more is enabled; page 1 then returns 4, so load-more is
				// disabled and CurrentPage stays 1.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					CurrentPage++;
					listview.setPullLoadEnable(true);
				}
				// An empty topmap means there is no own-team entry, so the header is removed and
				// the share title names only the event.
				if (Util.isEmpty(topmap)) {
					listview.removeHeaderView(addHeaderView);
					sharetitle = "\"" + tourtitle + "\"" + "赛事中跑量排名!";
				}else {
					JSONObject topmapjo = new JSONObject(topmap);
					String distancetol = topmapjo.optString("distancetol");
					myteamheadurl = topmapjo.optString("filepathteam");
					String numteam = topmapjo.optString("numteam");
					int rank = topmapjo.optInt("rank");
					myteamname = topmapjo.optString("teamname");
					traminfoid = topmapjo.optString("traminfoid");
					topmapjo.optString("userid");
					String usetimestol = topmapjo.optString("usetimestol");
					// Android's optString returns the text "null" for JSON null, so these replaces
					// blank such fields. They also strip "null" where it appears inside a real
					// name.
					myteamname = myteamname.replace("null", "");
					myteamheadurl = myteamheadurl.replace("null", "");
					if (!Util.isEmpty(myteamname)) {
						myname.setText(myteamname);
					}
					// If distancetol is not a number, 0 is passed to the formatter instead.
					double distancetold = 0;
					try {
						distancetold = Double.valueOf(distancetol);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					String distances = StringUtils.getFormatDecimal(distancetold, 2);
					runinfo.setText("总距离:" + distances + "公里" + "    "
							+ "总用时:" + usetimestol + "分钟");
					// A rank of 0 is taken to mean the own team has uploaded no distance yet.
					// Otherwise the rank is shown over the team count, e.g. rank 3 with numteam 20
					// gives 3/20.
					if (rank==0) {
						ranktv.setText("您尚未上传跑量");
					}else {
						ranktv.setText("目前排名:" + rank + "/" + numteam);
					}
					sharetitle = "我的团队在" + "\"" + tourtitle + "\"" + "赛事中跑量排名第" + rank + "位!";
					// These defaults are set on the shared bitmapUtils, so they also apply to any
					// later display call made through it.
					bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
					bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
					bitmapUtils.display(myhead,HttpManager.m_serverAddress + myteamheadurl);
				}
				// With no teams the share button is hidden, and no shown code makes it visible
				// again.
				if (members.isEmpty()) {
					titlebar_btn_right2.setVisibility(View.GONE);
				}
				onLoad();
				activeRunnumListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends the ranking URL off the main thread, then reads the JSON reply on the main thread.
	 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// All request parameters travel in the URL; no body map is passed.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result and a body of "ERROR" are both reported as a server timeout.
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
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 is checked before status. If the error text matches
						// HttpManager.err_Login the login-timeout dialog appears, otherwise the
						// text is toasted, and initCResult is not called in either case.
						if (errorcode == 1) {// token失效
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils
										.showLoginTimeOutDialog(ViewTourTeamRunnumActivty.activityInstance);
							} else {
								CommonUtils
										.ShowToast(
												ViewTourTeamRunnumActivty.activityInstance,
												error);
							}
						} else {
							if (status.equals("1")) {
								PF = OK;
								String msg = jo.optString("msg");
								// getString rather than optString, so a missing data field throws
								// and ends in the parse-error toast.
								String data = jo.getString("data");

								initCResult(msg, data);

							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initCResult(message, "");
							}
						}
					} catch (JSONException e) {
						CommonUtils
								.ShowToast(
										ViewTourTeamRunnumActivty.activityInstance,
										"解析错误");
						e.printStackTrace();
					}
				}
			}
			// Runs for every outcome, including token and parse errors, so the refresh and
			// load-more indicators and the progress dialog are always closed.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void onRefresh() {
		// The reload runs 500 ms later on the main thread through mHandler; onLoadMore does the
		// same for the next page.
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
	 * Ends the pull-to-refresh and load-more states and resets the shown refresh time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	// 分享dialog
	private void showShareDialog() {
		// Share sheet anchored to the bottom, listing the three targets from m_Icons and m_Names
		// in a four-column grid.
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
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The grid position is reused as the WeChat scene value: position 0 sends scene 0
				// and position 1 sends scene 1.
				if (position == 0) {
					sendWechatMSG(true, true, 0);
				} else if (position == 1) {
					sendWechatMSG(true, true, 1);
				} else if (position == 2) {
					// 新浪
					Intent intent = new Intent(
							ViewTourTeamRunnumActivty.activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra("content", summary2);
					intent.putExtra("shareurl", shorturl);
					intent.putExtra("title", sharetitle);
					intent.putExtra("img", file_path);
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					startActivity(intent);
				}
				// The sheet is dismissed after any tap, including taps on positions that have no
				// target.
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		// The layout params are applied after show(), with the decor padding zeroed, so the sheet
		// spans the full width of the screen.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/**
	 * Builds a WeChat webpage message linking to shorturl, with sharetitle and summary, and sends
	 * it to the scene given by flag. The thumbnail is mybitmap scaled to THUMB_SIZE square when it
	 * is loaded, otherwise the app icon scaled to the same size.
	 */
	private void sendWechatMSG(boolean useWebpage, boolean useSendMessageToWX,
			int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sharetitle;
		msg.description = summary;
		if (mybitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE,
					THUMB_SIZE, true);
			if (thumbBmp != null) {
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
			} else {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(),
						R.drawable.appicon);
				Bitmap thumbBmp1 = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
						THUMB_SIZE, true);
				// The decoded icon is recycled once the scaled copy exists, since only the copy is
				// sent.
				thumb.recycle();
				msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp1, true);

			}
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
					THUMB_SIZE, true);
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
	 * Builds a transaction id by appending the current time in milliseconds to type, giving
	 * "webpage" followed by the digits of the time; a null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
