package com.fenberix.woyaopao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

/**
 * Test helper: the server stand-in on one free port of this machine for the whole test JVM
 * (HttpManager keeps the address it read first), a fresh store for each test.
 */
public final class TestServer {
    private TestServer() {
    }

    public static WoyaopaoServer start() throws java.io.IOException {
        // The first start binds a free port (0) and records it; later starts reuse that port
        // because HttpManager keeps the address it read first.
        String port = System.getProperty("woyaopao.test.port");
        WoyaopaoServer s = WoyaopaoServer.start(port == null ? 0 : Integer.parseInt(port));
        System.setProperty("woyaopao.test.port", String.valueOf(s.port()));
        // The app reads its server address from this property.
        System.setProperty("woyaopao.server", s.base());
        return s;
    }

    /** An account made on the server, and the app's saved login for it, as LoginActivity saves it. */
    public static JsonObject login(WoyaopaoServer s, String tel, String nickname) {
        JsonObject u;
        // Server request threads use the same store, so edits hold its lock.
        synchronized (s.store) {
            u = s.store.addUser(tel, "123456");
            u.addProperty("nickname", nickname);
        }
        as(u);
        return u;
    }

    /** The app's saved login for u, as LoginActivity saves it. */
    public static void as(JsonObject u) {
        new SP(App.app).saveLoginMessage(1, u.get("uid").getAsString(), u.get("accesstoken").getAsString(),
                u.get("oxhidetkn").getAsString(), u.get("tel").getAsString(), "123456", u.get("nickname").getAsString());
    }

    /** Waits for the app's background work (AsyncTask, threads) until the main looper has stayed quiet for half a second. */
    public static void settle() {
        // 25 quiet rounds of 20 ms make the half second; the cap of 500 rounds, about ten seconds,
        // keeps a looper that never goes idle from hanging the test.
        for (int quiet = 0, i = 0; quiet < 25 && i < 500; i++) {
            // Read before idle(), which would drain the queue and hide the pending work.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // On interrupt, stop waiting and return as is.
                return;
            }
        }
    }

    /** Starts c with i (null: an intent for c) up to resumed and lets its loading finish. */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        settle();
        return a;
    }

    public static void click(View v) {
        v.performClick();
        settle();
    }

    public static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows of a list without its header and footer views. */
    public static int rows(ListView lv) {
        // An adapter count of 12 with one header and one footer gives 10 rows.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }
}
