/*
 * Provides the "more" page of the personal center: a set of rows that each open another screen, a
 * logout button, a cache row, the app version label and the user's avatar. Every row registers
 * this activity as its click listener, and onClick dispatches on the view id. Logout tears down
 * the session in a fixed order: it closes MainActivity, clears the password and the stored login
 * and info data, removes WebView cookies, stops push, resets the push alias through
 * mHandler_jpush, and then opens LoginActivity. mHandler_jpush and mAliasCallback share
 * MSG_SET_ALIAS, so a 6002 result re-queues the same alias. The avatar is reloaded in each
 * onResume.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.MyApplication;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.Set;

/**
 * 说明 ：个人中心更多
 **/
public class PersonalMoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static reference set in onCreate. It serves as the Context for intents, dialogs and toasts,
     * and it points at the most recently created instance until another onCreate replaces it.
     */
    public static PersonalMoreActivity activityInstance = null;
    private SP sp;
    private RelativeLayout titlebar_btn_back;
    private TextView titlebar_title;
    private RelativeLayout mypersonalinfo, mycomment, modify_pwd, personal_runnum,
            jpushsetting, feedback, clearcache, yinsi, aboutus, uploadrunnum, queryscore;
    private Button logout;
    /**
     * Progress dialog reused by the clear-cache row. It is created once in onCreate with the
     * MyDialog style.
     */
    private Dialog dialog;
    private CircularImage head;
    private TextView versiontv;
    private String versionlocal = "";
    private BitmapUtils bitmapUtils;
    private Handler mHandler;
    public static final String KEY_APP_KEY = "JPUSH_APPKEY";
    /**
     * Message what value that mHandler_jpush acts on; it ignores any other value.
     */
    private static final int MSG_SET_ALIAS = 1001;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_personalmore);
        // Must be assigned before the helpers below, because SP, Dialog and BitmapUtils are all
        // built from this instance.
        activityInstance = this;
        sp = new SP(activityInstance);
        dialog = new Dialog(activityInstance, R.style.MyDialog);
        bitmapUtils = new BitmapUtils(activityInstance);
        // Plain handler on the creating thread, used only for the delayed clear-cache step.
        mHandler = new Handler();
        initView();
    }

    private void initView() {
        titlebar_btn_back = (RelativeLayout) this.findViewById(R.id.titlebar_btn_back);
        titlebar_btn_back.setOnClickListener(this);
        titlebar_btn_back.setVisibility(View.VISIBLE);
        titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
        titlebar_title.setText("更多");
        mypersonalinfo = (RelativeLayout) this.findViewById(R.id.mypersonalinfo);
        mypersonalinfo.setOnClickListener(this);
        mycomment = (RelativeLayout) this.findViewById(R.id.mycomment);
        mycomment.setOnClickListener(this);
        personal_runnum = (RelativeLayout) this.findViewById(R.id.personal_runnum);
        personal_runnum.setOnClickListener(this);
        modify_pwd = (RelativeLayout) this.findViewById(R.id.modify_pwd);
        modify_pwd.setOnClickListener(this);
        uploadrunnum = (RelativeLayout) this.findViewById(R.id.uploadrunnum);
        uploadrunnum.setOnClickListener(this);
        queryscore = (RelativeLayout) this.findViewById(R.id.queryscore);
        queryscore.setOnClickListener(this);
        logout = (Button) this.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        head = (CircularImage) this.findViewById(R.id.head);
        jpushsetting = (RelativeLayout) this.findViewById(R.id.jpushsetting);
        jpushsetting.setOnClickListener(this);
        clearcache = (RelativeLayout) this.findViewById(R.id.clearcache);
        clearcache.setOnClickListener(this);
        feedback = (RelativeLayout) this.findViewById(R.id.feedback);
        feedback.setOnClickListener(this);
        aboutus = (RelativeLayout) this.findViewById(R.id.aboutus);
        aboutus.setOnClickListener(this);
        yinsi = (RelativeLayout) this.findViewById(R.id.yinsi);
        yinsi.setOnClickListener(this);
        versiontv = (TextView) this.findViewById(R.id.versiontv);
        // If the version name lookup throws, the label keeps its layout text and versionlocal
        // stays empty.
        try {
            versionlocal = CommonUtils.getVersionName();
            versiontv.setText("V" + versionlocal);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_btn_back) {
            finish();
        } else if (v.getId() == R.id.mypersonalinfo) {
            Intent intent = new Intent(activityInstance, PersonalInfoActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.mycomment) {
            Intent intent = new Intent(activityInstance, MyCommentListActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.modify_pwd) {
            Intent intent = new Intent(activityInstance, ModifyPwdActivity.class);
            startActivity(intent);
        }else if(v.getId() == R.id.queryscore){
            Intent intent = new Intent(activityInstance,QueryScoreActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.logout) {
            // The static MainActivity reference may be null or stale. This try guards only that
            // call, so logout goes on even if it fails.
            try {
                MainActivity.activityInstance.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The teardown steps share one try. If one throws, the later steps are skipped, but
            // the switch to the login screen below still runs.
            try {
                MyApplication.getInstance().setPassword("");
                sp.clearLoginDate();
                sp.clearInfoDate();
                removeCookie(activityInstance);
                JPushInterface.stopPush(activityInstance);
                // Sends an empty alias through mHandler_jpush rather than calling the push API
                // directly. The delayed retry in mAliasCallback uses this same path.
                mHandler_jpush.sendMessage(mHandler_jpush.obtainMessage(MSG_SET_ALIAS, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startActivity(new Intent(activityInstance, LoginActivity.class).putExtra("istomain", true));
            activityInstance.finish();
        } else if (v.getId() == R.id.jpushsetting) {
            Intent intent = new Intent(activityInstance, PushSettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.feedback) {
            Intent intent = new Intent(activityInstance, FeedBackActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.clearcache) {
            // Shows the progress dialog, then after 2000 ms on mHandler dismisses it and shows the
            // success toast.
            CommonUtils.showProgressDialog(dialog);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.exitProgressDialog(dialog);
                    CommonUtils.ShowToast(activityInstance, "清理成功!");
                }
            }, 2000);
        } else if (v.getId() == R.id.aboutus) {
            // Both web rows reuse WebPageActivity, passing the page URL from HttpManager and the
            // title to display.
            Intent intent = new Intent(activityInstance, WebPageActivity.class);
            intent.putExtra("url", HttpManager.url_aboutus);
            intent.putExtra("title", "关于公司");
            startActivity(intent);
        } else if (v.getId() == R.id.yinsi) {
            Intent intent = new Intent(activityInstance, WebPageActivity.class);
            intent.putExtra("url", HttpManager.url_yinsi);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the avatar follows the userheadurl stored at that
        // moment. The stored value is relative: "/img/a.jpg" would be loaded from
        // HttpManager.m_serverAddress + "/img/a.jpg".
        String headurl = sp.getInfoMessage().get("userheadurl").toString();
        if (Util.isEmpty(headurl)) {
            head.setImageResource(R.drawable.head);
        } else {
            // Defaults are set before display so the head drawable shows while loading and on
            // failure. RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888.
            bitmapUtils.configDefaultLoadingImage(R.drawable.head);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            bitmapUtils.display(head, HttpManager.m_serverAddress + headurl);
        }
    }

    private void removeCookie(Context context) {
        // createInstance must run before CookieSyncManager.getInstance, which throws otherwise.
        // The final sync persists the removal.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Runs on the thread that created the activity. A MSG_SET_ALIAS message carries the alias
     * string in obj, and the call passes null tags along with mAliasCallback.
     */
    private final Handler mHandler_jpush = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Receives the alias result. Code 0 shows a success toast, 6002 re-sends the same alias after
     * 60 000 ms but only if the network is available now, and other codes just build a log string.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Toast.makeText(activityInstance, logs, Toast.LENGTH_LONG).show();
                    break;
                case 6002:
                    // retry setting the alias after 60s
                    if (HttpManager.isNetworkAvailable(getApplicationContext())) {
                        // The retry goes through handleMessage again, so each further 6002
                        // schedules another attempt one minute later as long as the network stays
                        // up.
                        mHandler_jpush.sendMessageDelayed(mHandler_jpush.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
        }
    };

}
