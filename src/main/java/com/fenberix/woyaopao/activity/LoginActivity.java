/*
 * Runs the login screen and signs the user in with a phone number and password or through QQ,
 * Weibo or WeChat. Password login sends a URL built by HttpManager through LoginRequest. Each
 * third-party flow first collects an external id and profile, then calls loginauth, which sends
 * its request through AuthLoginRequest. Both request tasks set the shared PF field before calling
 * their result handler, initLoginResult or initauthResult, which branches on it. On success the
 * tokens and profile go into MyApplication and SP, the user id is set as a JPush alias through
 * mHandler, and the activity finishes, first starting a fresh MainActivity when istomain is set.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.WeixinSp;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.oauth.AccessTokenKeeper;
import com.fenberix.woyaopao.oauth.ErrorInfo;
import com.fenberix.woyaopao.oauth.User;
import com.fenberix.woyaopao.oauth.UsersAPI;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Result codes stored in PF by the request tasks and tested by the result handlers: server
	 * unreachable or unusable reply, server refusal, and success.
	 */
	private final static int OK = 1001;
	private final static int FailServer = 1002;
	private final static int Fail = 1003;
	/**
	 * Request code used to start BlindAcountActivity for a result and matched in onActivityResult
	 * to retry the third-party login.
	 */
	private final static int LOGIN_THREE=1001;//第三方登录
	private Button login_btn;
	private EditText username;
	private EditText password;
	private TextView register;
	private TextView forgetpwd;
	private String currentUsername;
	private String currentPassword;
	/**
	 * Outcome of the latest login request; the initial 1000 matches none of the three codes, so a
	 * result handler called before any request would show nothing.
	 */
	private int PF = 1000;
	private Dialog dialog;
	/**
	 * Read from the launching intent; when true, a successful login finishes the running
	 * MainActivity and starts a new one before this screen closes.
	 */
	private boolean istomain = false;
	private SP sp;
	// QQ登录
	private ImageView loginqq;
	/**
	 * Static, so one Tencent instance is shared by every LoginActivity; onCreate creates it only
	 * while it is still null.
	 */
	private static Tencent mTencent;
	private UserInfo userInfo;
	/**
	 * Static QQ open id set by initOpenidAndToken and later used by handler as the third-party
	 * user id.
	 */
	private static String openid = "";
	// 新浪微博
	private ImageView loginweibo;
	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;
	/** 获取用户信息接口 */
	private UsersAPI mUsersAPI;
	/** SSO 授权处理 */
	private SsoHandler mSsoHandler;
	// 开发者中心申请的授权信息，请用您自己申请的授权信息替换
	private AuthInfo mAuthInfo;
	// 微信登录
	private IWXAPI api;
	private ImageView loginweixin;
	/**
	 * thirdparty, tid, nickname and headAddr carry the pending third-party identity across async
	 * callbacks, so onActivityResult can retry loginauth after the binding screen returns.
	 */
	private String thirdparty="";//第三方名称：qq,wb,wx
	private String tid = "";//第三方用户ID
	private String nickname = "",headAddr = "",gender ="",
			birTime = "",tel = "",email = "",area = "",description = "";
	

	/**
	 * Holds the WeChat id and profile that onResume reads to continue a WeChat login; loginauth
	 * clears it so the same data is not sent twice.
	 */
	private WeixinSp weixinSp = new WeixinSp(this);
	
	 
	/*********************************************** 极光推送设置 ******************************************************/
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// Code 0 needs no action; for 6002 the same alias is posted again to mHandler after 1000 *
		// 60 = 60000 ms, but only if the network is up; any other code only builds a log string.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				break;

			case 6002:
				if (HttpManager.isNetworkAvailable(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
			}
		}

	};
	/**
	 * Message id handled by mHandler; the message object carries the alias string, which is the
	 * server uid.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * 推送设置handler
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// Tags are passed as null so only the alias is set; the callback is
				// mAliasCallback, so a 6002 result loops back here after the delay.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);

				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register) {// 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.forgetpwd) {// 忘记密码
			Intent intent = new Intent(this, ForgetPwdActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.login_btn) {// 登录
			// The trimmed inputs are kept in fields because initLoginResult later saves these same
			// values once the server accepts them.
			currentUsername = username.getText().toString().trim();
			currentPassword = password.getText().toString().trim();
			if (TextUtils.isEmpty(currentUsername)) {
				CommonUtils.ShowToast(this, "请输入手机号码!");
			} else if (TextUtils.isEmpty(currentPassword)) {
				CommonUtils.ShowToast(this, "请输入密码!");
			} else {
				Login();
			}
		} else if (v.getId() == R.id.loginqq) {// QQ登录
			// QQ login starts only when no valid session exists; with a valid session the click
			// does nothing and no dialog is shown.
			if (!mTencent.isSessionValid()) {

				CommonUtils.showProgressDialog(dialog);

				// The result comes back through onActivityResult, which hands it to
				// Tencent.onActivityResultData and so to loginListener.
				mTencent.login(this, "all", loginListener);

			}

		} else if (v.getId() == R.id.loginweibo) {// 新浪微博登录

			CommonUtils.showProgressDialog(dialog);

			// A new AuthInfo and SsoHandler are built on every click; the handler is kept in a
			// field so onActivityResult can pass the SSO result to authorizeCallBack.
			mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
					"http://sns.whalecloud.com/sina2/callback",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			mSsoHandler = new SsoHandler(this, mAuthInfo);
			mSsoHandler.authorize(new AuthListener());

		} else if (v.getId() == R.id.loginweixin) {// 微信登录

			// No result is delivered to this method; onResume later finds the WeChat id in
			// WeixinSp and continues the login from there.
			if (HttpManager.isWXAppInstalledAndSupported(LoginActivity.this,api)){

				CommonUtils.showProgressDialog(dialog);

				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "woyaopao";
				// When sendReq returns false the progress dialog is closed at once, so the spinner
				// does not stay up for a request that was never sent.
				boolean flag = api.sendReq(req); 
				if(!flag){
					CommonUtils.exitProgressDialog(dialog);
				}
			}else {
				CommonUtils.ShowToast(LoginActivity.this, "您没有安装微信");
			}
		}

	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		dialog = new Dialog(this, R.style.MyDialog);
		istomain = getIntent().getBooleanExtra("istomain", false);
		
		sp = new SP(this);

		// A Weibo token stored earlier is read back; when still valid, updateTokenView builds its
		// description with the already-exists note.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		if (mAccessToken.isSessionValid()) {
			
			updateTokenView(true);
		}

		if (mTencent == null) {
			// APP_ID --> The app id of qq which has applied
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					this);
		}
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);  
	
		api.registerApp("YOUR_WEIXIN_APP_ID");
		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		forgetpwd = (TextView) findViewById(R.id.forgetpwd);
		forgetpwd.setOnClickListener(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		// Prefills the form with the credentials MyApplication holds from an earlier successful
		// login.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getUserName())) {
			username.setText(MyApplication.getInstance().getUserName());
		}
		if (!TextUtils.isEmpty(MyApplication.getInstance().getPassword())) {
			password.setText(MyApplication.getInstance().getPassword());
		}
		loginqq = (ImageView) findViewById(R.id.loginqq);
		loginqq.setOnClickListener(this);
		loginweibo = (ImageView) findViewById(R.id.loginweibo);
		loginweibo.setOnClickListener(this);
		loginweixin = (ImageView) findViewById(R.id.loginweixin);
		loginweixin.setOnClickListener(this);

		
	}

	
	 @Override
	protected void onResume() {
		super.onResume();

			// Runs on every return to the screen; the password is restored only when a username is
			// also present.
			if (MyApplication.getInstance().getUserName() != null) {
			username.setText(MyApplication.getInstance().getUserName());
			if (MyApplication.getInstance().getPassword() != null)
				password.setText(MyApplication.getInstance().getPassword());
		}
		
		 // An empty WeChat id closes any dialog left open by an unfinished WeChat attempt;
		 // otherwise the stored WeChat profile starts a "wx" third-party login.
		 if (Util.isEmpty(weixinSp.getWXID())) {
			 CommonUtils.exitProgressDialog(dialog);
		 } else {
			 
			 thirdparty = "wx";
			 tid = weixinSp.getWXID();
			 nickname = weixinSp.getNick();
			 headAddr = weixinSp.getHeadurl();
			 
			 loginauth(thirdparty, tid, nickname, headAddr);
		 }
	}

	// 登录加载数据
	private void Login() {
		// The credentials travel inside the URL from HttpManager.urlLogin and doPost gets a null
		// body; with no network only a toast is shown.
		if (HttpManager.isNetworkAvailable(this)) {
			LoginRequest loginRequest = new LoginRequest();
			String url = HttpManager.urlLogin(currentUsername, currentPassword);
			loginRequest.execute(url);
		} else {
			CommonUtils.ShowToast(this, getString(R.string.net_error));
		}
	}

	/**
	 * Posts the login URL off the main thread and sorts the reply into PF: a null or "ERROR" reply
	 * gives FailServer, status "1" gives OK with the data string, any other status gives Fail with
	 * the server message.
	 */
	private class LoginRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			return HttpManager.doPost(url, null);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply is treated like a server timeout and gets the same toast.
			if (result==null){
				PF=FailServer;
				initLoginResult("", "");
			}else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initLoginResult("", "");
			} else {
				try {
					// For example {"status":"1","msg":"ok","data":{...}} gives OK; getString
					// throws when "data" is missing, which ends in the parse-error toast and no
					// saved state.
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initLoginResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initLoginResult(message, "");
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(LoginActivity.this, "解析错误");
					e.printStackTrace();
				}
			}
			// The dialog is closed after every outcome, including the parse-error path.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);

		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 登录结果
	private void initLoginResult(String returnMessage, String returnData) {
		// Only the OK branch changes state; the parse of "data" and of its "info" field happens
		// before any store, so a JSONException leaves MyApplication and SP untouched.
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时!");
		} else if (PF == Fail) {
			CommonUtils.ShowToast(this, returnMessage);
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String accesstoken = jo.optString("accesstoken");
				String oxhidetkn = jo.optString("oxhidetkn");
				String info = jo.optString("info");
				// optString returns a nested object as its JSON text, so "info" parses whether the
				// server sends it as an object or as a JSON string; a missing "info" yields "" and
				// a JSONException.
				JSONObject joinfo = new JSONObject(info);
				String uid = joinfo.optString("uid");
				String nickname = joinfo.optString("nickname");
				if (Util.isEmpty(nickname)) {
					nickname = "";
				}
				MyApplication.getInstance().setUserName(currentUsername);
				MyApplication.getInstance().setPassword(currentPassword);
				MyApplication.getInstance().setAccesstoken(accesstoken);
				MyApplication.getInstance().setOxhidetkn(oxhidetkn);
				// Both stored groups are cleared before the new login and profile are saved, so no
				// field from the previous account remains.
				sp.clearLoginDate();
				sp.clearInfoDate();
				sp.saveLoginMessage(1, uid, accesstoken, oxhidetkn,
						currentUsername, currentPassword, nickname);
				// 获取个人信息
				String idcard = joinfo.optString("idcard");
				String gender = joinfo.optString("gender");
				String userheadurl = joinfo.optString("headurl");
				String birthday = joinfo.optString("birthday");
				String tel = (joinfo.optString("tel"));
				String user_number = joinfo.optString("user_number");
				String detail_addr = joinfo.optString("detail_addr");
				String province = joinfo.optString("province");
				String city = joinfo.optString("city");
				String county = joinfo.optString("county");
				String uname = joinfo.optString("uname");
				String englishname = joinfo.optString("englishname");
				String countries = joinfo.optString("countries");
				String bloodtype = joinfo.optString("bloodtype");
				String height = joinfo.optString("height");
				String weight = joinfo.optString("weight");
				String email = joinfo.optString("email");
				String postcode = joinfo.optString("postcode");
				String contactperson = joinfo.optString("contactperson");
				String contactpersontel = joinfo.optString("contactpersontel");
				String interest = joinfo.optString("interest");
				String sign = joinfo.optString("sign");
				String member_id = joinfo.optString("member_id");

				// Each value below that Util.isEmpty reports as empty is replaced with "", so
				// saveInfoMessage gets a non-null string for every field.
				if (Util.isEmpty(nickname)) {
					nickname = "";
				}
				if (Util.isEmpty(idcard)) {
					idcard = "";
				}
				if (Util.isEmpty(userheadurl)) {
					userheadurl = "";
				}
				if (Util.isEmpty(birthday)) {
					birthday = "";
				}
				if (Util.isEmpty(tel)) {
					tel = "";
				}
				if (Util.isEmpty(user_number)) {
					user_number = "";
				}
				if (Util.isEmpty(detail_addr)) {
					detail_addr = "";
				}
				if (Util.isEmpty(province)) {
					province = "";
				}
				if (Util.isEmpty(city)) {
					city = "";
				}
				if (Util.isEmpty(county)) {
					county = "";
				}
				// Gender arrives as a string: "0" becomes 女 and "1" becomes 男; empty or any other
				// value, such as "2", is stored as "".
				String genderstr = "";
				if (Util.isEmpty(gender)) {
					genderstr = "";
				} else {
					if (gender.equals("0")) {
						genderstr = "女";
					} else if (gender.equals("1")) {
						genderstr = "男";
					}
				}
				if (Util.isEmpty(uname)) {
					uname = "";
				}
				if (Util.isEmpty(englishname)) {
					englishname = "";
				}
				if (Util.isEmpty(countries)) {
					countries = "";
				}
				if (Util.isEmpty(bloodtype)) {
					bloodtype = "";
				}
				if (Util.isEmpty(height)) {
					height = "";
				}
				if (Util.isEmpty(weight)) {
					weight = "";
				}
				if (Util.isEmpty(email)) {
					email = "";
				}
				if (Util.isEmpty(postcode)) {
					postcode = "";
				}
				if (Util.isEmpty(contactperson)) {
					contactperson = "";
				}
				if (Util.isEmpty(contactpersontel)) {
					contactpersontel = "";
				}
				if (Util.isEmpty(interest)) {
					interest = "";
				}
				if (Util.isEmpty(sign)) {
					sign = "";
				}
				if (Util.isEmpty(member_id)) {
					member_id = "";
				}

				// saveInfoMessage takes 24 positional strings, so the argument order must match
				// its parameter order exactly; a swap would store values under the wrong field
				// with no error.
				sp.saveInfoMessage(nickname, idcard, genderstr, userheadurl,
						birthday, tel, user_number, detail_addr, province,
						city, county, uname, englishname, countries,
						bloodtype, height, weight, email, postcode,
						contactperson, contactpersontel, interest, sign,
						member_id);
				// 注册别名
				if (!Util.isEmpty(uid)) {
					// The alias is set through mHandler so a JPush 6002 retry can post the same
					// message again later.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
							uid));
				}

				if (istomain) {
					// MainActivity.activityInstance is a static reference; any exception, such as
					// when no MainActivity is running, is caught so the new MainActivity is still
					// started.
					try {
						MainActivity.activityInstance.finish();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			} catch (JSONException e) {
				CommonUtils.ShowToast(LoginActivity.this, "解析错误");
				e.printStackTrace();
			}
		}
	}

	

	/**
	 * Gets the result of Weibo SSO authorization; a valid token is saved and used to fetch the
	 * user profile, which mListener then turns into a "wb" third-party login.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(LoginActivity.this,
						mAccessToken);

				Toast.makeText(LoginActivity.this,
						R.string.weibosdk_demo_toast_auth_success,
						Toast.LENGTH_SHORT).show();

				// 1、获取用户信息
				mUsersAPI = new UsersAPI(LoginActivity.this,
						"YOUR_WEIBO_APP_KEY", mAccessToken);
				// The token uid is parsed as a long for UsersAPI.show; the profile reply goes to
				// mListener, which keeps the dialog open until loginauth runs.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);

			} else {
				// 当您注册的应用程序签名不正确时，就会收到错误 Code，请确保签名正确
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				// The failure message gets the returned code appended on a new line when there is
				// one, for example the failure text followed by "Obtained the code: 21338".
				if (!Util.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				CommonUtils.ShowToast(LoginActivity.this, message);

				CommonUtils.exitProgressDialog(dialog);
			}
		}

		@Override
		public void onCancel() {
			CommonUtils.ShowToast(
					LoginActivity.this,
					getString(R.string.weibosdk_demo_toast_auth_canceled));

			CommonUtils.exitProgressDialog(dialog);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CommonUtils.ShowToast(
					LoginActivity.this,
					"Auth exception : " + e.getMessage());

			CommonUtils.exitProgressDialog(dialog);
		}
	}

	/**
	 * Gets the Weibo profile: a parsed user fills the identity fields and starts loginauth; an
	 * unparsable reply is shown raw in a toast and the dialog is closed.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!Util.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					thirdparty = "wb";
					tid = user.idstr;
					nickname = user.screen_name;
					headAddr = user.avatar_hd;
					area = user.location;
					description = user.description;
					

					loginauth(thirdparty, tid, nickname, headAddr);

				} else {
					CommonUtils.ShowToast(LoginActivity.this, response);
					CommonUtils.exitProgressDialog(dialog);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			CommonUtils.ShowToast(LoginActivity.this, info.toString());
			CommonUtils.exitProgressDialog(dialog);
		}
	};

	

	/** 当 SSO 授权 Activity 退出时，该函数被调用。 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three checks are independent: QQ request codes go to the Tencent SDK, a RESULT_OK
		// from the binding screen repeats loginauth with the saved identity fields, and any result
		// is passed to the Weibo SSO handler once one exists.
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					loginListener);
		}

		if (resultCode == RESULT_OK && requestCode == LOGIN_THREE) {
			// 第三方登录
			loginauth(thirdparty, tid, nickname, headAddr);
		}
if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 生成认证后的 Token 描述信息 */
	private void updateTokenView(boolean hasExisted) {
		// Expiry milliseconds are formatted as local time, for example 2 becomes a yyyy/MM/dd
		// HH:mm:ss string, then fed with the token into the format resource; hasExisted prepends
		// the already-exists line.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
	}

	

	/**
	 * Gets message 2 from the worker thread in UpdateUserInfo; it was created on the main thread
	 * with the activity, so loginauth and the dialog are touched on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				Bundle data;
				data = msg.getData();
				if (data != null) {
					nickname = data.getString("nickname");
					gender = data.getString("gender");
					String headurl = data.getString("headurl");

					// 将注销本地的openid
					mTencent.logout(LoginActivity.this);
					
					// 第三方登陆id/第三方用户昵称
					thirdparty = "qq";
					// The QQ user id is the open id stored earlier by initOpenidAndToken.
					tid = openid;
					headAddr = headurl;
					
					loginauth(thirdparty, tid, nickname, headAddr);

				} else {
					CommonUtils.ShowToast(LoginActivity.this,
							"获取失败");
				}
				break;
			}

			default:
				break;
			}

		}
	};

	/**
	 * Posts a third-party login URL and sets PF as LoginRequest does, but only a null reply counts
	 * as FailServer. Its own copy of the identity reaches initauthResult unchanged even if the
	 * activity fields are changed by another flow meanwhile.
	 */
	private class AuthLoginRequest extends AsyncTask<Object, Void, String> {
		private String urlauthLogin;
		private String thirdparty;//第三方名称
		private String tid;//第三方用户id
		private String nickname;
		private String headurl;
		
		public AuthLoginRequest(String thirdparty, String tid,
				String nickname,String headurl) {
			this.thirdparty = thirdparty;
			this.tid = tid;
			this.nickname = nickname;
            this.headurl = headurl;
		}

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			urlauthLogin = (String) params[0];
			return HttpManager.doPost(urlauthLogin, null);
		}

		@Override
		protected void onPostExecute(String result) {

			if (result == null) {
				PF = FailServer;
				initauthResult("", "", thirdparty,tid,nickname,headurl);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.optString("status");
					if (status.equals("1")) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initauthResult(msg, data, thirdparty,tid,nickname,headurl);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initauthResult(message, "", thirdparty,tid,nickname,headurl);
					}
				} catch (JSONException e) {
					CommonUtils.ShowToast(LoginActivity.this, "解析错误");
					e.printStackTrace();
				}
			}

			// The dialog is closed after every outcome, including the parse-error path.
			super.onPostExecute(result);

			CommonUtils.exitProgressDialog(dialog);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	// 第三方登录
	private void loginauth(String thirdparty, String tid, String nickname,String headurl) {

		// WeixinSp is cleared on every third-party path, so a later onResume does not start the
		// WeChat login again.
		weixinSp.clearData();
		
		if (HttpManager.isNetworkAvailable(this)) {
			AuthLoginRequest authloginRequest = new AuthLoginRequest(thirdparty,
					tid, nickname,headurl);
			// Only the platform name and id go into the URL; nickname and head URL travel with the
			// task so the binding screen can be filled in if the server asks for it.
			String urlauth = HttpManager.urlauthlogin(thirdparty, tid);
			authloginRequest.execute(urlauth);
			System.out.println(urlauth);
		} else {
			CommonUtils.ShowToast(LoginActivity.this, "您的网络没连接好，请检查后重试！");
		}
	}

	// 第三方返回结果
	private void initauthResult(String returnMessage, String returnData,
			String logintype, String threeid, String nickname,String headurl) {
		// An empty refusal message is shown as a timeout; the exact message 绑定用户或注册用户 opens
		// BlindAcountActivity with the identity as extras, and its RESULT_OK makes
		// onActivityResult retry this login.
		if (PF == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时");
		} else if (PF == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(this, "服务器响应超时");
			} else {
				if ("绑定用户或注册用户".equals(returnMessage)) {
					// 跳到第三方登录绑定页面
					Intent intent = new Intent(this, BlindAcountActivity.class);
					intent.putExtra("logintype", logintype);
					intent.putExtra("threeid", threeid);
					intent.putExtra("nickname", nickname);
					intent.putExtra("headurl", headurl);
					startActivityForResult(intent, LOGIN_THREE);
				} else {
					CommonUtils.ShowToast(this, returnMessage);
				}
			}
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				String accesstoken = jo.optString("accesstoken");
				String oxhidetkn = jo.optString("oxhidetkn");
				String info = jo.optString("info");
				JSONObject joinfo = new JSONObject(info);
				String uid = joinfo.optString("uid");
				String tnickname = joinfo.optString("nickname");
				if (Util.isEmpty(tnickname)) {
					tnickname = "";
				}
				// The stored username and password are whatever onClick last read from the form;
				// after a pure third-party login they are still their initial null.
				MyApplication.getInstance().setUserName(currentUsername);
				MyApplication.getInstance().setPassword(currentPassword);
				MyApplication.getInstance().setAccesstoken(accesstoken);
				MyApplication.getInstance().setOxhidetkn(oxhidetkn);
				sp.clearLoginDate();
				sp.clearInfoDate();
				sp.saveLoginMessage(1, uid, accesstoken, oxhidetkn,
						currentUsername, currentPassword, tnickname);
				// 获取个人信息
				String idcard = joinfo.optString("idcard");
				// Gender is read as an int defaulting to -1, and optInt also accepts a numeric
				// string: 0 or "0" gives 女, 1 gives 男, a missing or non-numeric value gives -1 and
				// so "".
				int gender = joinfo.optInt("gender", -1);
				String userheadurl = joinfo.optString("headurl");
				String birthday = joinfo.optString("birthday");
				String tel = (joinfo.optString("tel"));
				String user_number = joinfo.optString("user_number");
				String detail_addr = joinfo.optString("detail_addr");
				String province = joinfo.optString("province");
				String city = joinfo.optString("city");
				String county = joinfo.optString("county");
				String uname = joinfo.optString("uname");
				String englishname = joinfo.optString("englishname");
				String countries = joinfo.optString("countries");
				String bloodtype = joinfo.optString("bloodtype");
				String height = joinfo.optString("height");
				String weight = joinfo.optString("weight");
				String email = joinfo.optString("email");
				String postcode = joinfo.optString("postcode");
				String contactperson = joinfo.optString("contactperson");
				String contactpersontel = joinfo.optString("contactpersontel");
				String interest = joinfo.optString("interest");
				String sign = joinfo.optString("sign");
				String member_id = joinfo.optString("member_id");

				if (Util.isEmpty(idcard)) {
					idcard = "";
				}
				if (Util.isEmpty(userheadurl)) {
					userheadurl = "";
				}
				if (Util.isEmpty(birthday)) {
					birthday = "";
				}
				if (Util.isEmpty(tel)) {
					tel = "";
				}
				if (Util.isEmpty(user_number)) {
					user_number = "";
				}
				if (Util.isEmpty(detail_addr)) {
					detail_addr = "";
				}
				if (Util.isEmpty(province)) {
					province = "";
				}
				if (Util.isEmpty(city)) {
					city = "";
				}
				if (Util.isEmpty(county)) {
					county = "";
				}
				String genderstr = "";
				if (gender == 0) {
					genderstr = "女";
				} else if (gender == 1) {
					genderstr = "男";
				}
				if (Util.isEmpty(uname)) {
					uname = "";
				}
				if (Util.isEmpty(englishname)) {
					englishname = "";
				}
				if (Util.isEmpty(countries)) {
					countries = "";
				}
				if (Util.isEmpty(bloodtype)) {
					bloodtype = "";
				}
				if (Util.isEmpty(height)) {
					height = "";
				}
				if (Util.isEmpty(weight)) {
					weight = "";
				}
				if (Util.isEmpty(email)) {
					email = "";
				}
				if (Util.isEmpty(postcode)) {
					postcode = "";
				}
				if (Util.isEmpty(contactperson)) {
					contactperson = "";
				}
				if (Util.isEmpty(contactpersontel)) {
					contactpersontel = "";
				}
				if (Util.isEmpty(interest)) {
					interest = "";
				}
				if (Util.isEmpty(sign)) {
					sign = "";
				}
				if (Util.isEmpty(member_id)) {
					member_id = "";
				}

				// Same 24-field positional call as in initLoginResult, so both must keep the same
				// argument order.
				sp.saveInfoMessage(tnickname, idcard, genderstr, userheadurl,
						birthday, tel, user_number, detail_addr, province,
						city, county, uname, englishname, countries,
						bloodtype, height, weight, email, postcode,
						contactperson, contactpersontel, interest, sign,
						member_id);


				if (!Util.isEmpty(uid)) {
					mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS,
							uid));
				}

				if (istomain) {
					try {
						MainActivity.activityInstance.finish();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);

				}
				finish();
			} catch (JSONException e) {
				CommonUtils.ShowToast(LoginActivity.this, "解析错误");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * BaseUiListener first rejects an empty reply; only a non-empty JSON reply reaches doComplete,
	 * which sets the QQ token and open id and then requests the profile.
	 */
	IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {

			initOpenidAndToken(values);

			UpdateUserInfo();

		}

	};

	/**
	 * All three keys are read with getString, so a missing key throws and the empty catch leaves
	 * the Tencent session and openid as they were; values are set only when none of them is empty.
	 */
	public static void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {

				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);

				openid = mTencent.getOpenId();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing without a valid QQ session; otherwise fetches the QQ profile, reads it on a
	 * worker thread, and sends it to handler as message 2.
	 */
	public void UpdateUserInfo() {

		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

					CommonUtils.ShowToast(LoginActivity.this,
							"授权错误.." + e.errorMessage);
				}

				@Override
				public void onComplete(Object response) {
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;

							String nickname = "";
							String headurl = "";
							String gender = "";

							System.out.println(json
									+ "QQ");

							try {
								// The head URL is taken from "figureurl_qq_2", but only when the
								// reply also has "figureurl".
								if (json.has("figureurl")) {
									headurl = json.optString("figureurl_qq_2");
								}

								if (json.has("nickname")) {
									nickname = json.optString("nickname");
								}

								if (json.has("gender")) {
									gender = json.optString("gender");
								}
							} finally {
								Message msg = new Message();
								msg.what = 2;

								Bundle data = new Bundle();
								data.putString("nickname", nickname);
								data.putString("headurl", headurl);
								data.putString("gender", gender);

								msg.setData(data);
								
								handler.sendMessage(msg);

							}
						};
					}.start();

				}

				@Override
				public void onCancel() {
					CommonUtils.ShowToast(LoginActivity.this,
							"授权取消..");

					CommonUtils.exitProgressDialog(dialog);

				}
			};

			userInfo = new UserInfo(LoginActivity.this,
					mTencent.getQQToken());
			userInfo.getUserInfo(listener);

		}
	}

	/**
	 * Shared QQ callback: a null or empty reply shows a failure toast and stops, and errors and
	 * cancels close the dialog. A non-empty JSON reply is passed to doComplete, which does nothing
	 * here and is overridden by loginListener.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (null == response) {
				CommonUtils.ShowToast(
						LoginActivity.this,
						"返回为空,登录失败!");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				CommonUtils.ShowToast(
						LoginActivity.this,
						"返回为空,登录失败!");
				return;
			}

			CommonUtils.ShowToast(LoginActivity.this,
					"获取授权信息成功!");

			doComplete((JSONObject) response);

		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

			CommonUtils.ShowToast(
					LoginActivity.this,
					"授权错误..." + e.errorDetail);

			CommonUtils.exitProgressDialog(dialog);
		}

		@Override
		public void onCancel() {
			CommonUtils.ShowToast(
					LoginActivity.this,
					"授权取消...");

			CommonUtils.exitProgressDialog(dialog);

		}

	};

}
