/*
 * Exercises the news screens against a locally started server: category tabs, following, reading,
 * commenting, replying, paging comments, failed requests, sharing and the photo viewer. Tests seed
 * or read the server's store tables directly. They get list rows by asking the unwrapped row
 * adapter for views, because the lists carry header rows. The WeChat, QQ and Weibo test classes
 * are reset before each test so their installed, signed-in and shared state does not carry over.
 */
package com.fenberix.woyaopao.news;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static com.fenberix.woyaopao.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.AddCommentReplyActivity;
import com.fenberix.woyaopao.activity.AddNewsCommentActivity;
import com.fenberix.woyaopao.activity.AllNewsCommentActivity;
import com.fenberix.woyaopao.activity.NewsinfoActivity;
import com.fenberix.woyaopao.activity.ShareToSinaweibo;
import com.fenberix.woyaopao.activity.WantToSayListActivity;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.trackutils.PathConstants;
import com.fenberix.woyaopao.view.photoview.ViewPagerActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.net.TestWeibo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.TestWeChat;
import com.tencent.tauth.TestQQ;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private WoyaopaoServer s;

	@Before
	public void setUp() throws Exception {
		// A new server for each test; tearDown stops it.
		s = TestServer.start();
		TestWeChat.reset();
		TestQQ.reset();
		TestWeibo.reset();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * Takes the next intent the activity started, checks that it targets class c, and opens c with
	 * it. Throws if nothing was started.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return open(c, i);
	}

	/**
	 * The lists carry header views, so getAdapter returns a HeaderViewListAdapter and the app's
	 * row adapter is unwrapped from it. Positions in the unwrapped adapter skip the header;
	 * item-click positions do not.
	 */
	private static BaseAdapter adapter(ListView lv) {
		return (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Inserts a comment row straight into the store, bypassing the app, so counts and paging can
	 * be set up quickly.
	 */
	private JsonObject comment(JsonObject user, String newsid, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("commentinfoid", s.store.newId());
		c.addProperty("uid", user.get("uid").getAsString());
		c.addProperty("modeid", newsid);
		c.addProperty("type", 3);
		c.addProperty("appraisecontent", content);
		// The day digit is the table size mod 9 plus 1, so with 3 existing rows it is 4; rows nine
		// apart share a timestamp.
		c.addProperty("appraisetime", "2026-12-0" + (s.store.table("comments").size() % 9 + 1) + " 10:00:00");
		c.addProperty("isaudit", 0);
		s.store.table("comments").add(c);
		return c;
	}

	private NewsinfoActivity openNews(String id) {
		return open(NewsinfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsinfoActivity.class).putExtra("newsinfoid", id));
	}

	/** E1: 跑者说 tabs from the seeded types, a tab's list newest first, follow and unfollow from the list. */
	@Test
	public void browseByCategoryAndFollow() {
		JsonObject u = TestServer.login(s, "13800000001", "跑友甲");
		WantToSayListActivity a = open(WantToSayListActivity.class, new Intent());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// One tab per seeded news type.
		assertEquals(s.store.seed("newsTypes").size(), pager.getAdapter().getCount());
		assertEquals("头条", pager.getAdapter().getPageTitle(0));
		ListView lv = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.listview);
		BaseAdapter ad = adapter(lv);
		assertEquals(2, ad.getCount());
		// getView with a null convertView inflates a fresh row bound to item 0; the assertions and
		// clicks below act on that row directly.
		View row = ad.getView(0, null, lv);
		assertEquals("冬季跑步如何防寒保暖", text(row, R.id.title));
		// A follow click writes a follows row with mode 3 for this news item and raises the row's
		// count; a second click deletes the row again.
		click(row.findViewById(R.id.guanzhuview));
		assertEquals("1", text(row, R.id.guanzhu));
		JsonObject f = s.store.table("follows").get(0);
		assertEquals("n102", f.get("modeid").getAsString());
		assertEquals(u.get("uid").getAsString(), f.get("uid").getAsString());
		assertEquals(3, f.get("mode").getAsInt());
		click(row.findViewById(R.id.guanzhuview));
		assertEquals("0", text(row, R.id.guanzhu));
		assertTrue(s.store.table("follows").isEmpty());
		pager.setCurrentItem(1); // the other tabs load when shown
		TestServer.settle();
		ListView second = (ListView) ((ViewGroup) pager.getChildAt(1)).findViewById(R.id.listview);
		assertEquals("夜跑东钱湖，风景和心情都很好", text(adapter(second).getView(0, null, second), R.id.title));
		// a row opens the news item with its id
		lv.performItemClick(lv.getChildAt(0), 1, 1);
		assertEquals("n102", shadowOf(a).getNextStartedActivity().getStringExtra("newsinfoid"));
	}

	@Test
	public void followNeedsLoginAndExpiredLoginIsAnswered() {
		WantToSayListActivity a = open(WantToSayListActivity.class, new Intent());
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		ListView lv = (ListView) ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.listview);
		// With nobody logged in, the click adds no follow row and answers with a dialog instead.
		click(adapter(lv).getView(0, null, lv).findViewById(R.id.guanzhuview));
		assertTrue(s.store.table("follows").isEmpty());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("还没有登录"));
		JsonObject u = TestServer.login(s, "13800000002", "跑友乙");
		// After new tokens are issued under the store's lock, the tokens saved at login no longer
		// match. The list's next request is therefore answered with an expired-login dialog.
		synchronized (s.store) {
			s.store.newTokens(u);
		}
		open(WantToSayListActivity.class, new Intent());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已过期"));
	}

	/** E2 + E3: read a news item, comment on it (more than 10 characters), open the comment and reply. */
	@Test
	public void readCommentAndReply() {
		JsonObject u = TestServer.login(s, "13800000003", "跑友丙");
		// Built through a controller rather than opened, so the test can pause and resume it later
		// to reload the comment count.
		ActivityController<NewsinfoActivity> nc = Robolectric.buildActivity(NewsinfoActivity.class,
				new Intent().putExtra("newsinfoid", "n201")).setup();
		TestServer.settle();
		NewsinfoActivity a = nc.get();
		// Opening the item records one view row.
		assertEquals(1, s.store.table("newsviews").size());
		assertEquals("我的第一个全马：从五公里到四十二公里", text(a, R.id.title));
		assertEquals("877", text(a, R.id.viewnum));
		assertEquals("跑友评论(0)", text(a, R.id.comment_num));
		click(a, R.id.guanzhuview);
		assertEquals("1", text(a, R.id.guanzhunum));

		a.findViewById(R.id.buttombtn).performClick();
		AddNewsCommentActivity c = next(a, AddNewsCommentActivity.class);
		EditText box = (EditText) c.findViewById(R.id.mycomment);
		// A short comment leaves the send button unclickable; the longer text enables it.
		box.setText("太棒了");
		assertFalse(c.findViewById(R.id.titlebar_btn_right).isClickable());
		box.setText("坚持一年终于完成全马，向你学习！");
		click(c, R.id.titlebar_btn_right);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		JsonObject row = s.store.table("comments").get(0);
		assertEquals(3, row.get("type").getAsInt());
		assertEquals("坚持一年终于完成全马，向你学习！", row.get("appraisecontent").getAsString());

		// Pausing and resuming reloads the item, so the count now includes the new comment.
		nc.pause().resume();
		TestServer.settle();
		assertEquals("跑友评论(1)", text(a, R.id.comment_num));

		ListView lv = (ListView) a.findViewById(R.id.listview);
		adapter(lv).getView(0, null, lv).findViewById(R.id.replay).performClick(); // the row's 回复 button
		assertEquals(text(a, R.id.title), text(next(a, AddCommentReplyActivity.class), R.id.comment_newstile));
		// Clicking the row itself also opens a reply screen, which shows the commenter's nickname.
		lv.performItemClick(null, 2, 2);
		AddCommentReplyActivity r = next(a, AddCommentReplyActivity.class);
		assertEquals("跑友丙", text(r, R.id.comment_name));
		// An empty reply is refused with a toast and nothing is stored.
		click(r, R.id.btn_send);
		assertEquals("请输入回复内容!", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.reply_tv)).setText("谢谢鼓励，一起加油跑起来！");
		click(r, R.id.btn_send);
		assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
		JsonObject reply = s.store.table("replies").get(0);
		// The reply is tied to the comment through its commid.
		assertEquals(row.get("commentinfoid").getAsString(), reply.get("commid").getAsString());
		assertEquals(u.get("uid").getAsString(), reply.get("uid").getAsString());
		ListView replies = (ListView) r.findViewById(R.id.listview);
		assertEquals(1, adapter(replies).getCount());
	}

	@Test
	public void commentsOnAuditedNewsWaitAndExpiredLoginIsAnswered() {
		JsonObject u = TestServer.login(s, "13800000004", "跑友丁");
		// isaudit 1 in the intent stores the comment as awaiting audit, so the news page still
		// counts none.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddNewsCommentActivity.class)
				.putExtra("type", 3).putExtra("modeid", "n202").putExtra("isaudit", 1);
		AddNewsCommentActivity c = open(AddNewsCommentActivity.class, i);
		((EditText) c.findViewById(R.id.mycomment)).setText("东钱湖夜跑确实很舒服，推荐！");
		click(c, R.id.titlebar_btn_right);
		assertEquals(1, s.store.table("comments").get(0).get("isaudit").getAsInt());
		assertEquals("跑友评论(0)", text(openNews("n202"), R.id.comment_num));

		synchronized (s.store) {
			s.store.newTokens(u);
		}
		c = open(AddNewsCommentActivity.class, i);
		((EditText) c.findViewById(R.id.mycomment)).setText("再来一条超过十个字的评论内容");
		click(c, R.id.titlebar_btn_right);
		// Still one row: the second comment is refused because of the replaced tokens.
		assertEquals(1, s.store.table("comments").size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("登录已过期"));
	}

	/** E3: all comments, 20 a page, count of all of them. */
	@Test
	public void allCommentsArePaged() {
		JsonObject u = TestServer.login(s, "13800000005", "跑友戊");
		// 21 comments, one more than a page of 20, so the second page holds exactly one.
		for (int n = 0; n < 21; n++) {
			comment(u, "n101", "第" + n + "条评论");
		}
		AllNewsCommentActivity a = open(AllNewsCommentActivity.class,
				new Intent().putExtra("newsinfoid", "n101").putExtra("newstitle", "t"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertEquals(20, adapter(lv).getCount());
		assertEquals("跑友评论(21)", text(a, R.id.comment_num));
		// onLoadMore is called directly. The main looper is then advanced 500 ms so delayed work
		// runs before the requests settle.
		a.onLoadMore();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TestServer.settle();
		assertEquals(21, adapter(lv).getCount());
	}

	@Test
	public void failedRequestShowsTimeout() throws Exception {
		TestServer.login(s, "13800000006", "跑友己");
		WantToSayListActivity w = open(WantToSayListActivity.class, new Intent());
		// The server is stopped after the list has loaded, so the next two requests fail.
		s.stop();
		open(AllNewsCommentActivity.class, new Intent().putExtra("newsinfoid", "n101"));
		assertEquals("服务器响应超时!", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) ((ViewGroup) ((ViewPager) w.findViewById(R.id.pager)).getChildAt(0)).findViewById(R.id.listview);
		click(adapter(lv).getView(0, null, lv).findViewById(R.id.guanzhuview));
		assertEquals(2, ShadowToast.shownToastCount()); // one for each failed request
		// A new server is started so that tearDown has a running server to stop.
		s = TestServer.start();
	}

	/**
	 * The share button is the parent of the title bar image; clicking it opens a dialog whose grid
	 * lists the share targets.
	 */
	private GridView shareGrid(NewsinfoActivity a) {
		View btn = a.findViewById(R.id.titlebar_btn_right2);
		assertEquals(btn, a.findViewById(R.id.titlebar_img).getParent());
		btn.performClick();
		return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
	}

	/** E4: share to WeChat friends/Moments, QQ and Weibo through the SDK stand-ins. */
	@Test
	public void shareNews() {
		NewsinfoActivity a = openNews("n101");
		String url = s.base() + "/page/news?newsinfoid=n101";
		assertTrue(HttpManager.doGet(url, null).contains("<h3>2027宁波国际马拉松报名开启</h3>"));
		GridView g = shareGrid(a);
		// Four targets. The checks below use position 0 for WeChat, 1 for Moments, 2 for Weibo and
		// 3 for QQ.
		assertEquals(4, g.getAdapter().getCount());
		g.performItemClick(null, 0, 0);
		assertTrue(TestWeChat.shared.isEmpty()); // no WeChat on the device: nothing is sent
		TestWeChat.install("code1");
		shareGrid(a).performItemClick(null, 1, 1);
		SendMessageToWX.Req req = TestWeChat.shared.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("2027宁波国际马拉松报名开启", req.message.title);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The shared page is sent with a thumbnail image.
		assertNotNull(req.message.thumbData);

		// A QQ share before signing in ends as cancelled.
		shareGrid(a).performItemClick(null, 3, 3);
		TestServer.settle();
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		TestQQ.signIn("qq1", "tok", "Q", "", "男");
		shareGrid(a).performItemClick(null, 3, 3);
		TestServer.settle();
		assertEquals(url, TestQQ.shared.get(0).getString("targetUrl"));
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

		// Weibo goes through ShareToSinaweibo. Each send starts an activity whose intent is handed
		// back through newIntent to deliver the result.
		shareGrid(a).performItemClick(null, 2, 2);
		Intent wi = shadowOf(a).getNextStartedActivity();
		ActivityController<ShareToSinaweibo> wc = Robolectric.buildActivity(ShareToSinaweibo.class, wi).setup();
		TestServer.settle();
		wc.get().findViewById(R.id.titlebar_btn_right).performClick();
		wc.newIntent(shadowOf(wc.get()).getNextStartedActivity());
		TestServer.settle();
		assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());
		// Before sign-in the result is a cancel. After it, the typed text is sent at the start of
		// the message and the screen finishes.
		TestWeibo.signIn("1001", "wtok", "微博用户", "", "宁波", "");
		((EditText) wc.get().findViewById(R.id.edittext)).setText("一起报名吧！");
		wc.get().findViewById(R.id.titlebar_btn_right).performClick();
		wc.newIntent(shadowOf(wc.get()).getNextStartedActivity());
		TestServer.settle();
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(wc.get().isFinishing());
		SendMultiMessageToWeiboRequest w = TestWeibo.shared.get(0);
		assertEquals(url, w.multiMessage.mediaObject.actionUrl);
		assertEquals("2027宁波国际马拉松报名开启", w.multiMessage.mediaObject.title);
		assertTrue(w.multiMessage.textObject.text.startsWith("一起报名吧！"));
	}

	/** E5: the photo viewer opens at the given index and saves the long-pressed image. */
	@Test
	public void photoViewerSavesLongPressedImage() {
		// The viewer is given two image paths and opened at index 1.
		List<String> imgs = Arrays.asList("/upload/seed/news.png", "/upload/seed/banner.png");
		ViewPagerActivity a = open(ViewPagerActivity.class, new Intent()
				.putStringArrayListExtra("imagelist", new ArrayList<String>(imgs)).putExtra("index", 1));
		ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		assertEquals(1, pager.getCurrentItem());
		// Counts the files in the app folder before saving, so the check below can require exactly
		// one new file.
		int before = new File(PathConstants.getApppath()).list().length;
		// Long-pressing the shown page opens a dialog whose first item saves the image.
		pager.getChildAt(1).performLongClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功！"));
		assertEquals(before + 1, new File(PathConstants.getApppath()).list().length);
	}
}
