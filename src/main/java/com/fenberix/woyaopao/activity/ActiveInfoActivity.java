/*
 * Shows one activity's details from its id. It fetches the record from the server and fills the
 * cover image, status label and sign-up button. It offers three tabs and shares the activity to
 * WeChat, Weibo or QQ. Control flows from onCreate through initView and getActiveInfo to a
 * GetActiveInfoRequest task, whose onPostExecute sets the PF code and calls initResult. initResult
 * fills the shared active object and calls SetupView to redraw. The share paths read shorturl and
 * mybitmap, which are set only after a successful load, so sharing before that sends whatever
 * those fields still hold.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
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
import com.fenberix.woyaopao.entity.Active;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar and bottom button, and as the ViewPager page
 * listener for tab tracking.
 */
public class ActiveInfoActivity extends BaseActivity implements
View.OnClickListener, ViewPager.OnPageChangeListener {

	private ActiveBasicFrag activeBasicFrag;
	private ActiveMoreFrag activeMoreFrag;
	private ActiveCommentFrag activeCommentFrag;
	
	/**
	 * Result codes stored in PF by the request task before it calls initResult, which branches on
	 * them.
	 */
	private final static int OK=1001;
	private final static int FailServer=1002;
	private final static int Fail=1003;
	
	/** 当前选项卡索引 */
	private int currentTabIndex;
	private RelativeLayout titlebar_btn_back;
	private TextView activestatus, // 活动状态
	tour_name;
	private ImageView activefm, // 活动封面
	titlebar_img ; //活动分享按钮图片
	
	private String applypeopleid = "";// 报名人id
	private RelativeLayout titlebar_btn_right2; //活动分享按钮
	private Button buttombtn; // 底部报名按钮
	private TextView titlebar_title;
	
	private int gender = 2;// 性别

	private String applypeoplename, tel, age, remark = "";
	private String modeid;

	private  ViewPager pager;
	private  PagerSlidingTabStrip tabs;

	/**
	 * Assigned in onCreate and used as the Context for dialogs, toasts, intents and the QQ share
	 * call throughout the activity.
	 */
	public static ActiveInfoActivity activityInstance = null;
	
	private BitmapUtils bitmapUtils;
	
	private String[] titles={"基本信息","活动详情","活动评论"};

	/**
	 * Static, so one QQ SDK instance is created on the first onCreate and reused by later
	 * instances of this activity.
	 */
	private static Tencent mTencent;
	private Dialog dialog;
	private Active active;
	private Bitmap mybitmap;
	
	private SP sp;
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square WeChat thumbnail; any cover bitmap is scaled to 99 by 99
	 * before being sent.
	 */
	private static final int THUMB_SIZE = 99;

	/**
	 * Starts at 1000, which matches none of OK, FailServer or Fail, so initResult does nothing
	 * until the request task sets a real code.
	 */
	private int PF= 1000;//记录请求结果
	
	/** 活动分享 **/
	private String shorturl; //短链接地址
	private int REQUEST_SHARETOWEIBO = 1004;
	//分享内容
	private String summary = "分享自我要跑的精彩活动，欢迎点击查看!";//微信，QQ
	private String summary2 = "分享自我要跑的精彩活动";//新浪
	//分享界面弹窗
	private int[] m_Icons ;
	private int[] m_Names;
	
	/**
	 * Sent unchanged as the QQ share "cflag" parameter.
	 */
	private int mExtarFlag = 0;
	
	private String activitytype="";//活动是否属于企业活动
	
	/**
	 * 再次从我报名的列表或者是活动报名成功页面回来，
	 * 就不用去请求网络了
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_activeinfo);
		// The activity id passed in by the caller; it keys the detail request, the sign-up intent
		// and the comment tab.
		modeid = getIntent()
				.getStringExtra("modeid");
		activityInstance = this;
		dialog = new Dialog(activityInstance, R.style.MyDialog);
		active = new Active();
		bitmapUtils = new BitmapUtils(activityInstance);
		sp = new SP(activityInstance);
		// Reads the logged-in user's id from stored login data; the map lookup is expected to hold
		// an "id" entry even when logged out.
		applypeopleid = sp.getLoginMessage().get("id").toString();
		//第一步：获取系统提供的API即IWXAPI的实例，WXAPIFactory为工程类，调用它的createWXAPI静态方法即可。此处第二个参数appId为应用在微信开放平台上的ID，第三个参数指定应用当前工程是否已经运行（内部已经启动app时回调IWXAPIEventHandler）为false时。
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		//第二步：把当前应用注册到微信，即绑定到上面生成的IWXAPI（extends IWXMsg）实例上。该接口无返回值，调用后会触发微信向第三方发送广播，来注册一个微信终端SDK实例的BroadCastReceiver接收器，以接受微信发送的命令。
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// 腾讯分享
		if (mTencent == null) {
			// Only created when the static field is still null; onDestroy releases its resources
			// but leaves the reference set.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		
		//分享图标与文字初始化
		m_Icons = new int[4]; //分享图标
		// The array order fixes the share grid positions: 0 WeChat friend, 1 WeChat moments, 2
		// Weibo, 3 QQ, matching the branches in showShareDialog.
		m_Icons[0] = R.drawable.weixinselect;
		m_Icons[1] = R.drawable.pyqselect;
		m_Icons[2] = R.drawable.weiboselect;
		m_Icons[3] = R.drawable.qqselect;
		
		m_Names = new int[4];  //分享文字
		m_Names[0] = R.string.wechat_hy;
		m_Names[1] = R.string.wechat_pyq;
		m_Names[2] = R.string.weibo;
		m_Names[3] = R.string.qq;
		
		// Views must be bound before the request starts, because the async result writes straight
		// into activestatus, tour_name, activefm and buttombtn.
		initView();
		getActiveInfo();
	}
	
	   /**
	    * Binds the title bar, bottom button, tab strip and pager, and shows the share button on
	    * the right side of the title bar.
	    */
	   private void  initView(){
		   titlebar_btn_right2 = (RelativeLayout) findViewById(R.id.titlebar_btn_right2);
		   titlebar_btn_right2.setVisibility(View.VISIBLE);
		   titlebar_btn_right2.setOnClickListener(this);
		   
		   titlebar_img =(ImageView) findViewById(R.id.titlebar_img);
		   titlebar_img.setImageResource(R.drawable.share_btn);
			titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
			titlebar_btn_back.setOnClickListener(this);
			titlebar_btn_back.setVisibility(View.VISIBLE);
			titlebar_title=(TextView)findViewById(R.id.titlebar_title);
			titlebar_title.setText("活动");
			buttombtn = (Button) this.findViewById(R.id.buttombtn);
			buttombtn.setOnClickListener(this);

			// A static field on the tab strip class, so this text color applies to every tab strip
			// created after this point, not just this one.
			PagerSlidingTabStrip.tabTextColor = 0xffe73a0b;
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.pager);
			// A limit of 3 keeps all three tab pages alive, so switching tabs does not rebuild the
			// cached fragments.
			pager.setOffscreenPageLimit(3);
			tabs.setOnPageChangeListener(this);
			// The pager is first filled with fragments built from the still-empty Active object;
			// SetupView sets a new adapter once the data arrives.
			pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
			tabs.setViewPager(pager);

			activestatus = (TextView) this.findViewById(R.id.activestatus);
			tour_name = (TextView) this.findViewById(R.id.tour_name);
			activefm = (ImageView) this.findViewById(R.id.activefm);
	   
	   }

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.buttombtn) {
			// 如果为0 则要先注册登陆
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				// A stored isLogin of 0 means no user is logged in, so the login prompt is shown
				// instead of the sign-up screen.
				CommonUtils.showLoginDialog(activityInstance);// 未登录弹出框
			} else {
				{
					// Reached only while the button is clickable; SetupView disables it for
					// statuses that do not accept sign-ups or when registertype is 1.
					Intent intent = new Intent(activityInstance,
							ActiveSignUpActivity.class);
					intent.putExtra("title", active.getActivitytitle());
					intent.putExtra("modeid", modeid);
					intent.putExtra("isapplyaudited", active.getIsapplyaudited());
					startActivity(intent);
				}
			}
		}else if(v.getId()==R.id.titlebar_btn_right2){
			showShareDialog();//显示分享图标的dialog
		}

	}
	
	/** 弹窗 */
	private void showShareDialog() {
		// Builds a bottom-anchored, full-width dialog with a four-column grid of share targets;
		// tapping an item starts that share and closes the dialog.
		final Dialog alertDialog = new Dialog(this,
				R.style.MyDialog);
		View view = View.inflate(this, R.layout.mydialog_share,
				null);
		alertDialog.setContentView(view);
		GridView gridview = (GridView) view
				.findViewById(R.id.gridview);
		ShareGridviewAdapter gridviewAdapter = new ShareGridviewAdapter(
				this, m_Icons, m_Names);
		gridview.requestFocus();
		gridview.setAdapter(gridviewAdapter);
		gridview.setNumColumns(4);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// 分享
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The position is the grid index and maps to the m_Icons and m_Names order set in
				// onCreate.
				if (position == 0) {
					// 微信好友
					sendWechatMSG(true, true, SendMessageToWX.Req.WXSceneSession);
				} else if (position == 1) {
					// 微信朋友圈
					sendWechatMSG(true, true,
							SendMessageToWX.Req.WXSceneTimeline);
				} else if (position == 2) {
					//新浪微博分享
							 final Intent intent = new Intent(activityInstance,
								ShareToSinaweibo.class);
								// Hands the plain summary, short link, title and raw image path to
								// the Weibo share screen, which is opened as a web-page share.
								intent.putExtra("content", summary2);	
								intent.putExtra("shareurl", shorturl);
								intent.putExtra("title",  active.getActivitytitle());
								intent.putExtra("img", active.getFile_path());
								intent.putExtra(ShareToSinaweibo.WEIBO_SHARE_TYPE, ShareToSinaweibo.WEIBO_SHARE_TYPE_WEB);
								 
								startActivity(intent);
					
				} else {
					// QQ分享
					Bundle params = new Bundle();
					// The image URL is the server address joined with the relative file path, the
					// same prefix SetupView uses for the cover.
					params.putString("imageUrl", HttpManager.m_serverAddress+active.getFile_path());
					params.putString("appName", getString(R.string.app_name));
					// QQ分享要支持三种类型的分享，图文，纯图，纯文本,必须设置否则会报错
					params.putInt("req_type", 1);					
					// The target link is the short URL from the last successful detail response;
					// req_type 1 selects the image-and-text share type.
					params.putString("targetUrl",shorturl);
					params.putString("title", active.getActivitytitle());	
					params.putString("summary", summary);
					params.putInt("cflag", mExtarFlag);
						doShareToQQ(params);
				}
				alertDialog.dismiss();
			}
		});
		// Gravity and animation are set before show(); the width and height below are set after
		// show() on the same window.
		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);// 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);
		alertDialog.show();
		//设置全屏
		Window win = alertDialog.getWindow();
		// Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 记录当前选项卡索引
	 **/
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		// Records the leftmost visible page index on each scroll frame, so during a swipe from tab
		// 0 to 1 it stays 0 until the swipe settles on 1.
		currentTabIndex = arg0;
	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * Shows a network error toast and sends no request when offline. Otherwise it posts to the
	 * activity detail URL; a logged-out user gets an empty uid, and a logged-in user gets the uid
	 * plus the oxhidetkn token appended as a query parameter.
	 */
	private void getActiveInfo() {
		if (!HttpManager.isNetworkAvailable(activityInstance))
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
		else {
			// Same isLogin check as the sign-up button; 0 selects the anonymous request.
			if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
				GetActiveInfoRequest activelistRequest = new GetActiveInfoRequest();
				String url = HttpManager.urlviewActivity(modeid, "");
				activelistRequest.execute(url);
				System.out.println(url);
			} else {
				String oxhidetkn=sp.getLoginMessage().get("oxhidetkn").toString();
				String uid=sp.getLoginMessage().get("id").toString();
				GetActiveInfoRequest activelistRequest = new GetActiveInfoRequest();
				String url = HttpManager.urlviewActivity(modeid,uid)+"&oxhidetkn="+oxhidetkn;
				activelistRequest.execute(url);
			}
		}
	}
	
	/**
	 * 处理返回结果的地方
	 * @param returnMessage
	 * @param returnData
	 */
	private void initResult(String returnMessage,String returnData){
		// FailServer covers both a null response and the literal body "ERROR"; Fail shows the
		// server's own msg text.
		if(PF==FailServer){
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		}else if(PF==Fail){
			CommonUtils.ShowToast(activityInstance, returnMessage);
		}else if(PF==OK){
			
			try{
				// The data object holds followed, shorturl and info; info is itself a JSON string
				// and is parsed a second time below.
				JSONObject jo=new JSONObject(returnData);

				int follow = jo.optInt("followed");
				String info = jo.optString("info");
			    shorturl = jo.optString("shorturl");
				
			        JSONObject joinfo=new JSONObject(info);
			        
			        active.setActivityaddress(joinfo.optString("activityaddress"));
					active.setActivityapplyenddate(joinfo.optString("activityapplyenddate"));
					active.setActivityapplystartdate(joinfo.optString("activityapplystartdate"));
				    active.setActivitycreatetime(joinfo.optString("activitycreatetime"));
				    active.setActivitycreator(joinfo.optString("activitycreator"));
				    active.setActivityenddate(joinfo.optString("activityenddate"));
				    active.setActivityinfoid(joinfo.optString("activityinfoid"));
				    // The only required field here: getString throws when activitystartdate is
				    // missing, which lands in the parse-error toast, while every optX call just
				    // falls back to an empty string or 0.
				    active.setActivitystartdate(joinfo.getString("activitystartdate"));
				    active.setActivitystatus(joinfo.optInt("activitystatus"));
				    active.setActivitytitle(joinfo.optString("activitytitle"));
				    active.setFile_path(joinfo.optString("file_path"));
				    active.setFollowstatus(follow);
				    active.setToarea(joinfo.optString("toarea"));
				    active.setTocity(joinfo.optString("tocity"));
				    active.setToplace(joinfo.optString("toplace"));
				    active.setToprovince(joinfo.optString("toprovince"));
				    active.setActivitypeoplenumber(joinfo.optInt("activitypeoplenumber"));
				    active.setRegistertype(joinfo.optInt("registertype"));
				    active.setActivitydescription(joinfo.optString("activitydescription"));
				    active.setIsapplyaudited(joinfo.optInt("isapplyaudited"));
				    active.setIsonline(joinfo.optInt("isonline"));
				    active.setEnlistnum(joinfo.optInt("enlistnum"));
				    active.setRemark(joinfo.optString("remark"));
				    active.setActivitytype(joinfo.optString("activitytype"));
					active.setSmailpic(joinfo.optString("smailpic"));
					
					

				// Display errors are printed and swallowed so that a view problem is not reported
				// as a parse error.
				try {
						SetupView();
				} catch (Exception e) {
						e.printStackTrace();
				}
			}catch(JSONException e){
				CommonUtils.ShowToast(activityInstance, "解析错误");
				e.printStackTrace();
			}
		}
	}
	
	/*
	 *  添加显示数据
	 */
	@SuppressLint("NewApi")
	private void SetupView() {
		// Maps activitystatus to the label and button state: 0, 1, 2 and 4 show not started, 3
		// open for sign-up, 5 in progress, 6 ended, and any other value unknown. Only 3 and 5 can
		// enable the button, and only when registertype is not 1; for example status 3 with
		// registertype 1 shows already signed up and stays disabled.
		if (active != null) {
			if (active.getActivitystatus() == 0
					|| active.getActivitystatus() == 1
					|| active.getActivitystatus() == 2
					|| active.getActivitystatus() == 4) {
				activestatus.setText("待开始");
				activestatus.setBackgroundResource(R.drawable.state_gray);
				buttombtn.setClickable(false);
				buttombtn.setText("待开始");
				buttombtn
						.setBackgroundColor(getResources().getColor(R.color.orangeunclick));
			} else if (active.getActivitystatus() == 3) {
				activestatus.setText("报名中");
				activestatus.setBackgroundResource(R.drawable.state_orange);
				if (active.getRegistertype() != 1) {
					buttombtn
							.setBackgroundColor(getResources().getColor(R.color.orange));
					buttombtn.setClickable(true);
					buttombtn.setText("立即报名");
				} else {
					buttombtn
							.setBackgroundColor(getResources().getColor(R.color.orangeunclick));
					buttombtn.setClickable(false);
					buttombtn.setText("已报名");
				}
			} else if (active.getActivitystatus() == 5) {
				activestatus.setBackgroundResource(R.drawable.state_orange);
				activestatus.setText("进行中");
				if (active.getRegistertype() != 1) {
					buttombtn
							.setBackgroundColor(getResources().getColor(R.color.orange));
					buttombtn.setClickable(true);
					buttombtn.setText("立即报名");
				} else {
					buttombtn
							.setBackgroundColor(getResources().getColor(R.color.orangeunclick));
					buttombtn.setClickable(false);
					buttombtn.setText("已报名");
				}
			} else if (active.getActivitystatus() == 6) {
				activestatus.setText("已结束");
				activestatus.setBackgroundResource(R.drawable.state_gray);
				buttombtn.setClickable(false);
				buttombtn.setText("已结束");
				buttombtn
						.setBackgroundColor(getResources().getColor(R.color.orangeunclick));
			} else {
				activestatus.setText("未知");
				activestatus.setBackgroundResource(R.drawable.state_gray);
				buttombtn.setClickable(false);
				buttombtn.setText("未知状态");
				buttombtn
						.setBackgroundColor(getResources().getColor(R.color.orangeunclick));
			}

			// Leaves the title view unchanged when the title is empty, and the WeChat share later
			// reads its title from this view.
			if (!Util.isEmpty(active.getActivitytitle()))
				tour_name.setText(active.getActivitytitle());
			
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// Picks the cover: activities whose type contains the enterprise marker always load
			// file_path; others load file_path if present and fall back to smailpic when it is
			// empty.
			if(active.getActivitytype().contains("企业")){
				//活动属于企业则显示出活动宣传图
				bitmapUtils.display(activefm, HttpManager.m_serverAddress+active.getFile_path(), new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						// Keeps the loaded bitmap so sendWechatMSG can build its thumbnail from
						// it; on failure mybitmap stays as before and the app icon is used.
						mybitmap=bitmap;
						activefm.setImageBitmap(bitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}
				});
			}else{
			  if(Util.isEmpty(active.getFile_path())){
				  // 没有宣传图时显示小图
				  bitmapUtils.display(activefm, HttpManager.m_serverAddress+active.getSmailpic(), new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						mybitmap=bitmap;
						activefm.setImageBitmap(bitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}
				});
			  }else{
					bitmapUtils.display(activefm, HttpManager.m_serverAddress+active.getFile_path(), new BitmapLoadCallBack<View>() {
						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							mybitmap=bitmap;
							activefm.setImageBitmap(bitmap);
						}
						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
						}
					});
			  }
			}
				
			
			//重新加载
			pager.setAdapter(new MyAdapter(getSupportFragmentManager(), titles));
			// Setting a fresh adapter and rebinding the tab strip makes the pager show the tabs
			// again now that active is filled.
			tabs.setViewPager(pager);
		}
	}
	
	
	  /**
	
	  * 获取活动信息请求
	
	  * 
	
	  */
	private class GetActiveInfoRequest extends AsyncTask<Object, Void, String> {

		/**
		 * Records the request URL for the task; only doInBackground reads it.
		 */
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		
		@Override
		protected String doInBackground(Object... params) {
			// params[0] must be the URL string; the request is a POST with no body.
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// Every branch that reaches a result sets PF first, because initResult decides what to
			// show only from PF.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else {
				if (result.toString().trim().equals("ERROR")) {
					PF = FailServer;
					initResult("", "");
				} else {
					try{
						JSONObject jo = new JSONObject(result);
						// A status of "1" means success; getString on data throws if it is
						// missing, which skips initResult and only shows the parse-error toast.
						if (jo.optString("status").equals("1")) {
							PF = OK;
							String returnMessage = jo.optString("msg");
							String returnData = jo.getString("data");
							initResult(returnMessage, returnData);
						} else {
							PF = Fail;
							String returnMessage = jo.optString("msg");
							initResult(returnMessage, "");
						}
					} catch (JSONException e) {
						// On a malformed body PF keeps its previous value and initResult is not
						// called.
						CommonUtils.ShowToast(activityInstance, "解析错误");
						e.printStackTrace();
					}
				}
			}
			// Runs on every path, so the progress dialog opened in onPreExecute is always closed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}

	 

	  /**
	
	 * 适配器
	
	 * 
	
	   */
	public class MyAdapter extends FragmentPagerAdapter {

		 
		/**
		 * Tab titles; their count sets how many pages the pager has.
		 */
		String[] _titles;

		public MyAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this._titles = titles;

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
			// Each fragment is created once and cached in an activity field, so a new adapter from
			// SetupView hands back the same instances. The first two get the Active object under
			// "active", and the comment tab gets only modeid; positions past 2 get a fresh
			// ActiveBasicFrag with no arguments.
			switch (position) {
			case 0:
				
				if (activeBasicFrag == null) {					 
						activeBasicFrag = new ActiveBasicFrag();
						Bundle bundle = new Bundle();
						bundle.putSerializable("active", active);
						activeBasicFrag.setArguments(bundle);					 
				}
				fragment = activeBasicFrag;	
				
				break;
			case 1:
			
				if (activeMoreFrag == null) {
						activeMoreFrag = new ActiveMoreFrag();
						Bundle bundle = new Bundle();
						bundle.putSerializable("active", active);
						activeMoreFrag.setArguments(bundle);
					
				}
				fragment = activeMoreFrag;
				break;
			case 2:
				
				if (activeCommentFrag == null) {
						activeCommentFrag = new ActiveCommentFrag();
						Bundle bundle = new Bundle();
						bundle.putString("modeid", modeid);
						activeCommentFrag.setArguments(bundle);
					
				}
				fragment = activeCommentFrag;
				break;
			default:
				fragment = new ActiveBasicFrag();
				break;
			}
			return fragment;
		}

	}
	
	/**
	 *  微信分享
	 * @param webpageShare
	 * @param includeThumb
	 * @param flag 0--->好友，1--->朋友圈
	 */
	private void sendWechatMSG(boolean webpageShare, boolean includeThumb, int flag){
		// Sends a web-page message whose link is shorturl and whose title is the current tour_name
		// text; flag is passed on as the scene, session or timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shorturl;		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = tour_name.getText().toString();
		msg.description = summary;
		// Uses the cover bitmap when one has loaded; otherwise it decodes the app icon, scales it
		// to 99 by 99 and recycles the full-size decode.
		if(mybitmap!=null){
			Bitmap thumbBmp = Bitmap.createScaledBitmap(mybitmap, THUMB_SIZE, THUMB_SIZE, true);
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}else{
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			thumb.recycle();
			msg.thumbData = CommonUtils.bmpToByteArray(thumbBmp, true);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a unique transaction id, for example "webpage" followed by the
		// current epoch milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// With a null type the id is just the millisecond count; otherwise the type is used as a
		// prefix.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	
	}
	
	  /**
      * 分享到QQ
      *
      */
      private void doShareToQQ(final Bundle params) {
          // Results arrive through qqShareListener, either directly or through onActivityResult.
          mTencent.shareToQQ(activityInstance, params, qqShareListener);
      }
      
      //qq分享回调接口
      IUiListener  qqShareListener =new IUiListener() {
  		
  		// Shared by shareToQQ and handleResultData, so both result paths show the same failure,
  		// success and cancel toasts.
  		@Override
  		public void onError(UiError e) {
  			CommonUtils.ShowToast(activityInstance, getString(R.string.weibosdk_demo_toast_share_failed)+e.errorMessage);
  		}
  		
  		@Override
  		public void onComplete(Object response) {
  			CommonUtils.ShowToast(activityInstance, "分享成功!");
  		}
  		
  		@Override
  		public void onCancel() {
  			CommonUtils.ShowToast(activityInstance, getString(R.string.weibosdk_demo_toast_share_canceled));
  		}
  	};
	
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // The static mTencent may already be set by an earlier instance, so release is guarded
	        // only by the null check.
	        if (mTencent != null) {
	            mTencent.releaseResource();
	        }
	    }
	 	  
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // 10103：QQ分享的请求码
	        if (requestCode == 10103) {
	            if (resultCode == RESULT_OK) {
	                // Results are forwarded to qqShareListener only on RESULT_OK; any other result
	                // code produces no toast.
	                Tencent.handleResultData(data, qqShareListener);
	            }
	        }
	    }
	
}
