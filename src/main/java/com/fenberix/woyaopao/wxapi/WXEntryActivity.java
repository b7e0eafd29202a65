/*
 * Handles the WeChat SDK callback after a login or share request: onCreate passes the launching
 * intent to the SDK, which calls onResp. For an OK response carrying an auth code, a background
 * task fetches an access token, and a second task then uses the token and openid to fetch the user
 * profile. The avatar URL, nickname and unionid are stored through WeixinSp before the activity
 * finishes. Each task's onPostExecute sets PF before calling initResult or initResult2, which
 * branch on it. A non-cancelable progress dialog stays up until onDestroy.
 */
package com.fenberix.woyaopao.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.WeixinSp;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	/**
	 * Outcome of the latest HTTP call, one of OK, FailServer or Fail. It starts at 1000, which
	 * matches none of them, so initResult does nothing until a task sets it.
	 */
	private int PF=1000;
	private Dialog dialog;
	
	private static final int OK = 1001;
    private static final int FailServer = 1002;
    private static final int Fail = 1003;
    
    private getaccess_tokenRequest request;
    private getwxuserinfoRequest request2;

    private WeixinSp weixinSp = new WeixinSp(WXEntryActivity.this);
    /**
     * Set when an OK response comes back with no auth code, which this class treats as a completed
     * share.
     */
    public static boolean isShareSuccess = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_login);
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Dispatches the SDK result carried by the intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
		// The user cannot dismiss this progress dialog; onDestroy closes it.
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setCancelable(false);
		CommonUtils.showProgressDialog(dialog);
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		Bundle bundle=new Bundle();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// The generic response is copied into a Bundle so it can be rebuilt as SendAuth.Resp
			// and the auth code read.
			resp.toBundle(bundle);
			SendAuth.Resp sp=new SendAuth.Resp(bundle);
			String code = sp.code;
			if (Util.isEmpty(code)) {
				isShareSuccess = true;
				finish();
			}else {
				request = new getaccess_tokenRequest();
				url = HttpManager.urlgetWXaccess_token(code);
				request.execute(url);
				System.out.println(url);
			}
			
			break;
			// Any non-OK code, such as a cancel, just closes the screen with nothing saved.
			default:
				finish();
				break;
		}
		
	}
	
	private String url,urluserinfo;
	private void initResult(String result){
		
		// result may be null when PF is FailServer, so it is read only in the OK branch.
		if(PF==FailServer){
			finish();
		}
		else if(PF == Fail){
		}
		else if(PF == OK){
			// An error body is detected by its errcode key before the access_token key is looked
			// for; its errmsg is shown and the flow stops.
			if(result.contains("errcode")){
				try {
					JSONObject jo = new JSONObject(result);
					CommonUtils.ShowToast(this, jo.optString("errmsg"));
				}catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}
			else if(result.contains("access_token")){
				try {
					JSONObject jo = new JSONObject(result);
					// getString throws if either key is missing; the exception is only logged and
					// the activity stays open.
					String access_token = jo.getString("access_token");
					String openid = jo.getString("openid");
					
					urluserinfo = HttpManager.urlwxuserinfo(access_token, openid);
					request2 = new getwxuserinfoRequest();
					request2.execute(urluserinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void initResult2(String result){
		System.out.println(result+"resultuserinfo");
		if(PF==FailServer){
			finish();
		}
		else if(PF == Fail){

		}
		else if(PF == OK){
			// Same error check as the token step: the errmsg is shown and the activity closes.
			if(result.contains("errcode")){
				try {
					JSONObject jo = new JSONObject(result);
					CommonUtils.ShowToast(this, jo.optString("errmsg"));
				}catch (JSONException e) {
					e.printStackTrace();
				}
				finish();
			}
			else{
				try {
					JSONObject jo = new JSONObject(result);
					String nickname = jo.optString("nickname");
					// Re-decodes the nickname by turning its chars into ISO-8859-1 bytes and
					// reading those bytes as UTF-8.
					nickname = new String(nickname.getBytes("ISO8859-1"), "UTF-8"); 
					String city = jo.optString("city");
					String province = jo.optString("province");
					String headimgurl = jo.optString("headimgurl");
					// optString yields an empty string for a missing field, so absent profile
					// fields are saved as empty.
					String unionid = jo.optString("unionid");
					
					weixinSp.saveHeadurl(headimgurl);
					weixinSp.saveNick(nickname);
					weixinSp.saveWXID(unionid);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class getaccess_tokenRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String resStr = HttpManager.doGet(url, null);
			return resStr;
		}

		@Override
		protected void onPostExecute(String result) {			
			
			// A null body or the literal ERROR counts as a server failure and closes the activity
			// through initResult.
			if(result == null){
				PF=FailServer;
				initResult(result);
			}else if(result.toString().trim().equals("ERROR")){
				PF=FailServer;
				initResult(result);
			}
			else{
				PF=OK;
				initResult(result);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	private class getwxuserinfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String resStr = HttpManager.doGet(url, null);
			return resStr;
		}

		@Override
		protected void onPostExecute(String result) {			
			
			if(result == null){
				PF=FailServer;
				initResult2(result);
			}else if(result.toString().trim().equals("ERROR")){
				PF=FailServer;
				initResult2(result);
			}
			else{
				// PF is not set here; it is still OK from the token step, since this task is only
				// started from initResult's OK branch.
				initResult2(result);
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the progress dialog opened in onCreate.
		CommonUtils.exitProgressDialog(dialog);
		super.onDestroy();
	}
}
