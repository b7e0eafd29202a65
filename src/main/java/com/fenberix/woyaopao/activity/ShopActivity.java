/*
 * Hosts the app's shop pages in a WebView, opened with a "url" intent extra and optionally a
 * stored member_id. When a member_id exists, the page is loaded through the HttpManager shop
 * endpoint with both values as query parameters; otherwise the url is loaded directly. The
 * WebViewClient records each finished page in lasturl, and both the title-bar back button and the
 * system back key compare it with the starting url to choose between going back in web history and
 * closing the screen.
 */
package com.fenberix.woyaopao.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;

public class ShopActivity extends BaseActivity {
	private WebView lpContent;
	private SP sp;
	private String member_id;
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private ProgressBar progressBar;
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;
	/**
	 * URL of the most recently finished page, written by onPageFinished and read by the back
	 * handlers.
	 */
	private String lasturl = "";
	private String url = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_shop);
		lpContent = (WebView) findViewById(R.id.webview);
		sp = new SP(this);
		// Reads member_id from the stored info map; an empty value later selects direct loading of
		// the url.
		member_id = sp.getInfoMessage().get("member_id").toString();
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("商城");
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only when the last finished page is the starting url; any other page
				// steps back one entry in the WebView history.
				if (url.equals(lasturl)) {
					finish();
				} else {
					lpContent.goBack();
				}

			}
		});
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("离开商城");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));
		url = getIntent().getStringExtra("url");
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		lpContent.setVerticalScrollbarOverlay(true);
		lpContent.getSettings().setJavaScriptEnabled(true);
		lpContent.getSettings().setAllowFileAccess(true);
		lpContent.getSettings().setSavePassword(false);

		lpContent.setWebChromeClient(new WebChromeClient());
		lpContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 邮件、地图、电话链接交给系统处理，其余在页面内打开
				if ((url.startsWith("mailto:") || url.startsWith("geo:") || url
						.startsWith("tel:"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on the device can open this link
					}
				} else {
					// Returning true after loading here keeps every non-system link inside this
					// WebView.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page load, runs script that passes the page's body HTML to a
				// page-level object named handler.
				view.loadUrl("javascript:window.handler.show("
						+ "document.body.innerHTML);");
				lasturl = url;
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
		if (Util.isEmpty(member_id)) {
			lpContent.loadUrl(url);
		} else {
			// With member_id 42 and url x this loads url_shop?member_id=42&url=x, appending url
			// as-is.
			lpContent.loadUrl(HttpManager.url_shop + "?member_id="
					+ member_id + "&url=" + url);
			System.out.println(HttpManager.url_shop + "?member_id="
					+ member_id + "&url=" + url);
		}

	}

	@Override
	public void onBackPressed() {
		if (url.equals(lasturl)) {
			finish();
		} else if (Util.isEmpty(url)) {
			finish();
		} else {
			lpContent.goBack();
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// At 100 the bar is hidden; a later load reporting less than 100 shows it again before
			// updating progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

}
