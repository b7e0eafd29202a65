package com.fenberix.woyaopao;

import android.app.Application;

/**
 * 全局 Context: 各处经 App.app 取资源
 */
public class App extends Application {
    public static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
