/*
 * Payment-method screen for an order whose title, project type, fee and application id arrive as
 * intent extras. Tapping the WeChat or Alipay row sends a prepay request in an AsyncTask. The
 * reply sets the shared payStatus field before initResult reads it to pick a branch. With Alipay,
 * the returned order string goes to PayTask on a worker thread, and the outcome comes back through
 * mHandler. With WeChat, a PayReq is filled from the returned JSON and sent, and the result is
 * read back from WeixinSp in onResume.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.WeixinSp;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.PayResult;
import com.fenberix.woyaopao.utils.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单页面
 * 
 */
public class ToPayActivity extends BaseActivity implements
		 View.OnClickListener {
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private RelativeLayout towechatpay;
	private RelativeLayout toalipay;
	/**
	 * Static reference set in onCreate; the task callbacks, the PayTask runnable and mHandler use
	 * it as their Context.
	 */
	public static ToPayActivity activityInstance = null;
	
	private String title;
	private String fee;
	private TextView feetv;
	private String projecttype;
	private TextView projecttypetv;

	private Dialog dialog;
	private SP sp;
	private WeixinSp weixinSp;

	/**
	 * Result codes for payStatus. The initial 1000 matches none of initResult's branches, so
	 * initResult only acts after onPostExecute has set one of these.
	 */
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private int payStatus = 1000;

	/**
	 * Created while the activity's fields are initialised, with the activity itself as the
	 * context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private String prepayid;
	private String nonceStr;
	private String timeStamp;
	private String sign;
	private PayReq req;
	private String packageValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topay);
		activityInstance = this;
		title = getIntent().getStringExtra("title");
		projecttype = getIntent().getStringExtra("projecttype");
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		fee = getIntent().getStringExtra("fee");
		weixinSp = new WeixinSp(this);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req = new PayReq();
		// Stores -3 ("no WeChat payment started") so onResume ignores any WeChat result saved
		// before this screen opened.
		weixinSp.savePayResult(-3);
		sp = new SP(activityInstance);
		dialog = new Dialog(this, R.style.MyDialog);
		initView();
	}

	private String matchapplyid;
	private void initView() {

		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);

		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择支付方式 ");

		towechatpay = (RelativeLayout) findViewById(R.id.towechatpay);
		towechatpay.setOnClickListener(this);
		
		toalipay = (RelativeLayout) findViewById(R.id.toalipay);
		toalipay.setOnClickListener(this);
		
		projecttypetv = (TextView) findViewById(R.id.projecttypetv);
		projecttypetv.setText(title+","+projecttype);
		
		feetv = (TextView) findViewById(R.id.feetv);
		feetv.setText("¥"+fee);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		}
		else if(v.getId() == R.id.towechatpay){
			ToAdvance("w");
		}
		else if(v.getId() == R.id.toalipay){
			ToAdvance("a");
		}
	}
	
	/**
	 * 发起预支付请求（"w" 微信，"a" 支付宝）
	 */
	private void ToAdvance(String paytype){
		if (HttpManager.isNetworkAvailable(this)) {

			String userid = sp.getLoginMessage().get("id").toString();
			String usertel = sp.getInfoMessage().get("tel").toString();
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			String starttime = "";
			if (month < 10) {
				starttime = year + "-0" + (month + 1);

			} else {
				starttime = year + "-" + (month + 1);
			}

			// The task keeps paytype so onPostExecute can hand it to initResult, which uses it to
			// choose the Alipay or WeChat path.
			AdvanceRequest advanceRequest = new AdvanceRequest(paytype);
			String url ;
			// Only "w" selects the WeChat prepay URL; any other value, including "a", builds the
			// Alipay URL.
			if(paytype.equals("w")){
				url = HttpManager.urlLaunchWeChatPrePay(userid,
						usertel, fee, matchapplyid,paytype,projecttype);
			}
			else{
				url = HttpManager.urlLaunchAliPayPrePay(userid,
						usertel, fee, matchapplyid,paytype,projecttype);
			}
			advanceRequest.execute(url);
			System.out.println(url);
		} else {
			CommonUtils.ShowToast(this, getString(R.string.net_error));
		}

	}

	/**
	 * 提交订单
	 * 
	 */
	private class AdvanceRequest extends AsyncTask<Object, Void, String> {
		private String url;
		private String paytype;
		
		public AdvanceRequest(String paytype){
			this.paytype = paytype;
		}

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {

			url = (String) params[0];
			// A null reply or the literal text "ERROR" is treated as a server failure in
			// onPostExecute.
			String result = HttpManager.doPost(url, null);
			System.out.println(result + "result");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reply handling runs in this order. A null reply or "ERROR" gives FailServer. An
			// errorcode of 1 shows a login-timeout dialog or the backend error, and initResult is
			// not called. Otherwise status 1 gives OK with the data string, and any other status
			// gives Fail with msg. For example, {"status":1,"data":"X"} with paytype "a" makes X
			// the Alipay order string.
			if (result == null) {
				payStatus = FailServer;
				initResult("", "",paytype);
			} else if (result.toString().trim().equals("ERROR")) {
				payStatus = FailServer;
				initResult("", "",paytype);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");
					int errorid = jo.optInt("errorcode");
					if (errorid == 1) {// 后台的错误
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(activityInstance);
						} else {
							CommonUtils.ShowToast(activityInstance, error);
						}
					} else {
						if (status == 1) {
							payStatus = OK;
							String msg = jo.optString("msg");
							// getString throws when "data" is absent. The catch below swallows it,
							// so initResult is not called and no payment starts.
							String data = jo.getString("data");
							initResult(msg, data,paytype);
						} else {
							payStatus = Fail;
							String message = jo.optString("msg");
							initResult(message, "",paytype);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
			// The progress dialog is closed after every branch, including a JSON parse failure.
			CommonUtils.exitProgressDialog(dialog);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * 获取提交订单结果
	 * 
	 * @param returnMessage
	 *            服务器返回信息
	 * @param returnData
	 *            服务器返回数据
	 */
	private void initResult(String returnMessage, String returnData,String paytype) {
		// FailServer always shows the timeout toast. Fail shows the server's msg, or a generic
		// text when msg is empty. Only OK goes on to a payment SDK.
		if (payStatus == FailServer) {
			CommonUtils.ShowToast(this, "服务器响应超时,订单提交失败");
		}
		else if (payStatus == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(this, "订单提交失败");
			} else {
				CommonUtils.ShowToast(this, returnMessage);
			}
		} else if (payStatus == OK) {
			try {
				
				// For Alipay the data string is passed on unparsed. For WeChat it must be a JSON
				// object with partnerid, prepayid, noncestr, timestamp and sign; optString turns
				// missing keys into empty strings.
				if(paytype.equals("a")){
					alipay_params = returnData;
					pay();
				}else{
					JSONObject jo = new JSONObject(returnData);
					MCH_ID = jo.optString("partnerid");
					prepayid = jo.optString("prepayid");
					nonceStr = jo.optString("noncestr");
					timeStamp = jo.optString("timestamp");
					sign = jo.optString("sign");
					sendPayReq();
				}
			
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * 发送微信支付请求
	 */
	private void sendPayReq() {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req.appId = "YOUR_WECHAT_APP_ID";
		// Uses MCH_ID as overwritten from the server's partnerid in initResult, not its declared
		// default.
		req.partnerId = MCH_ID;
		req.prepayId = prepayid;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.packageValue = "Sign=WXPay";
		req.sign = sign;
		// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
		msgApi.sendReq(req);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	int result = weixinSp.getPayResult();
        // Reached on every resume, including the return from the WeChat app after sendReq.
        if (result != -3) {// 等于-3时，表示未发起过微信支付
            switch (result) {
            // Success marks SignUpTourInfoActivity for refresh and resets the stored value to -3
            // so a later resume does not act on it again. It then closes this screen.
            case 0:
            	SignUpTourInfoActivity.isrefresh = true;
            	weixinSp.savePayResult(-3);
            	finish();
                break;
            // -1 and -2 leave the stored value and the screen unchanged, so the user can try
            // again.
            case -1:

                break;
            case -2:

                break;
            }
        }
    	
	}
	
	/**
	 * Default partner id, replaced by the server's partnerid before each WeChat request.
	 */
	private String MCH_ID = "YOUR_MCH_ID";

	
	
	
	private static final int SDK_PAY_FLAG = 1;
	private String alipay_params = "";
	
	public void pay() {
		// With no order string, a warning dialog is shown and the activity closes when it is
		// confirmed; no PayTask is created.
		if (TextUtils.isEmpty(alipay_params)) {
			new  AlertDialog.Builder(this).setTitle("警告").setMessage("需要配置PARTNER |" +
					" RSA_PRIVATE| SELLER")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
								}
						}).show();
			return;
		}
		
		// PayTask.pay blocks until Alipay returns, so it runs on a new thread. Its raw result
		// string goes to mHandler, which handles it on the thread that created the handler, the
		// main thread here.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activityInstance);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(alipay_params,true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Only SDK_PAY_FLAG messages are handled; other what values are ignored.
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					CommonUtils.ShowToast(activityInstance, "支付成功");
					// 支付成功后跳转到支付结果
					 Intent intent = new Intent(activityInstance,AliPayResultActivity.class);
					 startActivity(intent);
					 finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						CommonUtils.ShowToast(activityInstance, "支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						CommonUtils.ShowToast(activityInstance, "支付失败");

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
