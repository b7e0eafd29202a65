/*
 * Checks ADActivity without a server. The URL passed as adurl is loaded into the WebView, and the
 * title bar takes the page's title once the WebViewClient reports the page finished. The right
 * title bar button, labelled with the close text, finishes the activity.
 */
package com.fenberix.woyaopao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {

    @Test
    public void showsPageTitleAndClosesOnGuanbi() {
        // onPageFinished is called by hand below instead of waiting for a real load.
        String url = "http://127.0.0.1:1/ad.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class).putExtra("adurl", url);
        ActivityController<ADActivity> c = Robolectric.buildActivity(ADActivity.class, intent).setup();
        ADActivity a = c.get();
        WebView web = (WebView) a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(web.getTitle(), ((TextView) a.findViewById(R.id.titlebar_title)).getText().toString());
        TextView close = (TextView) a.findViewById(R.id.titlebar_text);
        assertEquals("关闭", close.getText().toString());
        a.findViewById(R.id.titlebar_btn_right).performClick();
        assertTrue(a.isFinishing());
    }
}
