/*
 * Shows a tournament's matchscale HTML text inside a WebView. When the view is created, it reads a
 * serialized Tour from the fragment arguments and enables JavaScript, file access and zoom. It
 * wraps the HTML in a page whose CSS keeps media within the screen width, then loads it. Downloads
 * the page starts are handed to another app through an ACTION_VIEW intent.
 */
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
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.utils.Util;

public class TournamentMoreFrag extends Fragment {

    private View view;
    private Tour tour;
    private WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tournamentmore, container, false);
        Bundle bundle = getArguments();
        // The empty default Tour is kept when no arguments were supplied, so the getMatchscale
        // check below still has an object to call.
        tour = new Tour();
        if (bundle != null) {
            tour = (Tour) bundle.getSerializable("tour");
        }
        webview = (WebView) view.findViewById(R.id.webview);
        webview.setHorizontalScrollbarOverlay(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setSupportZoom(true);

        // 使RE资源下载功能可用
        webview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                if (null != url && (url.startsWith("http://") || url.startsWith("file:///"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // With no matchscale text nothing is loaded, and the WebView stays blank.
        if (!Util.isEmpty(tour.getMatchscale())) {

            // The max-width rules shrink wide images, tables and videos to the view width, and the
            // auto height keeps their proportions.
            String STYLE = "<html>\n" + "<head><style type=\"text/css\">\n"
                    + "img {max-width:100% !important;height:auto !important}\n"
                    + "table {max-width:100% !important;height:auto !important}\n"
                    + "video {max-width:100% !important;height:auto !important}\n" + "</style></head>\n" + "<body>\n";

            STYLE += tour.getMatchscale();

            STYLE += "\n</body>\n" + "</html>\n";

            webview.loadDataWithBaseURL(null, STYLE, "text/html", "utf-8", null);
        }
        return view;
    }
}
