package com.fenberix.woyaopao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.server.WoyaopaoServer;
import com.google.gson.JsonObject;

/**
 * Test helper: the server stand-in on one free port of this machine for the whole test JVM
 * (HttpManager keeps the address it read first), a fresh store for each test.
 */
public final class TestServer {
    private TestServer() {
    }

    public static WoyaopaoServer start() throws java.io.IOException {
        String port = System.getProperty("woyaopao.test.port");
        WoyaopaoServer s = WoyaopaoServer.start(port == null ? 0 : Integer.parseInt(port));
        System.setProperty("woyaopao.test.port", String.valueOf(s.port()));
        System.setProperty("woyaopao.server", s.base());
        return s;
    }

    /** An account made on the server, and the app's saved login for it, as LoginActivity saves it. */
    public static JsonObject login(WoyaopaoServer s, String tel, String nickname) {
        JsonObject u;
        synchronized (s.store) {
            u = s.store.addUser(tel, "123456");
            u.addProperty("nickname", nickname);
        }
        new SP(App.app).saveLoginMessage(1, u.get("uid").getAsString(), u.get("accesstoken").getAsString(),
                u.get("oxhidetkn").getAsString(), tel, "123456", nickname);
        return u;
    }

    /** Waits for the app's background work (AsyncTask, threads) until the main looper has stayed quiet for half a second. */
    public static void settle() {
        for (int quiet = 0, i = 0; quiet < 25 && i < 500; i++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
