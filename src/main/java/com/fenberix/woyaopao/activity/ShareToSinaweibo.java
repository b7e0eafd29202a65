/*
 * Shows a compose screen for sharing to Sina Weibo and sends the share through the Weibo SDK.
 * onCreate registers the app with the SDK and reads the share type, text, URLs and local image
 * path from the launching intent. init then fills the views, loading a server image for web shares
 * or the local file for image shares. Tapping the right title button builds a multi-message from
 * the non-empty fields and passes it to the SDK with the stored access token. The Weibo client's
 * result comes back through onNewIntent to onResponse, and a success is posted to a Handler that
 * toasts and closes the screen.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.oauth.AccessTokenKeeper;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

/**
 * Implements IWeiboHandler.Response so handleWeiboResponse can deliver share results to
 * onResponse, and OnClickListener for the two title bar buttons.
 */
public class ShareToSinaweibo extends Activity implements
		IWeiboHandler.Response, OnClickListener {
	/**
	 * Message code that onResponse posts to handler when the share returns ERR_OK.
	 */
	private static final int SHARE_SUCCESS = 1;
	/**
	 * Expected values of the WEIBO_SHARE_TYPE extra; any other value, including the default -1,
	 * matches neither branch in init or getTextObj.
	 */
	public static int WEIBO_SHARE_TYPE_WEB = 0;
	public static int WEIBO_SHARE_TYPE_IMAGE = 1;
	public static String WEIBO_SHARE_TYPE = "Share_Type";
	/**
	 * Set to the newest instance in onCreate and used by handler as the toast context.
	 */
	public static ShareToSinaweibo activityInstance = null;
	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * These initial values are replaced in onCreate by getStringExtra, which returns null for any
	 * extra the intent lacks.
	 */
	private String content = "";
	private String picpathlocal = "";
	private String imgurl = "";
	private String shareurl = "";
	private String title = "";
	/**
	 * Decoded from picpathlocal in init and sent as the message image; mybitmap holds the server
	 * image from the load callback and is used only for the webpage thumbnail.
	 */
	private Bitmap bitmap = null;
	private Bitmap mybitmap = null;
	private int sharetype = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sharetosinaweibo);
		activityInstance = this;
		// Must exist before init, which configures it and loads the preview image with it.
		bitmapUtils = new BitmapUtils(this);
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();

		// 当 Activity 被重新初始化时，
		// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
		if (savedInstanceState != null) {
			// Only runs when the activity is re-created, passing the intent that started it so a
			// pending Weibo result is not lost.
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
        // Extras are read before init because init branches on sharetype and decodes picpathlocal.
        sharetype =getIntent().getIntExtra(WEIBO_SHARE_TYPE, -1);
        content =getIntent().getStringExtra("content");
        picpathlocal=getIntent().getStringExtra("picpathlocal");
        shareurl =getIntent().getStringExtra("shareurl");
        imgurl= getIntent().getStringExtra("img");
        title=getIntent().getStringExtra("title");
		init();
	}

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private RelativeLayout titlebar_btn_right;
	private TextView title_right_txt;
	private ImageView img;
	private EditText edittext;
	private TextView share_tv;
	private SP sp;
	private BitmapUtils bitmapUtils;
	private void init() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setVisibility(View.VISIBLE);
		titlebar_title.setText("分享到新浪微博");
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setVisibility(View.VISIBLE);
		titlebar_btn_right.setOnClickListener(this);
		title_right_txt = (TextView) findViewById(R.id.titlebar_text);
		title_right_txt.setText("完成");
		img = (ImageView) findViewById(R.id.img);
		edittext = (EditText) findViewById(R.id.edittext);
		// Decoded for both share types; the result is null if the path cannot be decoded.
		bitmap = BitmapFactory.decodeFile(picpathlocal);
		share_tv=(TextView) findViewById(R.id.share_tv);
		if(sharetype == WEIBO_SHARE_TYPE_WEB){
			// The preview shows the text with the share URL appended directly, with no separator.
			share_tv.setText(content+shareurl);
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);  
			// imgurl is a path appended to the server address, and the loading and failure images
			// are set just before this call.
			bitmapUtils.display(img, HttpManager.m_serverAddress+imgurl, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(
						View container,
						String uri,
						Bitmap bitmap,
						BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// If the user taps share before this runs, mybitmap is still null and
					// getWebpageObj falls back to the app icon.
					mybitmap = bitmap;
					img.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
				}
			});
		}else if(sharetype == WEIBO_SHARE_TYPE_IMAGE){
			share_tv.setText(content);
			bitmapUtils.display(img, picpathlocal);
			// In image mode the editor is hidden, and getTextObj ignores its text.
			edittext.setVisibility(View.GONE);
		}
	}

	/**
	 * @see {@link IWeiboShareAPI#sendRequest}
	 */
	private void sendMultiMessage() {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// Each part is attached only when its field is non-empty; for example content and shareurl
		// set with picpathlocal empty gives a text object and a webpage object but no image.
		boolean hastext = !Util.isEmpty(content);
		boolean haswebpage = !Util.isEmpty(shareurl);
		boolean hasimage = !Util.isEmpty(picpathlocal);

		if(hastext){
			weiboMessage.textObject = getTextObj();
		}
		if(hasimage){
			weiboMessage.imageObject = getImageObj();
		}
		if(haswebpage){
			weiboMessage.mediaObject = getWebpageObj();
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// When no token is stored, an empty string is sent.
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		// The auth info and token let the SDK authorize if needed; a new token arrives in
		// onComplete.
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						// The new token is saved so the next sendMultiMessage reads it through
						// AccessTokenKeeper.
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						CommonUtils.ShowToast(getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken());
					}

					@Override
					public void onCancel() {
					}
				});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The Weibo client returns to this activity with a new intent that carries the share
		// result.
		super.onNewIntent(intent);
		// 接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 处理微博客户端返回的分享结果。
	 * 
	 * @param baseResp
	 *            微博响应数据对象
	 * @see {@link IWeiboShareAPI#handleWeiboResponse}
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Error codes other than these three are ignored.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			// Success goes through handler so the toast and finish run in handleMessage.
			Message msg = new Message();
			msg.what = SHARE_SUCCESS;
			handler.sendMessage(msg);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			CommonUtils.ShowToast(this, getString(R.string.weibosdk_demo_toast_share_canceled));
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			CommonUtils.ShowToast(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg);
			break;
		}

	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		
		if(sharetype == WEIBO_SHARE_TYPE_WEB){
			// For web shares the text is the user's edit, then content, then a fixed invitation;
			// the URL goes in the webpage object, not here.
			textObject.text = edittext.getText().toString()+content+"欢迎点击查看!";
		}else if(sharetype == WEIBO_SHARE_TYPE_IMAGE){
			textObject.text = content;
		}
		
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		// Uses the bitmap decoded in init, which is null if the file could not be decoded.
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each webpage object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;

		// 设置缩略图：优先用已加载的网络图片，否则用应用图标
		Bitmap shareMAP = null;
		if(mybitmap!=null){
			// The thumbnail is scaled to 99 by 99 pixels with filtering, whichever source image it
			// comes from.
			shareMAP = Bitmap.createScaledBitmap(mybitmap, 99, 99, true);
			mediaObject.setThumbImage(shareMAP);
		}else{
			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.appicon);
			shareMAP = Bitmap.createScaledBitmap(icon, 99, 99, true);
			mediaObject.setThumbImage(shareMAP);
		}
		// The link opened from the shared card; defaultText is left empty.
		mediaObject.actionUrl = shareurl;
		mediaObject.defaultText = "";
		return mediaObject;
	}

	@Override
	public void onClick(View v) {
		// The right button, labelled as done, sends the share, and the back button closes the
		// screen.
		if (v.getId() == R.id.titlebar_btn_right) {
			sendMultiMessage();
		} else if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Created during field initialization, so it is bound to the thread that constructs the
	 * activity, and handleMessage runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHARE_SUCCESS:
				// Uses the static activityInstance as context, then finishes this activity.
				CommonUtils.ShowToast(activityInstance, "分享成功!");
				finish();
				break;
			}
		};
	};
}
