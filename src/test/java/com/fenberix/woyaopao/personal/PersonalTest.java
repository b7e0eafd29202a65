/*
 * Checks the personal tab and the profile, settings, message, comment and follow screens against a
 * locally started server. Rows are seeded straight into the store with add, and screens are opened
 * through Robolectric. Results are read both from the logged-in user's JSON object, which the
 * server updates in place, and from the values the app saved in SP. Helpers wrap common steps:
 * typing text, reading the next started activity, showing a pager page, and picking from a
 * PullDowmButton's popup list.
 */
package com.fenberix.woyaopao.personal;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.rows;
import static com.fenberix.woyaopao.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.*;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Message;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.view.PullDowmButton;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    private WoyaopaoServer s;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it.
        s = TestServer.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Builds a row from alternating key and value arguments and stores every value as a string, so
     * add(t, "isread", 0) stores "0". An odd argument count throws on the last key. The row is
     * added under the store's lock.
     */
    private void add(String table, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        }
        synchronized (s.store) {
            s.store.table(table).add(o);
        }
    }

    private static void type(Activity a, int id, String t) {
        ((EditText) a.findViewById(id)).setText(t);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Class name of the next started activity; throws if none was started.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Shows page i of a FragmentPagerAdapter's pager (pages load when seen) and returns its list */
    private static ListView page(android.support.v4.app.FragmentActivity a, int i) {
        ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).setCurrentItem(i);
        // Lets the page's request finish before its list is read.
        TestServer.settle();
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>, so the fragment is found by rebuilding that tag.
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
                .getView().findViewById(R.id.listview);
    }

    /** Taps row r (the header is row 0) and returns the started screen */
    private static Intent open(Activity a, ListView l, int r) {
        // Position 1 is the first data row because the header takes position 0.
        l.performItemClick(null, r, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T started(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Opens a PullDowmButton of the location picker and picks row pos */
    private static void pick(Activity a, int ll, int pos) {
        ((ViewGroup) ((ViewGroup) a.findViewById(ll)).getChildAt(0)).getChildAt(0).performClick();
        ((ListView) shadowOf(App.app).getLatestPopupWindow().getContentView().findViewById(R.id.znj_dropdown_mlist))
                .performItemClick(null, pos, 0);
    }

    @Test
    public void personalTabLoggedOutAsksToLogIn() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.btn_container_setting));
        // Logged out, the tab shows the view that asks the user to log in.
        assertEquals(View.VISIBLE, m.findViewById(R.id.tologinview).getVisibility());
        click(m.findViewById(R.id.tologin));
        assertEquals(LoginActivity.class.getName(), next(m));
    }

    @Test
    public void personalTabShowsCountsFromServer() {
        JsonObject u = TestServer.login(s, "13900000001", "跑者一");
        String uid = u.get("uid").getAsString();
        // The nickname is saved in SP because the tab shows the locally saved name.
        new SP(App.app).updateInfoMessage("nickname", "跑者一");
        add("match_applies", "uid", uid, "matchinfoid", "m1");
        add("activity_applies", "uid", uid, "activityinfoid", "a1");
        add("activity_applies", "uid", uid, "activityinfoid", "a2");
        // A row of another user must not be counted, so the activity count stays 2.
        add("activity_applies", "uid", "other", "activityinfoid", "a2");
        // One unread message for this user; with it, the message icon is expected to be
        // personal_msg_w.
        add("messages", "messageinfoid", "g1", "uid", uid, "title", "报名已审核", "modetype", 1, "isread", 0);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.btn_container_setting));
        assertEquals(View.VISIBLE, m.findViewById(R.id.personalmsgview).getVisibility());
        assertEquals("跑者一", text(m, R.id.personalname));
        assertEquals("1", text(m, R.id.tournum_tv));
        assertEquals("2", text(m, R.id.activenum_tv));
        // No orders were seeded, so the order count is 0.
        assertEquals("0", text(m, R.id.ordernum_tv));
        assertEquals(R.drawable.personal_msg_w, shadowOf(((android.widget.ImageView) m.findViewById(R.id.personalmsg))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void personalTabAvatarOffersCameraAndAlbum() {
        TestServer.login(s, "13900000020", "跑者");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(m.findViewById(R.id.btn_container_setting));
        click(m.findViewById(R.id.myuserhead));
        // Item 1 of the avatar dialog is the album.
        assertEquals("相册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1].toString());
    }

    @Test
    public void moreScreenOpensAboutPage() {
        TestServer.login(s, "13900000002", "跑者二");
        PersonalMoreActivity a = Robolectric.buildActivity(PersonalMoreActivity.class).setup().get();
        assertTrue(text(a, R.id.versiontv).startsWith("V"));
        click(a.findViewById(R.id.aboutus));
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("关于公司", web.getStringExtra("title"));
        // The about page URL is fetched straight over HTTP to check its content.
        assertTrue(HttpManager.doGet(web.getStringExtra("url"), null).contains("我要跑"));
    }

    @Test
    public void editNicknameAndExpiredLogin() {
        JsonObject u = TestServer.login(s, "13900000003", "旧名");
        // The extras tell ModifyNameActivity which profile key to edit, its label, the current
        // value, the input type and a length limit of 10.
        Intent i = new Intent(App.app, ModifyNameActivity.class).putExtra("key", "nickname").putExtra("keyname", "昵称")
                .putExtra("value", "旧名").putExtra("inputtype", "text").putExtra("inputlength", 10);
        ModifyNameActivity a = Robolectric.buildActivity(ModifyNameActivity.class, i).setup().get();
        type(a, R.id.content, "新名字");
        click(a.findViewById(R.id.titlebar_btn_right));
        // The server writes to this same user object, so u shows the new nickname.
        assertEquals("新名字", u.get("nickname").getAsString());
        assertEquals("新名字", new SP(a).getInfoMessage().get("nickname"));
        assertTrue(a.isFinishing());

        synchronized (s.store) {
            s.store.newTokens(u);
        }
        // Same intent after new tokens: the save is rejected, the name is unchanged and an alert
        // dialog is showing.
        ModifyNameActivity b = Robolectric.buildActivity(ModifyNameActivity.class, i).setup().get();
        type(b, R.id.content, "再改");
        click(b.findViewById(R.id.titlebar_btn_right));
        assertEquals("新名字", u.get("nickname").getAsString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void editProfileDialogsScreensAndAvatar() throws Exception {
        JsonObject u = TestServer.login(s, "13900000004", "跑者四");
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        click(a.findViewById(R.id.genderview));
        // Gender item 1 is sent to the server as 0 and saved locally as 女.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestServer.settle();
        assertEquals("0", u.get("gender").getAsString());
        assertEquals("女", new SP(a).getInfoMessage().get("gender"));
        click(a.findViewById(R.id.bloodtypeview));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        click(a.findViewById(R.id.birthview));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the date reads 1990-05-06.
        d.updateDate(1990, 4, 6);
        // The positive button is pressed by calling onClick directly, which hands the date to the
        // screen's listener.
        d.onClick(d, DialogInterface.BUTTON_POSITIVE);
        TestServer.settle();
        // The blood type is checked only after this settle, so its request has finished too.
        assertEquals("AB型", u.get("bloodtype").getAsString());
        assertEquals("1990-05-06", text(a, R.id.birthtv));

        click(a.findViewById(R.id.idcartview));
        ModifyIDCardActivity id = started(a, ModifyIDCardActivity.class);
        type(id, R.id.content, "33020319900506123X");
        click(id.findViewById(R.id.titlebar_btn_right));
        assertEquals("33020319900506123X", u.get("idcard").getAsString());
        click(a.findViewById(R.id.addr_infoview));
        ModifyAddrInfoActivity ad = started(a, ModifyAddrInfoActivity.class);
        type(ad, R.id.content, "中山东路100号 3楼");
        click(ad.findViewById(R.id.titlebar_btn_right));
        assertEquals("中山东路100号 3楼", u.get("detail_addr").getAsString());

        // 头像: 相册选图 -> 裁剪 -> 上传
        File f = new File(App.app.getCacheDir(), "pic.png");
        // A 60 by 40 PNG is written to the cache directory to be returned as the album's pick.
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        click(a.findViewById(R.id.imgview));
        // Item 1 opens the gallery. Its result is returned by hand with the file's URI, which
        // sends the app on to ClipPictureActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        Intent toClip = shadowOf(a).getNextStartedActivity();
        ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, toClip).setup().get();
        // Confirming the crop sets a result intent with clippath. That result is passed back to
        // the profile screen, which uploads the cropped image.
        click(clip.findViewById(R.id.titlebar_btn_right));
        shadowOf(a).receiveResult(toClip, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        TestServer.settle();
        assertEquals("头像更新成功", toast());
        String path = u.get("userheadurl").getAsString();
        assertEquals(path, new SP(a).getInfoMessage().get("userheadurl"));
        synchronized (s.store) {
            // The stored upload must be the same size as the cropped file.
            assertEquals(new File(shadowOf(clip).getResultIntent().getStringExtra("clippath")).length(),
                    s.store.file(path).length);
        }
    }

    @Test
    public void locationAndNationalityPickers() {
        JsonObject u = TestServer.login(s, "13900000008", "跑者八");
        PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        click(a.findViewById(R.id.addressview));
        ModifyChooseLocationActivity l = started(a, ModifyChooseLocationActivity.class);
        // Province 2 and then city 1 make the district button show 路南区.
        pick(l, R.id.adress_province_ll, 2);
        pick(l, R.id.adress_city_ll, 1);
        assertEquals("路南区", ((PullDowmButton) ((ViewGroup) l.findViewById(R.id.adress_country_ll)).getChildAt(0)).getText());
        // Picking province 0 reloads the lists; district 5 there is 海淀区, which is saved on
        // confirm.
        pick(l, R.id.adress_province_ll, 0);
        pick(l, R.id.adress_country_ll, 5);
        click(l.findViewById(R.id.titlebar_btn_right));
        assertEquals("海淀区", u.get("county").getAsString());
        assertEquals("海淀区", new SP(l).getInfoMessage().get("county"));

        click(a.findViewById(R.id.nationalityview));
        NationalityActivity n = started(a, NationalityActivity.class);
        ((ListView) n.findViewById(R.id.listview)).performItemClick(null, 4, 0);
        click(n.findViewById(R.id.titlebar_btn_right));
        assertEquals("日本", u.get("countries").getAsString());
        assertEquals("日本", new SP(n).getInfoMessage().get("countries"));
        // 赛事报名的国籍只返回所选
        NationalityActivity t = Robolectric.buildActivity(NationalityActivity.class,
                new Intent(App.app, NationalityActivity.class).putExtra("type", 1)).setup().get();
        ((ListView) t.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        click(t.findViewById(R.id.titlebar_btn_right));
        // Position 0 is 中国, returned in the result intent under countries.
        assertEquals("中国", shadowOf(t).getResultIntent().getStringExtra("countries"));
    }

    @Test
    public void pushSettingsAndFeedback() {
        JsonObject u = TestServer.login(s, "13900000005", "跑者五");
        // Push news is switched off on the user's server object before the screen opens, so its
        // box loads unchecked.
        u.addProperty("push_news", 0);
        PushSettingActivity p = TestServer.open(PushSettingActivity.class, null);
        CheckBox news = (CheckBox) p.findViewById(R.id.news_tixing);
        assertTrue(!news.isChecked());
        // Tapping the match reminder turns push_match off and leaves the other two flags as they
        // were.
        click(p.findViewById(R.id.tour_tixing));
        assertEquals(0, u.get("push_match").getAsInt());
        assertEquals(0, u.get("push_news").getAsInt());
        assertEquals(1, u.get("push_activity").getAsInt());

        FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(f, R.id.eidt_content, "希望增加夜跑活动的提醒功能，谢谢");
        click(f.findViewById(R.id.titlebar_btn_right));
        assertEquals("提交成功!", toast());
        synchronized (s.store) {
            // The feedback row is stored under the sender's uid.
            assertEquals(u.get("uid").getAsString(), s.store.table("feedback").get(0).get("uid").getAsString());
        }
    }

    @Test
    public void messagesListedAndMarkedRead() {
        JsonObject u = TestServer.login(s, "13900000006", "跑者六");
        String uid = u.get("uid").getAsString();
        // Two messages for this user and one for another user; the list shows only this user's
        // two, with the later send time first.
        add("messages", "messageinfoid", "g1", "uid", uid, "title", "旧消息", "modetype", 3, "modeid", "n101",
                "sendtime", "2026-12-01 08:00:00", "isread", 0);
        add("messages", "messageinfoid", "g2", "uid", uid, "title", "新消息", "modetype", 3, "modeid", "n102",
                "sendtime", "2026-12-02 08:00:00", "isread", 0);
        add("messages", "messageinfoid", "g3", "uid", "other", "title", "别人的", "modetype", 3, "isread", 0);
        PersonalMsgListActivity a = TestServer.open(PersonalMsgListActivity.class, null);
        ListView list = (ListView) a.findViewById(R.id.listview);
        assertEquals(2, rows(list));
        // Item 1 because the header is position 0; the mode title is the title of the linked news
        // item n102.
        Message first = (Message) list.getAdapter().getItem(1);
        assertEquals("新消息", first.getTitle());
        assertEquals("冬季跑步如何防寒保暖", first.getModetitle());
        list.performItemClick(null, 1, 0);
        TestServer.settle();
        synchronized (s.store) {
            // Rows are checked by table index: 0 is g1 and 2 is the other user's message, which
            // must stay unread.
            assertEquals("1", s.store.table("messages").get(0).get("isread").getAsString());
            assertEquals("0", s.store.table("messages").get(2).get("isread").getAsString());
        }
    }

    @Test
    public void myCommentsSentAndReceivedOpenTheItem() {
        String uid = TestServer.login(s, "13900000007", "跑者七").get("uid").getAsString();
        String other;
        synchronized (s.store) {
            // A second user, created directly in the store, writes the comment and the reply that
            // count as received.
            other = s.store.addUser("13900000017", "123456").get("uid").getAsString();
        }
        add("activities", "activityinfoid", "a9", "uid", uid, "activitytitle", "周末夜跑", "file_path", "");
        add("comments", "commentinfoid", "c1", "uid", uid, "modeid", "n101", "type", 3, "appraisecontent", "写得好",
                "appraisetime", "2026-12-03 10:00:00");
        add("comments", "commentinfoid", "c2", "uid", other, "modeid", "a9", "type", 2, "appraisecontent", "很开心",
                "appraisetime", "2026-12-05 10:00:00");
        add("replies", "rid", "r1", "commid", "c1", "uid", other, "replaycontent", "同感", "replytime", "2026-12-04 10:00:00");
        add("replies", "rid", "r2", "commid", "c1", "uid", uid, "replaycontent", "自己回复", "replytime", "2026-12-06 10:00:00");
        MyCommentListActivity c = TestServer.open(MyCommentListActivity.class, null);
        // The received page has two rows, newest first: the other user's comment on a9, then the
        // reply r1 on c1. The user's own reply r2 is not listed.
        ListView got = page(c, 0);
        assertEquals(2, rows(got));
        Intent a9 = open(c, got, 1);
        assertEquals(ActiveInfoActivity.class.getName(), a9.getComponent().getClassName());
        assertEquals("a9", a9.getStringExtra("modeid"));
        assertEquals("n101", open(c, got, 2).getStringExtra("newsinfoid"));
        // The sent page has one row, which opens news n101.
        ListView sent = page(c, 1);
        assertEquals(1, rows(sent));
        Intent n = open(c, sent, 1);
        assertEquals(NewsinfoActivity.class.getName(), n.getComponent().getClassName());
        assertEquals("n101", n.getStringExtra("newsinfoid"));
    }

    @Test
    public void myFollowsOfToursEventsAndArticles() {
        String uid = TestServer.login(s, "13900000009", "跑者九").get("uid").getAsString();
        // Follows use mode 1 for tours, 2 for events and 3 for articles. The row of another user
        // checks that the list is filtered by uid.
        add("follows", "uid", uid, "modeid", "m101", "mode", 1, "createtime", "2026-12-03 10:00:00");
        add("follows", "uid", uid, "modeid", "e101", "mode", 2, "createtime", "2026-12-03 10:00:00");
        add("follows", "uid", "other", "modeid", "e102", "mode", 2, "createtime", "2026-12-03 10:00:00");
        add("follows", "uid", uid, "modeid", "n102", "mode", 3, "createtime", "2026-12-03 10:00:00");
        MyFollowListActivity f = TestServer.open(MyFollowListActivity.class, null);
        // Row 1 of the tours page opens TournamentInfoActivity with m101.
        Intent t = open(f, page(f, 0), 1);
        assertEquals(TournamentInfoActivity.class.getName(), t.getComponent().getClassName());
        assertEquals("m101", t.getStringExtra("modeid"));
        // The events page holds only this user's event follow.
        assertEquals(1, rows(page(f, 1)));
        Intent e = open(f, page(f, 1), 1);
        assertEquals(ActiveInfoActivity.class.getName(), e.getComponent().getClassName());
        assertEquals("e101", e.getStringExtra("modeid"));
        assertEquals("n102", open(f, page(f, 2), 1).getStringExtra("newsinfoid"));
    }

    @Test
    public void myFollowsServerErrorPageShowsParseError() {
        TestServer.login(s, "13900000019", "跑者");
        String base = HttpManager.m_serverAddress;
        HttpManager.m_serverAddress = s.base() + "/upload"; // 应答不是 200 (错误页): 三个列表都解析不了
        try {
            MyFollowListActivity f = TestServer.open(MyFollowListActivity.class, null);
            page(f, 1);
            page(f, 2);
        } finally {
            HttpManager.m_serverAddress = base;
        }
        // The three pages each fail to parse and show one toast, and the last of them reads 解析错误.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("解析错误", toast());
    }
}
