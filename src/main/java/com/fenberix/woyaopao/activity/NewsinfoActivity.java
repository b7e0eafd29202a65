/*
 * Shows one article screen: a WebView with the article HTML, an author and stats header, a paged
 * comment list, a follow toggle and a four-way share sheet. onCreate calls initView, which calls
 * selectNewsinfo; its selectNewsinfoRequest hands the parsed detail to initResult, and that chains
 * into getData and GetCommentListRequest and then initCResult for comment pages. The three
 * AsyncTask subclasses share the PF field: each onPostExecute sets PF and then calls its own
 * result handler, which branches on it. The article detail must load before sharing or following
 * can work, because shorturl, the title and newsinfoid are only filled by initResult.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.NewsInfoCommentListAdapter;
import com.fenberix.woyaopao.adapter.ShareGridviewAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.entity.News;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsinfoActivity extends BaseActivity implements XListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Assigned in onCreate before any other setup and then used as the Context for dialogs,
	 * toasts, intents and adapters, including inside the AsyncTask callbacks.
	 */
	public static NewsinfoActivity activityInstance = null;
	/**
	 * Static, so it outlives one screen: onCreate creates it only when it is still null, and later
	 * instances reuse it.
	 */
	private static Tencent mTencent;
	private SP sp;
	private Dialog dialog;
	private RelativeLayout titlebar_btn_back;
	private RelativeLayout titlebar_btn_right2;
	private ImageView titlebar_img;
	private TextView titlebar_title;
	private String newsinfoid;
	private XListView listview;
	private NewsInfoCommentListAdapter commentListAdapter;
	private TextView nametv, titletv, timetv, guanzhunum, replaynum,
			viewnum, comment_num, allcomment;
	private WebView lpContent;
	private ImageView guanzhuimg;
	private LinearLayout guanzhuview;
	private TextView remark;
	private View line;
	private Button buttombtn;
	/**
	 * Outcome code of the latest response (OK, FailServer or Fail). The starting value 1000
	 * matches none of them, so a result handler called before any response would do nothing.
	 */
	private int PF = 1000;
	private News news = new News();
	private List<ActiveComment> comments = new ArrayList<ActiveComment>();
	private int isaudit;
	/**
	 * Zero-based comment page index sent to the server. It is static, so its value is shared by
	 * every instance of this screen.
	 */
	private static int CurrentPage = 0;
	/**
	 * Its value 1 is what getData compares against with the literal check type == 1 to reset
	 * paging.
	 */
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;

	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	/**
	 * Public static request flag: onResume reloads page 0 of the comments when it is true, and
	 * initView and a successful comment load set it back to false.
	 */
	public static boolean refresh_comment_info = false;
	private IWXAPI api;
	private static final int THUMB_SIZE = 99;

	/**
	 * Article link returned by the detail request and used as the target URL for every share
	 * channel; it stays null until initResult runs.
	 */
	private String shorturl;
	private String summary = "分享自我要跑的精彩文章，欢迎点击查看!";
	private String summary2 = "分享自我要跑的精彩文章";
	private Bitmap mybitmap;
	private int REQUEST_SHARETOWEIBO = 1004;
	private int mExtarFlag = 0;

	/**
	 * Parallel arrays for the share grid: index i gives the icon and the label of grid position i.
	 */
	private int m_Icons[];
	private int m_Names[];

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsinfo);
		// Must be assigned first, because the Dialog and SP built on the next lines use it as
		// their Context.
		activityInstance = NewsinfoActivity.this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		sp = new SP(activityInstance);
		newsinfoid = getIntent().getStringExtra("newsinfoid");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					this);
		}
		// This order (two WX scenes, then the weibo activity, then QQ) must match the position
		// branches in showShareDialog's item listener.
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
		initView();
	}

	/**
	 * Receives the QQ share outcome, both from shareToQQ directly and through
	 * Tencent.handleResultData in onActivityResult, and reports it with a toast; on error the
	 * SDK's errorMessage is appended.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.weibosdk_demo_toast_share_canceled));
		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.ShowToast(activityInstance, "分享成功!");
		}

		@Override
		public void onError(UiError e) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.weibosdk_demo_toast_share_failed) + e.errorMessage);
		}
	};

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
		titlebar_title.setText("跑者说");
		buttombtn = (Button) findViewById(R.id.buttombtn);
		buttombtn.setOnClickListener(this);
		// Inflated with no parent and added below as a list header, so the article, its stats and
		// the WebView scroll together with the comments.
		LayoutInflater mInflater = (LayoutInflater) getSystemService("layout_inflater");
		View headerView = mInflater.inflate(R.layout.newsinfo_header, null);
		listview = (XListView) findViewById(R.id.listview);
		// The title is read before any detail has been parsed, so initResult builds a new adapter
		// with the loaded title once it arrives.
		commentListAdapter = new NewsInfoCommentListAdapter(activityInstance,
				comments, newsinfoid, news.getNewsttitle());
		listview.addHeaderView(headerView);
		listview.setAdapter(commentListAdapter);
		nametv = (TextView) headerView.findViewById(R.id.name);
		timetv = (TextView) headerView.findViewById(R.id.time);
		titletv = (TextView) headerView.findViewById(R.id.title);
		guanzhuimg = (ImageView) headerView.findViewById(R.id.guanzhuimg);
		guanzhunum = (TextView) headerView.findViewById(R.id.guanzhunum);
		guanzhuview = (LinearLayout) headerView.findViewById(R.id.guanzhuview);
		replaynum = (TextView) headerView.findViewById(R.id.replaynum);
		viewnum = (TextView) headerView.findViewById(R.id.viewnum);
		comment_num = (TextView) headerView.findViewById(R.id.comment_num);
		allcomment = (TextView) headerView.findViewById(R.id.allcomment);
		allcomment.setOnClickListener(this);
		// Pull-to-load stays off until initCResult receives a full page of 20 comments.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		remark = (TextView) headerView.findViewById(R.id.remark);
		line = (View) headerView.findViewById(R.id.line);
		lpContent = (WebView) headerView.findViewById(R.id.webview);
		lpContent.setVerticalScrollbarOverlay(true);//滑动条不会占用空间
		WebSettings ws = lpContent.getSettings();
		// JavaScript and file access are turned on for the article HTML that initResult loads with
		// loadDataWithBaseURL.
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSavePassword(false);
		
		//下载监听
		lpContent.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
		lpContent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on the device can open this link
					}
				} else {
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///"))){

                        startActivity(new Intent(activityInstance,
								ADActivity.class).putExtra("adurl", url));
                    }
                }
                // Returning true for every URL keeps the WebView itself on the article: it never
                // navigates away, whatever the branch did.
                return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are treated as headers, so comments start at position 2; for
				// example, position 2 maps to comments.get(0).
				if (position > 1) {
					Intent intent = new Intent(activityInstance,
							AddCommentReplyActivity.class);
					intent.putExtra("commid", comments.get(position - 2)
							.getCommentinfoid());
					intent.putExtra("modeid", newsinfoid);
					intent.putExtra("newstitle", news.getNewsttitle());
					startActivity(intent);
				}
			}
		});
		// The flag is cleared before the first load, so onResume right after creation does not
		// start a second comment request alongside the one initResult chains.
		refresh_comment_info = false;
		selectNewsinfo();
	}

	@Override
	public void onClick(View v) {
		// A single handler serves the back button, the bottom comment button, the "all comments"
		// link and the share icon, and picks the action by view id.
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.buttombtn) {
			Intent intent = new Intent(activityInstance,
					AddNewsCommentActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("modeid", newsinfoid);
			// isaudit is whatever initResult last parsed, or 0 when the detail has not loaded yet.
			intent.putExtra("isaudit", isaudit);
			startActivity(intent);
		} else if (v.getId() == R.id.allcomment) {
			Intent intent = new Intent(activityInstance,
					AllNewsCommentActivity.class);
			intent.putExtra("newsinfoid", newsinfoid);
			intent.putExtra("newstitle", news.getNewsttitle());
			startActivity(intent);
		} else if (v.getId() == R.id.titlebar_btn_right2) {
			showShareDialog();
		}

	}

	private void showShareDialog() {
		// Builds a bottom sheet dialog with a four-column grid driven by m_Icons and m_Names. The
		// tapped position picks the channel.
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {
					// 分享到微信
					sendWechatMSG(true, true, SendMessageToWX.Req.WXSceneSession);
				} else if (position == 1) {
					// 分享到朋友圈
					sendWechatMSG(true, true, SendMessageToWX.Req.WXSceneTimeline);
				} else if (position == 2) {
					// 分享到微博
					Intent intent = new Intent(activityInstance,
							ShareToSinaweibo.class);
					intent.putExtra("content", summary2);
					intent.putExtra("shareurl", shorturl);
					intent.putExtra("title", news.getNewsttitle());
					intent.putExtra("img", news.getNewsinfourl());
					intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE,
							ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
					// Started for a result with REQUEST_SHARETOWEIBO, but onActivityResult only
					// acts on the QQ request code, so the reply is not read here.
					startActivityForResult(intent, REQUEST_SHARETOWEIBO);
				} else {
					// 分享到QQ
					Bundle params = new Bundle();
					// The QQ image URL is built by prefixing HttpManager.m_serverAddress to
					// newsinfourl, while the weibo intent above passes newsinfourl unchanged.
					params.putString("imageUrl", HttpManager.m_serverAddress + news.getNewsinfourl());
					params.putString("appName", getString(R.string.app_name));
					params.putInt("req_type", 1);
					params.putString("targetUrl", shorturl);
					params.putString("title", news.getNewsttitle());
					params.putString("summary", summary);
					params.putInt("cflag", mExtarFlag);

					doShareToQQ(params);
				}
				// Runs after every branch, so the sheet closes whatever channel was chosen.
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		// The window attributes are changed after show(). The decor padding is zeroed and the
		// width set to MATCH_PARENT so the sheet spans the full screen width at the bottom.
		Window win = alertDialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// 设置窗口高度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 将属性设置给窗体
		win.setAttributes(lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 0 only when the static flag asks for it; otherwise returning to this
		// screen keeps the comments already shown.
		if (refresh_comment_info) {
			getData(WHAT_DID_REFRESH);
		}
	}

	private void selectNewsinfo() {
		// Without a network only a toast is shown and no request starts, so the article stays
		// empty until the screen is opened again.
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			// isLogin is parsed as an int; 0 takes the path without a user, which sends an empty
			// uid and no token.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				selectNewsinfoRequest s = new selectNewsinfoRequest();
				String url = HttpManager.urlselectNewsinfo(newsinfoid, "");
				s.execute(url);
				System.out.println(url);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				String uid = sp.getLoginMessage().get("id").toString();
				selectNewsinfoRequest s = new selectNewsinfoRequest();
				// Logged-in requests pass the uid and append ajax=1 plus the stored oxhidetkn
				// token to the URL.
				String url = HttpManager.urlselectNewsinfo(newsinfoid, uid)
						+ "&ajax=" + 1 + "&oxhidetkn=" + oxhidetkn;
				s.execute(url);
			}
		}
	}

	/**
	 * Handles the detail response by the PF code. On OK it fills news from the first element of
	 * the newsdetail array, renders the header and WebView, wires the follow button and then
	 * starts the first comment page.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jos = new JSONObject(returnData);
				shorturl = jos.optString("shorturl");
				String newsdetail = jos.optString("newsdetail");
				// newsdetail arrives as a JSON string, so it is read with optString and parsed
				// again as an array. Only index 0 is used.
				JSONArray newsdetailJA = new JSONArray(newsdetail);
				JSONObject jo = newsdetailJA.optJSONObject(0);
				news.setComcount(jo.optInt("comcount"));
				news.setFollowstatus(jo.optInt("followstatus"));
				news.setIsacess(jo.optInt("isacess"));
				news.setNewscontent(jo.optString("newscontent"));
				news.setNewsinfoid(jo.optString("newsinfoid"));
				news.setNewsinfourl(jo.optString("newsinfourl"));
				news.setNewsttitle(jo.optString("newstitle"));
				news.setUserheadUrl(jo.optString("userheadUrl"));
				news.setTotal(jo.optInt("total"));
				news.setAuthor(jo.optString("author"));
				news.setCreatetime(jo.optString("createtime"));
				news.setViewnum(jo.optInt("viewnum"));
				news.setRemark(jo.optString("remark"));
				// Kept so the bottom comment button can pass it on to AddNewsCommentActivity.
				isaudit = jo.optInt("isaudit");
				// The CSS caps images, tables and videos at 100% width with automatic height, so
				// wide article media scales to the WebView instead of scrolling sideways.
				String head = "<html>\n<head><style type=\"text/css\">\nimg {max-width:100% !important;height:auto !important}\ntable {max-width:100% !important;height:auto !important}\nvideo {max-width:100% !important;height:auto !important}\n</style></head>\n<body>\n";
				String content = news.getNewscontent();
				String tail = "\n</body>\n</html>\n";
				// The base URL is null, so the article HTML has no base URL to resolve relative
				// links against.
				lpContent.loadDataWithBaseURL(null, head + content + tail,
						"text/html", "utf-8", null);

				nametv.setText("作者: " + news.getAuthor());
				timetv.setText("发表时间: " + news.getCreatetime());
				viewnum.setText(news.getViewnum() + "");
				titletv.setText(news.getNewsttitle());
				// An empty remark hides both the remark text and its divider line rather than
				// leaving a blank row.
				if (!Util.isEmpty(news.getRemark())) {
					remark.setText(news.getRemark());
				} else {
					remark.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}
				// followstatus 1 shows the guanzhuing icon and any other value shows
				// wanttosayheart. initFResult repeats the same rule after a follow request.
				if (news.getFollowstatus() == 1) {
					guanzhuimg.setImageDrawable(getResources().getDrawable(
							R.drawable.guanzhuing));
				} else {
					guanzhuimg.setImageDrawable(getResources().getDrawable(
							R.drawable.wanttosayheart));
				}
				// Attached only after a successful load, because getmyfollow sends
				// news.getNewsinfoid(), which is empty before then.
				guanzhuview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getmyfollow();
					}
				});
				guanzhunum.setText(news.getTotal() + "");
				replaynum.setText(news.getComcount() + "");
				// Replaces the adapter built in initView so that it carries the real article
				// title. The comments list object stays the same.
				commentListAdapter = new NewsInfoCommentListAdapter(activityInstance,
						comments, newsinfoid, news.getNewsttitle());
				listview.setAdapter(commentListAdapter);
				// Comments are fetched only after the detail succeeds; a failed detail request
				// never loads comments.
				getData(WHAT_DID_REFRESH);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a follow request for this article. A user who is not logged in (isLogin 0) gets the
	 * login dialog and no request is sent.
	 */
	private void getmyfollow() {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
		} else {
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				CommonUtils.showLoginDialog(activityInstance);
			} else {
				String modeid = news.getNewsinfoid();
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				FollowRequest f = new FollowRequest();
				String url = HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn,
						3);
				f.execute(url);
			}
		}
	}

	/**
	 * Applies a follow response: on OK the server's followstatus and total replace the values in
	 * news and refresh the icon and the counter.
	 */
	private void initFResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String flag = jo.optString("flag");
				jo.optString("modeid");
				// flag is itself a JSON string holding followstatus and total, so it is parsed a
				// second time.
				JSONObject flagjo = new JSONObject(flag);
				int followstatus = flagjo.optInt("followstatus");
				int total = flagjo.optInt("total");
				news.setFollowstatus(followstatus);
				news.setTotal(total);
				if (followstatus == 1) {
					guanzhuimg.setImageDrawable(getResources().getDrawable(
							R.drawable.guanzhuing));
				} else {
					guanzhuimg.setImageDrawable(getResources().getDrawable(
							R.drawable.wanttosayheart));
				}
				guanzhunum.setText(total + "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads one page of 20 comments for the current CurrentPage. With no network it shows a toast
	 * and calls onLoad, so a pull gesture does not stay spinning.
	 */
	private void getData(int type) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance,
					getString(R.string.net_error));
			onLoad();
		} else {
			// A refresh (type 1) restarts from page 0. Load-more keeps the page number that the
			// last full page advanced.
			if (type == 1) {
				CurrentPage = 0;
			}
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin")
					.toString()) == 0) {
				GetCommentListRequest c = new GetCommentListRequest();
				String url = HttpManager.urlcommentByModeid(newsinfoid,
						CurrentPage, 20);
				c.execute(url);
				System.out.println(url);
			} else {
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn")
						.toString();
				GetCommentListRequest c = new GetCommentListRequest();
				String url = HttpManager.urlcommentByModeid(newsinfoid,
						CurrentPage, 20)
						+ "&ajax=" + 1 + "&oxhidetkn=" + oxhidetkn;
				c.execute(url);
			}
		}
	}

	/**
	 * Merges one page of comments into the shared comments list and updates the paging state. On
	 * page 0 the list is replaced; on later pages it is appended.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if (PF == OK) {
			refresh_comment_info = false;
			try {
				JSONObject jo = new JSONObject(returnData);
				String commslist = jo.optString("commslist");
				jo.optInt("commssize");
				JSONArray ja = new JSONArray(commslist);

				// A refresh empties the list first, so rows from earlier pages are not shown
				// twice.
				if (CurrentPage == 0) {
					comments.clear();
				}
				for (int i = 0; i < ja.length(); i++) {
					// Each array element wraps its comment under "comms" as a JSON string, which
					// is parsed again into jocomms.
					String comms = ja.optJSONObject(i).optString("comms");
					JSONObject jocomms = new JSONObject(comms);
					ActiveComment activeComment = new ActiveComment();
					activeComment.setAppraisecontent(jocomms
							.optString("appraisecontent"));
					activeComment.setAppraiserrname(jocomms
							.optString("appraiserrname"));
					activeComment.setAppraisetime(jocomms
							.optString("appraisetime"));
					activeComment.setCommentinfoid(jocomms
							.optString("commentinfoid"));
					activeComment.setUserheadurl(jocomms
							.optString("userheadurl"));
					activeComment.setUserid(jocomms.optString("userid"));
					comments.add(activeComment);
				}
				// A short page ends paging. For example, with 45 comments: page 0 returns 20 and
				// CurrentPage becomes 1, page 1 returns 20 and it becomes 2, and page 2 returns 5,
				// which turns pull-load off and leaves CurrentPage at 2.
				if (ja.length() < 20) {
					listview.setPullLoadEnable(false);
				} else {
					listview.setPullLoadEnable(true);
					CurrentPage++;
				}
				onLoad();
				// The header count uses the server's commssize, not the size of the list loaded so
				// far.
				comment_num.setText("跑友评论(" + jo.optInt("commssize") + ")");
				commentListAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Delays the reload by 500 ms on the main-thread handler before calling getData with
		// WHAT_DID_REFRESH.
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
	 * Stops both the refresh and the load-more indicators together, so it can be called after
	 * either gesture.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}

	/**
	 * Fetches the article detail and routes it through PF into initResult.
	 */
	private class selectNewsinfoRequest extends AsyncTask<Object, Void, String> {

		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown only while CurrentPage is 0.
			if (CurrentPage == 0) {
				CommonUtils.showProgressDialog(dialog);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			// The result is treated as a failure when it is null or the text "ERROR". Either case
			// is reported as a server timeout.
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						// On errorcode 1, PF is left unchanged and initResult is not called. A
						// login error text opens the login-timeout dialog, and any other error is
						// shown as a toast.
						if (errorcode == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							if (status == 1) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initResult(message, "");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs on every path, including a JSON parse failure, so the progress dialog always
			// closes.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Fetches one comment page and routes it through PF into initCResult. It shows the shared
	 * progress dialog every time and closes it in onPostExecute.
	 */
	private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);// 执行请求
		}

		@Override
		protected void onPostExecute(String result) {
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
						// The status is compared as the string "1". Unlike the other two tasks,
						// there is no errorcode check here.
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String msg = jo.optString("msg");
							String data = jo.getString("data");
							initCResult(msg, data);
						} else {
							PF = Fail;
							String message = jo.optString("msg");
							initCResult(message, "");
						}
					} catch (JSONException e) {
						// A malformed response is reported with a parse-error toast instead of
						// going through initCResult.
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Called on every outcome so the XListView indicators stop even when the request
			// failed.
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
	 * Sends the follow request with no progress dialog. The error handling matches
	 * selectNewsinfoRequest, and the outcome goes to initFResult.
	 */
	private class FollowRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);// 执行请求
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initFResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initFResult("", "");
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						if (errorcode == 1) {
							String error = jo.optString("error");
							if (HttpManager.err_Login.equals(error)) {
								CommonUtils.showLoginTimeOutDialog(activityInstance);
							} else {
								CommonUtils.ShowToast(activityInstance, error);
							}
						} else {
							if (status == 1) {
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initFResult(msg, data);
							} else {
								PF = Fail;
								String message = jo.optString("msg");
								initFResult(message, "");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 微信分享
	private void sendWechatMSG(boolean showTitle, boolean showThumb, int flag) {
		// Shares shorturl as a webpage with the article title and the fixed summary text. flag
		// selects the WX scene (chat session or timeline).
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = news.getNewsttitle();
		msg.description = summary;

		// The thumbnail is scaled to THUMB_SIZE on each side. mybitmap is used when it is set;
		// otherwise the app icon is decoded, scaled and the full-size decode is recycled.
		if (mybitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE,
					THUMB_SIZE, true);
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		} else {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
					THUMB_SIZE, true);
			thumb.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	/**
	 * Appends the current millisecond time to type, or returns the time alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void doShareToQQ(final Bundle params) {
		// The Tencent SDK reports the outcome to qqShareListener.
		mTencent.shareToQQ(activityInstance, params, qqShareListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the static Tencent instance's resources when this screen is destroyed. The null
		// check in onCreate decides whether a later screen builds a new one.
		if (mTencent != null) {
			mTencent.releaseResource();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 10103: QQ share request code
		if (requestCode == 10103 && resultCode == RESULT_OK) {
			// Passes the returned intent to the SDK, which calls qqShareListener so the share
			// result toast is shown.
			Tencent.handleResultData(data, qqShareListener);
		}
	}
}
