/*
 * Shows one event's running-distance leaderboard for the logged-in user: a header with their own
 * rank, distance and time, then a paged list of other runners, and a bottom sheet for sharing the
 * result to WeChat or Weibo. getData builds a request URL and runs GetListRequest off the UI
 * thread. onPostExecute sorts the reply into a PF status code, and initCResult then either shows a
 * toast or fills the header and the shared members list. initCResult also sets shorturl and
 * sharetitle. The share paths read those fields, so sharing only carries real values after the
 * first successful load.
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
 * 赛事跑量
 */
public class ViewTourRunnumActivty extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Static handle to the latest created instance. It serves as the Context for dialogs, toasts
	 * and the adapter.
	 */
	public static ViewTourRunnumActivty activityInstance = null;
	/**
	 * Result code for the last request, read by initCResult. It starts at 1000, which matches none
	 * of OK, Fail or FailServer, so initCResult does nothing until onPostExecute sets it.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int Fail = 1003;
	private static final int FailServer = 1002;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	private static final int THUMB_SIZE = 80;
	/**
	 * Zero-based page index sent to the server. It is static, so its value is kept across
	 * instances of this screen. A refresh resets it to 0, and a full page advances it.
	 */
	private static int CurrentPage = 0;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right2;
	private TextView titlebar_title;
	private XListView listview;
	private Dialog dialog;
	private SP sp;
	private ActiveRunnumListAdapter activeRunnumListAdapter;
	/**
	 * The adapter holds this same list instance, so initCResult changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	private List<Member> members = new ArrayList<Member>();
	private String modeid, tourtitle;
	private Handler mHandler;
	// 我的里面
	private ImageView titlebar_img, imgview;
	private CircularImage myhead;
	private TextView myname, runinfo, ranktv;
	private String myuname, myheadurl, shorturl, file_path;
	private BitmapUtils bitmapUtils;
	private IWXAPI api;
	/**
	 * Bitmap of the event image, filled by the load callback once imgview finishes loading. While
	 * it is null, sendWechatMSG falls back to the app icon for the thumbnail.
	 */
	private Bitmap mybitmap;
	// 分享
	private int[] m_Icons;
	private int[] m_Names;
	private String summary = "分享自我要跑的精彩赛事跑量排名，欢迎点击查看!";
	private String summary2 = "分享自我要跑的精彩赛事跑量排名";
	private String sharetitle;
	/**
	 * Static, and created only when still null, so one instance is reused across instances of the
	 * activity.
	 */
	private static Tencent mTencent;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_viewrunnumlist);
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		// modeid selects the event in the request URL. tourtitle is quoted into the share title,
		// and file_path is both the event image path and the Weibo share image.
		modeid = getIntent().getStringExtra("modeid");
		bitmapUtils = new BitmapUtils(activityInstance);
		myuname = sp.getInfoMessage().get("uname").toString();
		myheadurl = sp.getInfoMessage().get("userheadurl").toString();
		tourtitle = getIntent().getStringExtra("tourtitle");
		file_path = getIntent().getStringExtra("file_path");
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		if (mTencent == null) {
			mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
		}
		m_Icons = new int[] { R.drawable.weixinselect, R.drawable.pyqselect,
				R.drawable.weiboselect };
		m_Names = new int[] { R.string.wechat_hy, R.string.wechat_pyq,
				R.string.weibo };
		initView();
	}

	private void initView() {
		titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		titlebar_btn_right2.setVisibility(View.VISIBLE);
		titlebar_btn_right2.setOnClickListener(this);
		titlebar_img = (ImageView) findViewById(R.id.titlebar_img);
		titlebar_img.setImageResource(R.drawable.share_btn);
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("跑量");
		imgview=(ImageView) findViewById(R.id.imgview);
		listview = (XListView) findViewById(R.id.listview);
		activeRunnumListAdapter = new ActiveRunnumListAdapter(
				activityInstance, members);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_order_header = inflater.inflate(
				R.layout.activerunnum_header, null);
		myhead = (CircularImage) view_order_header.findViewById(R.id.myhead);
		myname = (TextView) view_order_header.findViewById(R.id.myname);
		if (!Util.isEmpty(myuname)) {
			myname.setText(myuname);
		}
		// These defaults apply to both display calls below. RGB_565 uses two bytes per pixel
		// instead of four.
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(myhead, HttpManager.m_serverAddress + myheadurl);
		// The completion callback keeps the loaded bitmap so it can be scaled into a share
		// thumbnail later. A failed load leaves mybitmap null.
		bitmapUtils.display(imgview, HttpManager.m_serverAddress + file_path,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
						
					}

					@Override
					public void onLoadCompleted(View arg0, String arg1,
							Bitmap arg2, BitmapDisplayConfig arg3,
							BitmapLoadFrom arg4) {
						mybitmap=arg2;
					}

				});
		
		runinfo = (TextView) view_order_header.findViewById(R.id.runinfo);
		ranktv = (TextView) view_order_header.findViewById(R.id.ranktv);
		listview.addHeaderView(view_order_header);
		listview.setAdapter(activeRunnumListAdapter);
		// Load-more stays off until a response returns a full page of 10 rows.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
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

	/**
	 * Loads one page of 10 rows. WHAT_DID_REFRESH restarts from page 0, and any other type
	 * requests the current CurrentPage. Every early exit calls onLoad so the list's pull
	 * indicators do not stay spinning.
	 */
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils
					.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
		} else {
			if (type == WHAT_DID_REFRESH) {
				CurrentPage = 0;
			}
			// An isLogin value of 0 means no session, so a login prompt is shown instead of
			// sending a request.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
				onLoad();
			} else {
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String accesstoken = sp.getLoginMessage().get("accesstoken")
						.toString();
				GetListRequest getListRequest = new GetListRequest();
				// The page size of 10 here must match the less-than-10 check in initCResult, or
				// paging would stop early or never stop.
				String url = HttpManager.ulrmyMatchAppQueryUserRuns(uid,
						accesstoken, oxhidetkn, modeid, CurrentPage, 10);
				getListRequest.execute(url);
				System.out.println(url);
			}
		}
	}

	/**
	 * Applies a response according to PF. Only the OK path parses returnData, which holds
	 * userrunslist (the rows), short_url (the share link) and mapgeren (the user's own stats). A
	 * JSONException in that path is only printed, so the header and list keep their previous
	 * contents.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			JSONObject jo;
			try {
				jo = new JSONObject(returnData);
				String list = jo.optString("userrunslist");
				shorturl = jo.optString("short_url");
				String mapgeren = jo.optString("mapgeren");
				// mapgeren is a nested JSON string parsed on its own. distance is formatted to 2
				// decimals, so 12.3456 shows as 12.35.
				JSONObject mapgerenjo = new JSONObject(mapgeren);
				double distance = mapgerenjo.optDouble("distance");
				String distances = StringUtils.getFormatDecimal(distance, 2);
				String usetime = mapgerenjo.optString("usetime");
				int numtotle = mapgerenjo.optInt("numtotle");
				int sank = mapgerenjo.optInt("sank");
				// A rank of 0 means the user has no uploaded distance. The header then shows zero
				// totals, and the share title leaves out a rank. Otherwise, with a rank of 3 out
				// of 50, the header reads 3/50 and the title says rank 3.
				if (sank == 0) {
					ranktv.setText("您尚未上传跑量");
					runinfo.setText("总距离:" + "0" + "公里" + "    " + "总用时:"
							+ "0" + "分钟");
					sharetitle = "\"" + tourtitle + "\"" + "赛事中跑量排名";
				} else {
					ranktv.setText("目前排名:" + sank + "/" + numtotle);
					runinfo.setText("总距离:" + distances + "公里" + "    "
							+ "总用时:" + usetime + "分钟");
					sharetitle = "我在" + "\"" + tourtitle + "\"" + "赛事中跑量排名第"
							+ sank + "位!";
				}
				JSONArray ja = new JSONArray(list);
				// On page 0 the old rows are cleared, so a refresh replaces the list. Later pages
				// append.
				if (CurrentPage == 0) {
					members.clear();
				}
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
				// A short page means the server has no more rows. Example: page 0 returns 10 rows,
				// so CurrentPage becomes 1 and load-more is enabled. Page 1 then returns 4 rows,
				// which are appended, and load-more turns off.
				if (ja.length() < 10) {
					listview.setPullLoadEnable(false);
				} else {
					CurrentPage++;
					listview.setPullLoadEnable(true);
				}
				// When the list is empty the share button is hidden. Nothing here makes it visible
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

	@Override
	public void onRefresh() {
		// The 500 ms delay runs on the handler created in onCreate, so getData still starts its
		// AsyncTask from the main thread.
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
	 * Ends both the pull-to-refresh and the load-more animation and sets the refresh label. It is
	 * safe to call when neither is active.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * 分享对话框
	 */
	private void showShareDialog() {
		// Builds a bottom sheet of three share targets. Each tap sends or launches one share and
		// then dismisses the sheet.
		final Dialog alertDialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.mydialog_share, null);
		alertDialog.setContentView(view);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		ShareGridviewAdapter gridviewAdapter = new ShareGridviewAdapter(this,
				m_Icons, m_Names);
		gridview.requestFocus();
		gridview.setAdapter(gridviewAdapter);
		// There are 3 items laid out in 4 columns, so they fill a single row.
		gridview.setNumColumns(4);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Positions follow the order of m_Icons and m_Names: 0 is a WeChat chat, 1 is
				// WeChat Moments, 2 is Weibo.
				if (position == 0) {// 微信好友
					sendWechatMSG(true, true, SendMessageToWX.Req.WXSceneSession);
				} else if (position == 1) {// 微信朋友圈
					sendWechatMSG(true, true,
							SendMessageToWX.Req.WXSceneTimeline);
				} else if (position == 2) {
					// The Weibo share is handed to a separate activity, which receives the text,
					// link, title and image path as extras.
					Intent intent = new Intent(activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra("content", summary2);
					intent.putExtra("shareurl", shorturl);
					intent.putExtra("title", sharetitle);
					intent.putExtra("img", file_path);
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					startActivity(intent);
				}
				// The sheet is dismissed for any tap, including positions that match no branch.
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		// Removing the decor padding and using full width with wrapped height makes the sheet span
		// the screen edge to edge at the bottom.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/**
	 * Posts the URL in the background and turns the reply into a PF value before calling
	 * initCResult on the UI thread.
	 */
	private class GetListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			// The progress dialog appears only while no rows are shown, which usually means the
			// first load. Refresh and load-more rely on the list's own indicators.
			if (members.isEmpty()) {
				CommonUtils.showProgressDialog(dialog);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// A null result or the text ERROR is treated as a server timeout below.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply and the text ERROR both set FailServer. A JSON reply then goes through
			// two checks: errorcode 1 first, and only after that status.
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
						// errorcode 1 is handled here directly and never reaches initCResult. A
						// login-expired error opens the timeout dialog, and any other error shows
						// as a toast.
						if (jo.optInt("errorcode") == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils
										.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							// Status "1" is success, and its data string goes to initCResult. Any
							// other status passes msg as the error text.
							if (status.equals("1")) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initCResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initCResult(message, "");
							}
						}
					} catch (JSONException e) {
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Runs on every path, including parse errors, so the indicators and the progress
			// dialog are always closed.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Builds a unique request id from the type prefix followed by the current time in
	 * milliseconds. A null type gives the time alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	/**
	 * Shares shorturl and sharetitle as a web page to the WeChat scene given by flag. Only flag is
	 * read here; isShare and withThumb are not.
	 */
	private void sendWechatMSG(boolean isShare, boolean withThumb, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sharetitle;
		msg.description = summary;
		// Both branches scale to an 80x80 thumbnail. The loaded event image is used when
		// available, otherwise the app icon.
		if (mybitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE,THUMB_SIZE, true);
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		} else {
			// The decoded icon is recycled once the scaled copy exists, because only the copy is
			// needed for thumbData.
			Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,THUMB_SIZE, true);
			thumb.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

}
