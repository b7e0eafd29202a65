/*
 * Saves and reads back the app's login state, the customer profile and several notification
 * settings through Android SharedPreferences. Each method opens its named preference file in
 * MODE_PRIVATE on the held Context, and each write goes through an Editor whose commit() writes
 * synchronously and returns whether it succeeded. Login data and profile data live in two separate
 * files, "mylogininfo" and "myinfo", each with a bulk save, a read into a Map and a single-key
 * string update; clearing login also wipes the profile file. The first-login flag and the four
 * notification settings each use a one-key file of their own, and a fixed default is returned when
 * that key was never written.
 */
package com.fenberix.woyaopao.database;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录信息、客户信息及各种提醒设置的 SharedPreferences 存取
 */
public class SP {
    /**
     * The only state this class keeps; every method opens its preference file from it on each
     * call, so it must not be null.
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context
     */
    public SP(Context context) {
        this.context = context;
    }

//    ********************************************登录信息********************

    /**
     * 保存登录信息
     *
     * @param isLogin 是否登录
     * @param id      客户ID
     * @param tel     客户电话号码
     * @param pwd     客户密码（不保存）
     * @return
     */
    public boolean saveLoginMessage(int isLogin, String id, String accesstoken, String oxhidetkn, String tel, String pwd, String nickname) {
        // All seven entries go into one editor, so a single commit writes them together or not at
        // all.
        SharedPreferences sharedPreferences = context.getSharedPreferences("mylogininfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isLogin", isLogin);
        editor.putString("id", id);
        editor.putString("oxhidetkn", oxhidetkn);
        editor.putString("accesstoken", accesstoken);
        editor.putString("tel", tel);
        // Whatever pwd holds is never written, and any previously stored "pwd" entry is deleted in
        // the same commit, so getLoginMessage returns "" for it after this call.
        editor.remove("pwd"); // 密码不保存: 登录后凭令牌
        editor.putString("nickname", nickname);
        // Returns false if writing the file fails; the call blocks the calling thread until the
        // write finishes.
        return editor.commit();
    }

    /**
     * 得到登录信息
     *
     * @return
     */
    public Map<String, Object> getLoginMessage() {
        // The map mixes types: "isLogin" holds an Integer and every other entry holds a String, so
        // callers must cast per key.
        Map<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("mylogininfo", Context.MODE_PRIVATE);

        // A file that was never written or was cleared reads as isLogin 0 with all strings "",
        // which is the logged-out state.
        int isLogin = sharedPreferences.getInt("isLogin", 0);
        String id = sharedPreferences.getString("id", "");
        String oxhidetkn = sharedPreferences.getString("oxhidetkn", "");
        String accesstoken = sharedPreferences.getString("accesstoken", "");
        String tel = sharedPreferences.getString("tel", "");
        // Because saveLoginMessage removes this key, it is "" unless some caller wrote it through
        // updateLoginMessage.
        String pwd = sharedPreferences.getString("pwd", "");
        String nickname = sharedPreferences.getString("nickname", "");
        map.put("isLogin", isLogin);
        map.put("id", id);
        map.put("oxhidetkn", oxhidetkn);
        map.put("accesstoken", accesstoken);
        map.put("tel", tel);
        map.put("pwd", pwd);
        map.put("nickname", nickname);
        return map;
    }

    /**
     * 注销登录信息
     */
    public void clearLoginDate() {
//        清除已存储的登陆信息
        SharedPreferences sharedPreferences = context.getSharedPreferences("mylogininfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Wipes every key in the login file; the boolean from commit is not checked.
        editor.clear().commit();
//        清除已存储的个人信息
        SharedPreferences infosharedPreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor infoeditor = infosharedPreferences.edit();
        // Logging out also empties the profile file, so no customer fields are left after
        // clearLoginDate.
        infoeditor.clear().commit();
    }

    /**
     * 刷新授权信息，修改单个数据
     *
     * @param name：键
     * @param info：内容
     * @return
     */
    public boolean updateLoginMessage(String name, String info) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("mylogininfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes a String under any key. Using it for "isLogin" would store a String where
        // getLoginMessage calls getInt, and that read would then throw ClassCastException. New
        // keys are stored, but getLoginMessage does not return them.
        editor.putString(name, info);
        return editor.commit();
    }

//    *******************************************客户信息**********************

    /**
     * 保存客户信息
     *
     * @param nickname
     * @param gender
     * @param userheadurl
     * @param birthday
     * @param tel
     * @param user_number
     * @param detail_addr
     * @param province
     * @param city
     * @param county
     * @return
     */
    public boolean saveInfoMessage(
            String nickname,
            String idcard,
            String gender,
            String userheadurl,
            String birthday,
            String tel,
            String user_number,
            String detail_addr,
            String province,
            String city,
            String county,
            String uname,
            String englishname,
            String countries,
            String bloodtype,
            String height,
            String weight,
            String email,
            String postcode,
            String contactperson,
            String contactpersontel,
            String interest,
            String sign,
            String member_id
    ) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);

        // All 24 profile fields are written in one commit. A null argument is treated by putString
        // as a removal of that key, so getInfoMessage then returns "" for it. The values under
        // "tel" and "nickname" are separate copies of the ones in the login file; changing one
        // file does not change the other.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickname", nickname);
        editor.putString("uname", uname);
        editor.putString("gender", gender);
        editor.putString("englishname", englishname);
        editor.putString("countries", countries);
        editor.putString("bloodtype", bloodtype);
        editor.putString("height", height);
        editor.putString("weight", weight);
        editor.putString("email", email);
        editor.putString("postcode", postcode);
        editor.putString("contactperson", contactperson);
        editor.putString("contactpersontel", contactpersontel);
        editor.putString("interest", interest);
        editor.putString("sign", sign);
        editor.putString("idcard", idcard);
        editor.putString("userheadurl", userheadurl);
        editor.putString("birthday", birthday);
        editor.putString("tel", tel);
        editor.putString("user_number", user_number);
        editor.putString("detail_addr", detail_addr);
        editor.putString("province", province);
        editor.putString("city", city);
        editor.putString("county", county);
        editor.putString("member_id", member_id);
        return editor.commit();
    }

    /**
     * Reads back the same 24 keys that saveInfoMessage writes. Any key that is missing comes back
     * as "", so callers cannot tell an empty value from an unsaved one.
     */
    public Map<String, Object> getInfoMessage() {
        Map<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);

        String nickname = sharedPreferences.getString("nickname", "");
        String idcard = sharedPreferences.getString("idcard", "");
        String gender = sharedPreferences.getString("gender", "");
        String userheadurl = sharedPreferences.getString("userheadurl", "");
        String birthday = sharedPreferences.getString("birthday", "");
        String tel = sharedPreferences.getString("tel", "");
        String user_number = sharedPreferences.getString("user_number", "");
        String detail_addr = sharedPreferences.getString("detail_addr", "");
        String province = sharedPreferences.getString("province", "");
        String city = sharedPreferences.getString("city", "");
        String county = sharedPreferences.getString("county", "");
        String uname = sharedPreferences.getString("uname", "");
        String englishname = sharedPreferences.getString("englishname", "");
        String countries = sharedPreferences.getString("countries", "");
        String bloodtype = sharedPreferences.getString("bloodtype", "");
        String height = sharedPreferences.getString("height", "");
        String weight = sharedPreferences.getString("weight", "");
        String email = sharedPreferences.getString("email", "");
        String postcode = sharedPreferences.getString("postcode", "");
        String contactperson = sharedPreferences.getString("contactperson", "");
        String contactpersontel = sharedPreferences.getString("contactpersontel", "");
        String interest = sharedPreferences.getString("interest", "");
        String sign = sharedPreferences.getString("sign", "");
        String member_id = sharedPreferences.getString("member_id", "");

        map.put("nickname", nickname);
        map.put("idcard", idcard);
        map.put("gender", gender);
        map.put("userheadurl", userheadurl);
        map.put("birthday", birthday);
        map.put("tel", tel);
        map.put("user_number", user_number);
        map.put("detail_addr", detail_addr);
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        map.put("uname", uname);
        map.put("englishname", englishname);
        map.put("countries", countries);
        map.put("bloodtype", bloodtype);
        map.put("height", height);
        map.put("weight", weight);
        map.put("email", email);
        map.put("postcode", postcode);
        map.put("contactperson", contactperson);
        map.put("contactpersontel", contactpersontel);
        map.put("interest", interest);
        map.put("sign", sign);
        map.put("member_id", member_id);


        // Every value in the map is a String, and the map always has all 24 keys, whatever the
        // file holds.
        return map;
    }

    /**
     * 注销客户信息
     */
    public void clearInfoDate() {
        // Clears only the profile file; the login file and all the settings files are left as they
        // are.
        SharedPreferences sharedPreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().commit();
    }

    /**
     * 刷新客户信息，修改单个数据
     *
     * @param name：键
     * @param info：内容
     * @return
     */
    public boolean updateInfoMessage(String name, String info) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes a String under any key. A key outside the 24 fixed ones is stored in the file,
        // but getInfoMessage never reads it back.
        editor.putString(name, info);
        return editor.commit();
    }

//    ********************************************首次登录***********************

    /**
     * 保存首次登录信息
     *
     * @param isfirstlogin
     * @return
     */
    public boolean SaveIsFirstLogin(boolean isfirstlogin) {
        // Kept in its own file, so clearLoginDate and clearInfoDate do not reset this flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("isfirstlogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isfirstlogin", isfirstlogin);
        return editor.commit();
    }

    /**
     * 得到是否首次登陆信息
     *
     * @return
     */
    public boolean getIsFirstLogin() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("isfirstlogin", Context.MODE_PRIVATE);
        // Reads true until SaveIsFirstLogin(false) has been committed. After that it stays false
        // across logouts.
        boolean isfirstlogin = sharedPreferences.getBoolean("isfirstlogin", true);
        return isfirstlogin;
    }

//    *********************************************各种通知（免打扰，活动提醒，观光提醒，新闻提醒）*****************************

    /**
     * 保存免打扰信息
     *
     * @param nodisturb
     * @return
     */
    public boolean SaveNoDisturb(boolean nodisturb) {
        // The do-not-disturb flag has its own file, separate from the login data.
        SharedPreferences sharedPreferences = context.getSharedPreferences("nodisturb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("nodisturb", nodisturb);
        return editor.commit();
    }

    /**
     * 得到免打扰信息
     *
     * @return
     */
    public boolean getNoDisturb() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("nodisturb", Context.MODE_PRIVATE);
        // A flag that was never saved reads as false, so do-not-disturb starts off.
        boolean nodisturb = sharedPreferences.getBoolean("nodisturb", false);
        return nodisturb;
    }

    /**
     * 保存活动提醒信息
     *
     * @param activetx
     * @return
     */
    public boolean SaveActiveTX(int activetx) {
        // The value is stored as given; this class does not check its range or define what each
        // number means.
        SharedPreferences sharedPreferences = context.getSharedPreferences("activetx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("activetx", activetx);
        return editor.commit();
    }

    /**
     * 得到活动提醒信息
     *
     * @return
     */
    public int getActiveTX() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("activetx", Context.MODE_PRIVATE);
        // Reads 1 until something else is saved. The same default is used for the tour and news
        // settings.
        int activetx = sharedPreferences.getInt("activetx", 1);
        return activetx;
    }

    /**
     * 保存观光提醒信息
     *
     * @param tourtx
     * @return
     */
    public boolean SaveTourTX(int tourtx) {
        // Has its own file, named the same as its key, like the other settings.
        SharedPreferences sharedPreferences = context.getSharedPreferences("tourtx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("tourtx", tourtx);
        return editor.commit();
    }

    /**
     * 得到观光提醒信息
     *
     * @return
     */
    public int getTourTX() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("tourtx", Context.MODE_PRIVATE);
        // Falls back to 1 when nothing has been saved yet.
        int tourtx = sharedPreferences.getInt("tourtx", 1);
        return tourtx;
    }

    /**
     * 保存新闻提醒信息
     *
     * @param newstx
     * @return
     */
    public boolean SaveNewsTX(int newstx) {
        // Same save pattern as the other settings, with its own "newstx" file and key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("newstx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("newstx", newstx);
        return editor.commit();
    }

    /**
     * 得到新闻提醒信息
     *
     * @return
     */
    public int getNewsTX() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("newstx", Context.MODE_PRIVATE);
        // Falls back to 1 when nothing has been saved yet. None of these settings are removed by
        // the two clear methods above.
        int newstx = sharedPreferences.getInt("newstx", 1);
        return newstx;
    }


}
