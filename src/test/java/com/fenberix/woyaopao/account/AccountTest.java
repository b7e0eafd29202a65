/*
 * Robolectric tests drive the account screens against a WoyaopaoServer that is started before each
 * test and stopped after it: registration, password login, QQ and Weibo login with phone binding,
 * WeChat login, forgotten and changed passwords, and logout. Each test types into views and clicks
 * through TestServer.click. It then checks the latest toast, rows in the server's store, the login
 * and info records read through SP, and the next activity started. The store is shared with the
 * server's threads, so every read or write of s.store here happens inside synchronized (s.store).
 * setUp also clears the static state of the WeChat, QQ, Weibo and JPush test classes, so a
 * sign-in, install or alias from one test cannot change the path another test takes.
 */
package com.fenberix.woyaopao.account;

import static com.fenberix.woyaopao.TestServer.click;
import static com.fenberix.woyaopao.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.TestServer;
import com.fenberix.woyaopao.activity.*;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.fenberix.woyaopao.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.net.TestWeibo;
import com.tencent.mm.sdk.openapi.TestWeChat;
import com.tencent.tauth.TestQQ;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Server for the current test; serverDownShowsTimeout stops it and assigns a new instance, so
     * tearDown still stops a running server.
     */
    private WoyaopaoServer s;

    @Before
    public void setUp() throws Exception {
        s = TestServer.start();
        // These resets clear static state; without them, an install or signIn left by an earlier
        // test would change which branch the login screens take.
        TestWeChat.reset();
        TestQQ.reset();
        TestWeibo.reset();
        JPushInterface.resetForTest();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Sets the text of an EditText found by id; a view of another type gives ClassCastException,
     * and a missing view gives NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Scans the smscodes table in order and returns the first code stored for this phone and
     * purpose ("reg", "bind" or "pwd" in these tests), or null when no code was issued.
     */
    private String code(String tel, String kind) {
        synchronized (s.store) {
            for (JsonObject c : s.store.table("smscodes")) {
                if (c.get("tel").getAsString().equals(tel) && c.get("kind").getAsString().equals(kind)) {
                    return c.get("code").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Looks up the user row by phone under the store lock; null means no account exists, which
     * registerWithSmsCode uses to show a failed registration created nothing.
     */
    private JsonObject user(String tel) {
        synchronized (s.store) {
            return s.store.userByTel(tel);
        }
    }

    /** What the app and the server print while r runs (the server logs each request's address). */
    private static String log(Runnable r) {
        // Swaps System.out for a buffer while r runs and restores it in finally, so a failing
        // assertion inside r cannot leave stdout redirected for later tests; the autoflush stream
        // puts every println into b before toString is read.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    /**
     * Only the latest toast is visible, so each assertion must come right after the action that
     * should produce it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds LoginActivity with istomain set to true; the tests that use it expect a successful
     * login to start MainActivity and finish the login screen.
     */
    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(App.app, LoginActivity.class).putExtra("istomain", true)).setup().get();
    }

    @Test
    public void registerWithSmsCode() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.tel_reg, "13800000001");
        click(a, R.id.yzm_btn);
        assertEquals("验证码已经发送至您的手机,请注意查收", toast());
        // Types a code that is sure to be wrong: if the stored code happens to be 000000, 111111
        // is typed instead. The code was sent on the line above, so code(...) is not null here.
        type(a, R.id.yzm_edit, "000000".equals(code("13800000001", "reg")) ? "111111" : "000000");
        type(a, R.id.firstpwd, "secret1");
        type(a, R.id.twopwd_edit, "secret1");
        click(a, R.id.register_btn);
        // The wrong code must be rejected, and the null user row shows that nothing was created on
        // the server.
        assertEquals("验证码错误", toast());
        assertNull(user("13800000001"));

        // Only the code is retyped; the phone number and both passwords stay in their fields from
        // the failed attempt.
        type(a, R.id.yzm_edit, code("13800000001", "reg"));
        click(a, R.id.register_btn);
        assertEquals("注册成功", toast());
        // The password is stored exactly as typed, and the app now holds the phone number as its
        // user name.
        assertEquals("secret1", user("13800000001").get("password").getAsString());
        assertEquals("13800000001", MyApplication.getInstance().getUserName());
        assertTrue(a.isFinishing());
        // 已注册的号码不再发验证码
        RegisterActivity b = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(b, R.id.tel_reg, "13800000001");
        click(b, R.id.yzm_btn);
        // A fresh register screen for the same number gets a duplicate-number toast instead of a
        // code.
        assertEquals("手机号重复！", toast());
    }

    @Test
    public void loginSavesLoginAndAliasAndOpensMain() {
        // The uid is read inside the same lock that edits the row; the asserts below compare the
        // saved login id and the push alias with it.
        String uid;
        synchronized (s.store) {
            JsonObject u = s.store.addUser("13800000002", "secret2");
            u.addProperty("nickname", "小跑");
            u.addProperty("gender", "1");
            uid = u.get("uid").getAsString();
        }
        LoginActivity a = loginScreen();
        // The first click happens with empty fields; its toast is replaced by the next one and is
        // not checked.
        click(a, R.id.login_btn);
        type(a, R.id.username, "13800000002");
        // An empty password and then a wrong one each produce their own toast before the right
        // password is tried.
        type(a, R.id.password, "");
        click(a, R.id.login_btn);
        assertEquals("请输入密码!", toast());
        type(a, R.id.password, "wrong");
        click(a, R.id.login_btn);
        assertEquals("用户名或密码错误", toast());

        type(a, R.id.password, "secret2");
        click(a, R.id.login_btn);
        SP sp = new SP(a);
        // isLogin is turned into a string and then parsed, so the check passes whether SP returns
        // it as a number or as a string.
        assertEquals(1, Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()));
        assertEquals(uid, sp.getLoginMessage().get("id"));
        // The token saved on the device must equal the token the server now holds for this user,
        // which is read back after the login.
        assertEquals(user("13800000002").get("oxhidetkn").getAsString(), sp.getLoginMessage().get("oxhidetkn"));
        assertEquals("", sp.getLoginMessage().get("pwd")); // 密码不存在登录信息里, 也不写进设置
        assertFalse(App.app.getSharedPreferences("myapplication", 0).contains("password"));
        assertEquals("小跑", sp.getInfoMessage().get("nickname"));
        // The server's gender value "1" must show up in the info record as 男 (male).
        assertEquals("男", sp.getInfoMessage().get("gender"));
        // The push alias is the user's uid.
        assertEquals(uid, JPushInterface.getAliasForTest());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverDownShowsTimeout() throws Exception {
        // With the server stopped the login request cannot be answered, and the screen must show
        // the timeout toast.
        s.stop();
        LoginActivity a = loginScreen();
        type(a, R.id.username, "13800000003");
        type(a, R.id.password, "secret3");
        click(a, R.id.login_btn);
        assertEquals("服务器响应超时!", toast());
        // Restarted so that tearDown stops a live server.
        s = TestServer.start();
    }

    @Test
    public void qqLoginOfNewIdentityBindsExistingPhone() {
        synchronized (s.store) {
            s.store.addUser("13800000004", "secret4");
        }
        // The QQ identity is not linked to any user, so clicking QQ login must open the bind
        // screen and pass the openid as threeid.
        TestQQ.signIn("QQOPENID4", "qqtoken", "QQ跑友", "http://q.example/head.png", "男");
        LoginActivity a = loginScreen();
        click(a, R.id.loginqq);
        Intent bind = shadowOf(a).getNextStartedActivity();
        assertEquals(BlindAcountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("QQOPENID4", bind.getStringExtra("threeid"));

        BlindAcountActivity b = Robolectric.buildActivity(BlindAcountActivity.class, bind).setup().get();
        type(b, R.id.tel_reg, "13800000004");
        // Settles after typing the phone and before asking for a code, so whatever the screen
        // started for the typed number has finished first.
        TestServer.settle();
        click(b, R.id.yzm_btn);
        // Binding uses codes of kind "bind", not "reg".
        type(b, R.id.yzm_edit, code("13800000004", "bind"));
        click(b, R.id.register_btn);
        assertEquals("绑定成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        // Binding stores the QQ openid on the existing phone account as qqid.
        assertEquals("QQOPENID4", user("13800000004").get("qqid").getAsString());

        // Hands RESULT_OK from the bind screen back to the login screen, which must then finish
        // the QQ login; settle lets that complete before SP is read.
        shadowOf(a).receiveResult(bind, Activity.RESULT_OK, new Intent());
        TestServer.settle();
        assertEquals(user("13800000004").get("uid").getAsString(), new SP(a).getLoginMessage().get("id"));
        assertEquals("", new SP(a).getInfoMessage().get("gender")); // 没填性别不算“女”
        assertTrue(a.isFinishing());
    }

    @Test
    public void weiboLoginOfNewIdentityBindsNewPhoneWithPassword() {
        LoginActivity a = loginScreen();
        // With no Weibo sign-in set up yet, the click must report that authorisation was
        // cancelled.
        click(a, R.id.loginweibo);
        assertEquals(a.getString(R.string.weibosdk_demo_toast_auth_canceled), toast());
        // Signs in with token "old" and clicks, then re-signs with "wbtoken" below, so the profile
        // request made with the old token is the one that fails.
        TestWeibo.signIn("5001", "old", "微博跑友", "http://w.example/hd.jpg", "宁波", "爱跑步");
        a.findViewById(R.id.loginweibo).performClick();

        TestWeibo.signIn("5001", "wbtoken", "微博跑友", "http://w.example/hd.jpg", "宁波", "爱跑步");
        TestServer.settle(); // 授权后令牌已换: users/show 答错误, 加载框关闭
        // After the failed request the loading dialog must be closed, or the next click could not
        // go through.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(a, R.id.loginweibo);
        Intent bind = shadowOf(a).getNextStartedActivity();
        // The bind intent marks the login as Weibo through logintype "wb".
        assertEquals("wb", bind.getStringExtra("logintype"));
        BlindAcountActivity b = Robolectric.buildActivity(BlindAcountActivity.class, bind).setup().get();
        type(b, R.id.tel_reg, "13800000009");
        TestServer.settle();
        // The number has no account, so the bind screen shows the password fields; this path then
        // uses a code of kind "reg".
        assertEquals(android.view.View.VISIBLE, b.findViewById(R.id.passwordview).getVisibility());
        click(b, R.id.yzm_btn);
        type(b, R.id.yzm_edit, code("13800000009", "reg"));
        type(b, R.id.firstpwd, "wbpwd9");
        // The two passwords differ on purpose, so the mismatch toast is checked before the
        // matching retry.
        type(b, R.id.twopwd_edit, "wbpwd99");
        click(b, R.id.register_btn);
        assertEquals("两次密码不一致!", toast());
        type(b, R.id.twopwd_edit, "wbpwd9");
        click(b, R.id.register_btn);
        // The new account carries both the Weibo id as wbid and the chosen password.
        JsonObject u = user("13800000009");
        assertEquals("5001", u.get("wbid").getAsString());
        assertEquals("wbpwd9", u.get("password").getAsString());

        shadowOf(a).receiveResult(bind, Activity.RESULT_OK, new Intent());
        TestServer.settle();
        assertEquals(u.get("uid").getAsString(), new SP(a).getLoginMessage().get("id"));
        // The nickname saved on the device comes from the Weibo profile passed to signIn.
        assertEquals("微博跑友", new SP(a).getInfoMessage().get("nickname"));
    }

    @Test
    public void weChatLoginThroughEntryActivity() {
        LoginActivity none = loginScreen();
        // No TestWeChat.install has been called in this test, so the WeChat button must report
        // that WeChat is not installed.
        click(none, R.id.loginweixin);
        assertEquals("您没有安装微信", toast());

        String uid;
        synchronized (s.store) {
            // Links an account to the unionid that the wxcodes row below hands back for code
            // WXCODE5.
            JsonObject u = s.store.addUser("13800000005", "secret5");
            u.addProperty("wxid", "UNION5");
            uid = u.get("uid").getAsString();
            JsonObject w = new JsonObject();
            w.addProperty("code", "WXCODE5");
            w.addProperty("openid", "OPEN5");
            w.addProperty("unionid", "UNION5");
            w.addProperty("nickname", "微信跑友");
            s.store.table("wxcodes").add(w);
        }
        TestWeChat.install("WXCODE5");
        org.robolectric.android.controller.ActivityController<LoginActivity> c = Robolectric.buildActivity(
                LoginActivity.class, new Intent(App.app, LoginActivity.class)).setup();
        c.get().findViewById(R.id.loginweixin).performClick();
        Intent entry = shadowOf(c.get()).getNextStartedActivity();
        // Paused while the entry activity runs and resumed afterwards; the login is expected to
        // complete on resume, after settle.
        c.pause();
        // One-element array, because the lambda passed to log can only capture effectively final
        // locals.
        WXEntryActivity[] w = new WXEntryActivity[1];
        assertFalse(log(() -> w[0] = open(WXEntryActivity.class, entry)).contains("secret")); // 应用密钥不在 App 里
        assertTrue(w[0].isFinishing());
        c.resume();
        TestServer.settle();
        assertEquals(uid, new SP(c.get()).getLoginMessage().get("id"));
        assertTrue(c.get().isFinishing());
        // code 只能换一次: 微信答 errcode, 提示后回到登录页
        WXEntryActivity again = open(WXEntryActivity.class, entry);
        // A second exchange of the same code gets WeChat's error message as a toast, and the entry
        // activity still finishes.
        assertEquals("invalid code", toast());
        assertTrue(again.isFinishing());
    }

    @Test
    public void forgottenPassword() {
        synchronized (s.store) {
            // An existing account whose password is replaced through a code of kind "pwd".
            s.store.addUser("13800000006", "oldpwd6");
        }
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(a, R.id.tel_fgt, "13800000006");
        click(a, R.id.yzm_btn);
        type(a, R.id.yzm_edit, code("13800000006", "pwd"));
        type(a, R.id.firstpwd, "newpwd6");
        type(a, R.id.twopwd_edit, "newpwd6");
        click(a, R.id.sure_btn);
        assertEquals("修改成功", toast());
        // The server now holds the new password, and the screen finishes.
        assertEquals("newpwd6", user("13800000006").get("password").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void changePasswordEndsOldLogin() {
        // TestServer.login gives a logged-in user; the old token is saved first so the test can
        // later show that the password change revoked it.
        JsonObject u = TestServer.login(s, "13800000007", "跑者七");
        String oldToken = u.get("oxhidetkn").getAsString();
        ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(a, R.id.password_old, "wrong");
        type(a, R.id.pwd_new, "newpwd7");
        type(a, R.id.pwd_newtwo, "newpwd7");
        click(a, R.id.sure_btn);
        assertEquals("原密码错误", toast());
        // The right old password for a user made by TestServer.login is 123456 here.
        type(a, R.id.password_old, "123456");
        assertFalse(log(() -> click(a, R.id.sure_btn)).contains("newpwd7")); // 密码在表单里, 不在地址和日志里
        assertEquals("newpwd7", u.get("password").getAsString());
        // After a successful change the app sends the user to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // 旧的令牌失效: 再改密码答 err_Login, 弹出登录过期
        ModifyPwdActivity b = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(b, R.id.password_old, "newpwd7");
        type(b, R.id.pwd_new, "newpwd8");
        type(b, R.id.pwd_newtwo, "newpwd8");
        // Screen b still uses the token saved on the device, which is the revoked one.
        click(b, R.id.sure_btn);
        synchronized (s.store) {
            // No user can be found by the old token any more.
            assertNull(s.store.userByToken(oldToken));
        }
        // Because the login was rejected, the second change never happened and the password is
        // still newpwd7.
        assertEquals("newpwd7", u.get("password").getAsString());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logoutClearsLoginAndPush() {
        JsonObject u = TestServer.login(s, "13800000008", "跑者八");
        // MainActivity is created first so the test can show that logout finishes it too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PersonalMoreActivity a = Robolectric.buildActivity(PersonalMoreActivity.class).setup().get();
        click(a, R.id.logout);
        SP sp = new SP(a);
        // Logout sets isLogin to 0, clears the push alias and stops push, then opens the login
        // screen.
        assertEquals(0, Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()));
        assertEquals("", JPushInterface.getAliasForTest());
        assertTrue(JPushInterface.isPushStopped(a));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
