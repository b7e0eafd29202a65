/*
 * Shows a web page whose address arrives in the "adurl" intent extra, inside a WebView under a
 * title bar. A WebViewClient keeps ordinary links in the view, sends mailto, geo and tel links to
 * other apps, and on each finished page copies the page title into the title bar and stores its
 * address in lasturl. The title-bar back button and the hardware back key share one rule: close
 * when the last finished page is the starting address or there is no history, otherwise step back.
 * A nested WebChromeClient drives the progress bar.
 */
package com.fenberix.woyaopao.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

public class ADActivity extends BaseActivity implements View.OnClickListener{
    private WebView lpContent;
    private ProgressBar progressBar;
    private String url;
    /**
     * Null until the first page finishes loading, so until then only canGoBack decides what back
     * does.
     */
    private String lasturl;
    private RelativeLayout titlebar_btn_back,titlebar_btn_right;
    private TextView titlebar_title;
    private TextView titlebar_text;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_ad);
        url=getIntent().getStringExtra("adurl");
        titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
        titlebar_btn_back.setOnClickListener(this);
        titlebar_btn_back.setVisibility(View.VISIBLE);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        
        titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
        // The right-hand button, labelled by the text set below, closes the screen at once,
        // whatever the WebView history holds.
        titlebar_btn_right.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        titlebar_text.setText("关闭");
        titlebar_text.setTextColor(getResources().getColor(R.color.orange));
        
        lpContent=(WebView) findViewById(R.id.webview);
        progressBar=(ProgressBar) findViewById(R.id.ProgressBar);
        lpContent.setVerticalScrollbarOverlay(true);
        lpContent.getSettings().setJavaScriptEnabled(true);
        lpContent.getSettings().setAllowFileAccess(false);
        lpContent.getSettings().setSavePassword(false);
        // The empty anonymous body uses the nested WebChromeClient below, whose progress callback
        // shows and hides the bar.
        lpContent.setWebChromeClient(new WebChromeClient() {
            
        });
        lpContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mail, map and phone links are handed to other apps
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // no app on the device can open this link
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from loading the link on its own, so the
                // explicit loadUrl above is what loads in-view links.
                return true;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                titlebar_title.setText(view.getTitle());
                // Saved for the back rules; a redirect or in-page link that finishes loading
                // replaces it.
                lasturl=url;
                super.onPageFinished(view, url);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
        
        lpContent.loadUrl(url);
    }
    
    @Override
    public void onClick(View v){
        switch(v.getId()){
        case R.id.titlebar_btn_back:
            // Example: start at A and open link B, so lasturl is B and history exists, so goBack
            // runs; once A finishes, lasturl equals url and the next press finishes the activity.
            if(url.equals(lasturl) || !lpContent.canGoBack()){
                finish();
            }else{
                lpContent.goBack();
            }
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(url.equals(lasturl) || !lpContent.canGoBack()){
                // The default handling of the back key closes the activity, as in the title-bar
                // case.
                return super.onKeyDown(keyCode, event);
            }else{
                lpContent.goBack();
                // Consuming the event keeps the activity open while the WebView steps back.
                return true;
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
        
    }
    
    public class WebChromeClient extends android.webkit.WebChromeClient {  
        @Override  
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value reveals it again, so a new navigation
            // shows the bar after the previous page hid it.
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
