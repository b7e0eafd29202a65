/*
 * Starts a local WoyaopaoServer, launches MainActivity through TestServer.open so its loading has
 * finished, and checks that the home tab shows the store's seeded data. The first goods title, the
 * first banner title and the number of list rows are each compared with what the store seeded.
 */
package com.fenberix.woyaopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.fenberix.woyaopao.activity.MainActivity;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.view.XListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the server stand-in and the launcher MainActivity; the home tab shows the server's content. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private WoyaopaoServer s;

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void startShowsHomeFromServer() throws Exception {
		s = TestServer.start();
		MainActivity main = TestServer.open(MainActivity.class, null);
		JsonObject goods = s.store.seed("homeGoods").get(0).getAsJsonObject();
		assertEquals(goods.get("goodstitle").getAsString(), ((TextView) main.findViewById(R.id.shop_tv1)).getText().toString());
		JsonObject banner = s.store.seed("banners").get(0).getAsJsonObject();
		assertEquals(banner.get("title").getAsString(), ((TextView) main.findViewById(R.id.bannertitle)).getText().toString());
		XListView list = (XListView) main.findViewById(R.id.listview);
		// The expected row count is the isgroom values of all seeded tournaments added up. For
		// example, flags 1, 0 and 1 give 2.
		int groom = 0;
		for (int i = 0; i < s.store.seed("tournaments").size(); i++) {
			groom += s.store.seed("tournaments").get(i).getAsJsonObject().get("isgroom").getAsInt();
		}
		// TestServer.rows subtracts the XListView's header and footer views, so only data rows are
		// compared with the sum.
		assertEquals(groom, TestServer.rows(list));
		TextView home = main.findViewById(R.id.btn_tab_home), shop = main.findViewById(R.id.btn_tab_shop);
		assertNotEquals(shop.getCurrentTextColor(), home.getCurrentTextColor()); // the tab shown is marked
	}
}
