package com.fenberix.woyaopao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.Active;

/**
 * 网页详情
 */
public class ActiveMoreFrag extends Fragment {

	private View view;
	private WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_tournamentmore, container, false);
		Bundle bundle = getArguments();
		Active active = new Active();
		if (bundle != null) {
			// Whoever creates this fragment must store the Active under the key "active".
			active = (Active) bundle.getSerializable("active");
		}
		webview = (WebView) view.findViewById(R.id.webview);
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true);
		webview.getSettings().setSavePassword(false);
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads with any other scheme, https included, are ignored.
				if (url != null && (url.startsWith("http://") || url.startsWith("file:///"))) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		            startActivity(intent);  
				}
			}
		});
		// These rules stop wide content from overflowing sideways, and height:auto keeps the
		// aspect ratio.
		String headHtml = "<html>\n<head><style type=\"text/css\">\n"
								+ "img {max-width:100% !important;height:auto !important}\n"
								+ "table {max-width:100% !important;height:auto !important}\n"
								+ "video {max-width:100% !important;height:auto !important}\n"
								+ "</style></head>\n<body>\n";
		String description = active.getActivitydescription();
		String footHtml = "\n</body>\n</html>\n";
		// With a null base URL the page loads as about:blank, so relative links in the description
		// have no site to resolve against.
		webview.loadDataWithBaseURL(null, headHtml + description + footHtml, "text/html", "utf-8", null);
		return view;
	}


}
