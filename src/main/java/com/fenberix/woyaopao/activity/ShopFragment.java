/*
 * Hosts the in-app shop in a WebView and pays for shop orders through the WeChat SDK. A shop page
 * calls the bridge object named "android"; oriHandler passes the order to ToAdvance, whose
 * AdvanceRequest fetches a signed prepay order, and initResult hands its fields to sendPayReq.
 * When the fragment resumes, onResume reads the payment outcome saved in WeixinSp. A success is
 * checked with the server by GetOrderResultRequest, and failures and confirmed successes are
 * reported to the page by calling its javascript result function. The fields PF, order_id and
 * beginTime carry one payment across these asynchronous steps, so only one payment should be in
 * flight at a time.
 */
package com.fenberix.woyaopao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.database.WeixinSp;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.BackHandledFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外跑商城
 */
public class ShopFragment extends BackHandledFragment {
	private SP sp;
	private View view;
	private TextView titlebar_title;
	private TextView titlebar_text;
	private WebView lpContent;
	private String member_id;
	private ProgressBar progressBar;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;

	/**
	 * Host activity, cast in onAttach; both title buttons call it to leave the shop.
	 */
	private BackListener mListener;
	/**
	 * Set when a back press has been spent on goBack and cleared in onPageFinished, so a second
	 * press before the previous page finishes loading is not consumed here.
	 */
	private boolean hadIntercept;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;

	/**
	 * Outcome of the latest server request, set by both request tasks before initResult or
	 * initPResult reads it; the start value 1000 matches none of the three codes.
	 */
	private int PF = 1000;
	private String order_id;

	/**
	 * URL of the last fully loaded page; starts empty, so a back press before any page finishes
	 * goes back in the WebView rather than leaving.
	 */
	private String lasturl = "";
	private Dialog dialog;
	private WeixinSp weixinSp;
	private IWXAPI msgApi;
	private PayReq req;
	/**
	 * Overwritten with the partnerid from the prepay response before sendPayReq uses it.
	 */
	private String MCH_ID = "YOUR_MCH_ID";// 商户号
	private String prepayid;// 预支付单号
	/**
	 * Pay result read from WeixinSp in onResume; -3 means nothing pending.
	 */
	private int result;
	private String beginTime;
	private String endTime;
	private String out_trade_no;
	private String timeStamp;
	private String nonceStr;
	private String packageValue;
	private String sign;

	// 监听
	public interface BackListener {
		public void onBackListener();
	}
	/**
	 * Built in a field initializer, so it runs on the thread that creates the fragment, normally
	 * the main thread. It turns JSON sent by the page into a payment request.
	 */
	Handler oriHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("result");
				try {
					// Text that is not a JSON object is only printed and no payment starts;
					// missing keys become empty strings through optString.
					JSONObject jo = new JSONObject(result);
					// Kept in a field because onResume and initPResult report this order number
					// back to the page.
					order_id = jo.optString("order_id");
					String cur_money = jo.optString("cur_money");
					String quantity = jo.optString("quantity");
					ToAdvance(order_id, cur_money, quantity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = new SP(getActivity());
		member_id = sp.getInfoMessage().get("member_id").toString();
		weixinSp = new WeixinSp(getActivity());
		msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		req = new PayReq();
		// Clears any stored result to the pending marker -3, so onResume does not report an
		// outcome from an earlier payment.
		weixinSp.savePayResult(-3);
		sp = new SP(getActivity());
		// One dialog shared by both request tasks as their progress indicator.
		dialog = new Dialog(getActivity(), R.style.MyDialog);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shop, container, false);
		titlebar_title = (TextView) view.findViewById(R.id.titlebar_title);
		titlebar_btn_back = (RelativeLayout) view
				.findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the shop entry page the back button leaves the shop. Anywhere else it steps
				// back one page in the WebView.
				if (HttpManager.return_url_shop.equals(lasturl)) {
					mListener.onBackListener();
				} else {
					lpContent.goBack();
				}
			}
		});
		titlebar_btn_right = (RelativeLayout) view
				.findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onBackListener();
			}
		});
		titlebar_text = (TextView) view
				.findViewById(R.id.titlebar_text);
		titlebar_text.setText("离开商城");
		titlebar_text.setTextColor(getActivity().getResources().getColor(R.color.orange));
		titlebar_title.setText(App.app.getResources().getString(R.string.shop));
		lpContent = (WebView) view.findViewById(R.id.webview);
		progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
		lpContent.setVerticalScrollbarOverlay(true);
		lpContent.getSettings().setJavaScriptEnabled(true);
		lpContent.getSettings().setAllowFileAccess(true);
		lpContent.getSettings().setSavePassword(false);
		// This is the nested WebChromeClient declared at the end of this class, which shadows the
		// platform class and drives the progress bar.
		lpContent.setWebChromeClient(new WebChromeClient() {
		});
		lpContent.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 商城以外的网页交给系统打开: 本页的支付接口 (android) 只给商城的网页用
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:") || !url.startsWith(HttpManager.shop_http + "/")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						// If no app can handle the link, the exception is ignored and the WebView
						// stays on its current page.
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on the device can open this link
					}
				} else {
					view.loadUrl(url);
				}
				// Returns true for every URL, so the WebView never navigates by itself; internal
				// pages go through the loadUrl call above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Back handling compares this with return_url_shop to tell whether the user is on
				// the shop entry page.
				lasturl = url;
				hadIntercept = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		lpContent.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
		// The page reaches DoSomething as android.DoSomething(json). The result should carry
		// order_id, cur_money and quantity.
		lpContent.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void DoSomething(String result) {
				// The WebView calls interface methods on a background thread, so the string goes
				// through oriHandler to reach the main thread before any views or tasks are
				// touched.
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("result", result);
				oriHandler.sendMessage(msg);
			}
		}, "android");
		// Without a member id the entry page loads directly; otherwise the shop URL carries the
		// member id and the entry page as its url parameter.
		if (Util.isEmpty(member_id)) {
			lpContent.loadUrl(HttpManager.return_url_shop);
		} else {
			lpContent.loadUrl(HttpManager.url_shop + "?member_id=" + member_id
					+ "&url=" + HttpManager.return_url_shop);
			System.out.println(HttpManager.url_shop + "?member_id=" + member_id
					+ "&url=" + HttpManager.return_url_shop);
		}
		return view;
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only when the press was turned into a goBack. On the entry page, or while a
		// previous goBack is still loading, it returns false and leaves the press unconsumed.
		if (!hadIntercept) {
			if (HttpManager.return_url_shop.equals(lasturl)) {
				return false;
			} else {
				lpContent.goBack();
				hadIntercept = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onHiddenChanged(boolean Hidden) {
		super.onHiddenChanged(Hidden);
		if (!Hidden) {
			// Each time the fragment is shown again, the shop reloads from its entry URL and the
			// page that was open is dropped.
			if (Util.isEmpty(member_id)) {
				lpContent.loadUrl(HttpManager.return_url_shop);
			} else {
				lpContent.loadUrl(HttpManager.url_shop + "?member_id="
						+ member_id + "&url=" + HttpManager.return_url_shop);
				System.out.println(HttpManager.url_shop + "?member_id="
						+ member_id + "&url=" + HttpManager.return_url_shop);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast if the host activity does not implement BackListener, because both title
			// buttons call mListener without a null check.
			mListener = (BackListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IndexListener");
		}
	}

	/**
	 * Asks the server to create a prepay order. It posts the URL passed as the first parameter and
	 * sets PF from the reply before initResult runs.
	 */
	private class AdvanceRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			// Made non-cancelable so the user cannot dismiss the dialog while the order is being
			// created.
			dialog.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			System.out.println(result + "result");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply or the literal text "ERROR" both count as a server failure and show the
			// timeout toast.
			if (result == null) {
				PF = FailServer;
				initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initResult("", "");
			} else {
				try {
					/**
					 * 对返回的数据进行解析
					 */
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					// An errorcode of 1 takes precedence over status. A login error opens the
					// login-timeout dialog; any other error shows its text, and PF is left
					// unchanged.
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(getActivity());
						} else {
							CommonUtils.ShowToast(
									getActivity(), error);
						}
					} else if (status == 1) {
						PF = OK;
						String msg = jo.optString("msg");
						// getString throws when "data" is missing; the catch below only prints it,
						// so no toast appears and no payment starts.
						String data = jo.getString("data");
						initResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initResult(message, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
			// Reached after every branch, including a caught JSON error, so the dialog is always
			// dismissed.
			CommonUtils.exitProgressDialog(dialog);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void ToAdvance(String orderid, String fee, String quantity) {
		// Without a network only a toast is shown and no request is sent.
		if (HttpManager
				.isNetworkAvailable(getActivity())) {
			// Needs the logged-in user's id and phone number in the stored login and info data.
			String userid = sp.getLoginMessage().get("id").toString();
			String usertel = sp.getInfoMessage().get("tel")
					.toString();
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			String P_datetime = year + "";
			if (month < 10) {
				P_datetime = P_datetime + "-0" + (month + 1);
			} else {
				P_datetime = P_datetime + "-" + (month + 1);
			}
			AdvanceRequest advanceRequest = new AdvanceRequest();
			// The pay type is "w", and the description reads like "共3个商品" when quantity is "3".
			String url = HttpManager.urlLaunchWeChatPrePay(
					userid, usertel, fee, orderid, "w", "共"+quantity+"个商品");
			// Marks the prepay request as coming from the shop.
			url = url + "&isshop=1";
			advanceRequest.execute(url);
			System.out.println(url);
		} else {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
		}
	}

	/**
	 * Turns PF into user feedback. A Fail with an empty message falls back to the timeout text,
	 * and OK passes the signed prepay fields on to the pay SDK.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(getActivity(), "服务器响应超时");
		} else if (PF == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(getActivity(), "服务器响应超时");
			} else {
				CommonUtils.ShowToast(getActivity(), returnMessage);
			}
		} else if (PF == OK) {
			try {
				/**
				 * 对返回的数据进行解析
				 */
				JSONObject jo = new JSONObject(returnData);
				// Missing keys become empty strings, and the request is sent anyway.
				MCH_ID = jo.optString("partnerid");
				prepayid = jo.optString("prepayid");
				nonceStr = jo.optString("noncestr");
				timeStamp = jo.optString("timestamp");
				sign = jo.optString("sign");
				out_trade_no = jo.optString("out_trade_no");
				sendPayReq();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the shared PayReq with the signed fields saved by initResult and hands it to the
	 * WeChat app. The outcome comes back through WeixinSp and is read in onResume.
	 */
	private void sendPayReq() {
		DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		// The moment of sending becomes the payment start time, used as t_begin and in the query
		// that confirms the result.
		beginTime = df2.format(d);
		String appid = "YOUR_WECHAT_APP_ID";

		msgApi.registerApp(appid);
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = MCH_ID;// 参数由各自本身决定！
		req.prepayId = prepayid;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		// Fixed package value; the server's signature must match these same fields.
		req.packageValue = "Sign=WXPay";

		req.sign = sign;
		msgApi.sendReq(req);
	}

	@Override
	public void onResume() {
		super.onResume();

		result = weixinSp.getPayResult();
		// 0 means success and is confirmed with the server, -2 is ignored, and any other value is
		// reported to the page as FAIL right away.
		if (result != -3) {
			if (result == 0) {
				CommonUtils.ShowToast(getActivity(), "支付成功!");
				GetOrderResult();
			} else if (result == -2) {

			} else {

				JSONObject jo1 = new JSONObject();
				try {
					jo1.put("result_code", "FAIL");
					jo1.put("order_bn", order_id);
					lpContent
							.loadUrl("javascript:result(" + jo1.toString() + ")");
				} catch (JSONException e) {

				}
			}
			// Resets to the pending marker so the same result is not handled again on the next
			// resume.
			weixinSp.savePayResult(-3);
		}
	}

	/**
	 * Queries the server for the final trade state of the current order, using the trade number
	 * and start time saved during the payment.
	 */
	private void GetOrderResult() {
		if (HttpManager
				.isNetworkAvailable(getActivity())) {
			GetOrderResultRequest getOrderResultRequest = new GetOrderResultRequest();
			String url = HttpManager.urlwechatPayResult(
					out_trade_no, order_id, beginTime);
			getOrderResultRequest.execute(url);
			System.out.println(url);
		} else {
			CommonUtils.ShowToast(getActivity(),
					getString(R.string.net_error));
		}
	}

	/**
	 * Same reply handling as AdvanceRequest, except the dialog stays cancelable and results go to
	 * initPResult, which also reports failures to the page.
	 */
	private class GetOrderResultRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			System.out.println(result + "result");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				PF = FailServer;
				initPResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				PF = FailServer;
				initPResult("", "");
			} else {
				try {
					/**
					 * 对返回的数据进行解析
					 */
					JSONObject jo = new JSONObject(result);
					int status = jo.optInt("status");
					int errorcode = jo.optInt("errorcode");
					if (errorcode == 1) {
						String error = jo.optString("error");
						if (HttpManager.err_Login.equals(error)) {
							CommonUtils
									.showLoginTimeOutDialog(getActivity());
						} else {
							CommonUtils.ShowToast(
									getActivity(), error);
						}
					} else if (status == 1) {
						PF = OK;
						String msg = jo.optString("msg");
						String data = jo.getString("data");
						initPResult(msg, data);
					} else {
						PF = Fail;
						String message = jo.optString("msg");
						initPResult(message, "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
			CommonUtils.exitProgressDialog(dialog);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Reports the confirmed outcome to the page. Server failures and Fail replies send result_code
	 * FAIL with the order number. An OK reply sends SUCCESS with the amount, times, local IP and
	 * transaction id.
	 */
	private void initPResult(String returnMessage, String returnData) {
		if (PF == FailServer) {
			CommonUtils.ShowToast(getActivity(), "服务器响应超时");
			JSONObject jo1 = new JSONObject();
			try {
				jo1.put("result_code", "FAIL");
				jo1.put("order_bn", order_id);
				lpContent.loadUrl("javascript:result(" + jo1.toString() + ")");
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

		} else if (PF == Fail) {
			if (Util.isEmpty(returnMessage)) {
				CommonUtils.ShowToast(getActivity(), "服务器响应超时");
			} else {
				CommonUtils.ShowToast(getActivity(), returnMessage);
			}
			JSONObject jo1 = new JSONObject();
			try {
				jo1.put("result_code", "FAIL");
				jo1.put("order_bn", order_id);
				lpContent.loadUrl("javascript:result(" + jo1.toString() + ")");
			} catch (JSONException e) {

			}
		} else if (PF == OK) {
			try {
				JSONObject jo = new JSONObject(returnData);
				// "result" holds JSON as a string, so it is parsed a second time. If it is
				// missing, optString gives "", parsing throws, and nothing is sent to the page.
				String result = jo.optString("result");
				boolean tb = jo.optBoolean("trade_state");
				JSONObject resultjo = new JSONObject(result);
				// Integer division drops the remainder: a total_fee of 1250 gives 12, and 99 gives
				// 0.
				int total_fee = resultjo.optInt("total_fee") / 100;
				int cur_money = +total_fee;
				String t_end = resultjo.optString("time_end");

				DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

				try {
					// A 14-digit stamp in yyyyMMddHHmmss form is reformatted with dashes and
					// colons. If parsing fails, endTime keeps its previous value, which is null if
					// it was never set.
					Date d_end = df.parse(t_end);
					DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					endTime = df2.format(d_end);
				} catch (ParseException e1) {

					e1.printStackTrace();
				}
				String ip = getLocalIpAddress();
				String trade_no = resultjo.optString("transaction_id");

				JSONObject jo1 = new JSONObject();
				try {
					jo1.put("result_code", "SUCCESS");
					jo1.put("order_bn", order_id);
					jo1.put("money", cur_money);
					jo1.put("cur_money", cur_money);
					jo1.put("t_begin", beginTime);
					jo1.put("t_end", endTime);
					jo1.put("ip", ip);
					jo1.put("trade_no", trade_no);
					lpContent.loadUrl("javascript:result(" + jo1.toString()
							+ ")");
				} catch (JSONException e1) {

					e1.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取微信预支付接口Ip地址
	 * 
	 */
	public String getLocalIpAddress() {
		// Uses the Wi-Fi address when Wi-Fi is active; otherwise it uses the first non-loopback
		// IPv4 address of any network interface.
		String ip;
		if (HttpManager.isWifiActive(getActivity())) {
			ip = getIp();
		} else {
			ip = getPhoneIp();
		}
		return ip;
	}

	private String getIp() {
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(
				Context.WIFI_SERVICE);
		String ip = "";
		// Returns an empty string when Wi-Fi is switched off.
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = intToIp(ipAddress);
		} else
			ip = "";
		return ip;
	}

	private String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
				+ ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}

	private String getPhoneIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						// Returns the first match in enumeration order. An empty string means no
						// match, or that listing the interfaces threw an exception, which is
						// swallowed.
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar once loading reaches 100. Otherwise it makes the bar visible again if
			// needed and shows the current percentage.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

}
