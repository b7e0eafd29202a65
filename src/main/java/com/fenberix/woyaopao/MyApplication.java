/*
 * Keeps the signed-in user's state and plays spoken prompts for the whole app. The user name and
 * the two tokens are written to a private SharedPreferences file with commit(), which writes
 * before returning. The password is held only in a field, so it is gone once the process ends.
 * speak() creates the TextToSpeech engine on its first call, and onInit() switches the engine to
 * Chinese when it is ready.
 */
package com.fenberix.woyaopao;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 应用对象: 记住的账号、密码（只在内存）、令牌及语音播报
 */
public class MyApplication extends App implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    private String password;

    public static MyApplication getInstance() {
        // Casts the static app field inherited from App, so this throws ClassCastException if that
        // field holds a different App subclass.
        return (MyApplication) app;
    }

    private SharedPreferences sp() {
        return getSharedPreferences("myapplication", Context.MODE_PRIVATE);
    }

    public String getUserName() {
        return sp().getString("username", null);
    }

    public void setUserName(String userName) {
        sp().edit().putString("username", userName).commit();
    }

    public String getPassword() {
        return password;
    }

    /** 密码只记在内存里（再登录时填入），不写进 SharedPreferences */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setAccesstoken(String accesstoken) {
        sp().edit().putString("accesstoken", accesstoken).commit();
    }

    public void setOxhidetkn(String oxhidetkn) {
        sp().edit().putString("oxhidetkn", oxhidetkn).commit();
    }

    /**
     * 语音播报
     */
    public void speak(String text) {
        if (tts == null) {
            // Passing this twice makes this object both the context and the listener, so onInit()
            // runs on this same object.
            tts = new TextToSpeech(this, this);
        }
        // QUEUE_ADD plays after any text already queued. The text itself serves as the utterance
        // id, so repeated phrases share an id.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.CHINA);
        }
    }
}
