/*
 * Shows a statistics web page inside a WebView, with the signed-in user's id and token passed in
 * the query string. onCreate reads the login data from SP, builds and loads the URL, then sets up
 * the WebView. The WebViewClient keeps ordinary link navigation inside the view and hands mail,
 * map and phone links to other apps. The inner WebChromeClient drives the progress bar, and both
 * the title-bar back button and the system back key close the screen.
 */
package com.fenberix.woyaopao.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

public class TongjiActivity extends BaseActivity {	
	private WebView lpContent;
	private ProgressBar progressBar;
	private String lasturl = "";
	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private String url = "";
	private SP sp;
	private String oxhidetkn;
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.fenberix.woyaopao.R.layout.activity_tongji);
		lpContent =(WebView) findViewById(R.id.webview);
		
		sp =new SP(this);
		uid =sp.getLoginMessage().get("id").toString();
		oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
		
		// 绑定标题栏资源
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("技术统计");
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

					finish();
				
			}
		});
		url = HttpManager.url_tongji;
		// With no user id, the bare URL loads with no query; otherwise, for an id of 42, it
		// becomes url_tongji + "?userid=42&fromtype=app&oxhidetkn=" + token, with the values
		// appended as they are, without encoding.
		if(Util.isEmpty(uid)){
			lpContent.loadUrl(HttpManager.url_tongji);
		}else{
			lpContent.loadUrl(HttpManager.url_tongji+"?userid="+uid+"&fromtype=app"+"&oxhidetkn="+oxhidetkn);
		}
		
		
		progressBar =(ProgressBar) findViewById(R.id.ProgressBar);
		
		lpContent.setVerticalScrollbarOverlay(true);
		lpContent.getSettings().setJavaScriptEnabled(true);
		lpContent.getSettings().setAllowFileAccess(true);//开启file协议，使webView可以打开本地文件   
		lpContent.getSettings().setSavePassword(false);//不保存密码
		lpContent.setWebChromeClient(new WebChromeClient());
		lpContent.setWebViewClient(new WebViewClient() {
			// Returning true for every URL means this client handles all navigation itself:
			// mailto, geo and tel links open via ACTION_VIEW, and everything else is reloaded in
			// the same view.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//1.在WebViewClient中重写shouldOverrideUrlLoading方法，浏览网页时，点击超链接不执行跳转，使超链接在当前网页内跳转。
				//2.可以示用Intent进行跳转。比如email，电话等。
				if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")){
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app on the device can open this link
					}
				}else {
					 view.loadUrl(url);
				}

					return true;
			}
			public void onPageFinished(WebView view, String url) {
					// Holds the URL of the most recently finished page.
					lasturl = url;
					super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}});
		
		lpContent.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
			
		});
	}

	 public class WebChromeClient extends android.webkit.WebChromeClient{
		 public void onProgressChanged(WebView view, int newProgress) {
	            // At 100 the bar hides; a later load below 100 shows it again before updating its
	            // value.
	            if (newProgress == 100) {
	                progressBar.setVisibility(View.GONE);//加载完网页进度条消失
	            } else {
	                if (progressBar.getVisibility() == View.GONE) {
	                    progressBar.setVisibility(View.VISIBLE);
	                }
	                progressBar.setProgress(newProgress);//设置进度值
	            }
	            super.onProgressChanged(view, newProgress);
	        }	 
	  }

	 @Override
		public void onBackPressed() {
				// Closes the activity directly rather than stepping back through the WebView's
				// page history.
				finish();
	 }
}
