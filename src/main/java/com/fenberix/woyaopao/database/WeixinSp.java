/*
 * Keeps WeChat-returned values (unionid, nickname and head image URL) and the latest payment
 * result code in the single private preference file "weixinpay". The file is opened through the
 * stored Context on each call. Savers commit synchronously and return the commit result. Getters
 * return an empty string when nothing is stored, or -3 for the pay result, and clearData resets
 * all four keys together.
 */
package com.fenberix.woyaopao.database;

import android.content.Context;
import android.content.SharedPreferences;

public class WeixinSp {

    private Context context;

    public WeixinSp(Context context) {
        this.context = context;
    }

//    保存微信服务器返回的unionid
    public boolean saveWXID(
            String unionid
    ){
        // The unionid shares the "weixinpay" file with the nickname, head URL and pay result, so
        // clearData removes it as well.
        SharedPreferences sharedPre = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("unionid", unionid);
        return editor.commit();
    }

//    得到保存在本地的微信unionid
    public String getWXID(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        String id =  sharedPreferences.getString("unionid", "");
        return id;
    }

//    保存微信服务器返回的nickname
    public boolean saveNick(
            String nickname
    ){
        SharedPreferences sharedPre = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // This nickname is separate from the "nickname" keys kept by SP, which this class never
        // touches.
        editor.putString("nickname", nickname);
        return editor.commit();
    }

    //    保存微信服务器返回的headurl
    public boolean saveHeadurl(
            String headurl
    ){
        SharedPreferences sharedPre = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("headurl", headurl);
        return editor.commit();
    }

//    得到微信登陆返回的headurl
    public String getHeadurl(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        String headurl =  sharedPreferences.getString("headurl", "");
        return headurl;
    }

    //    得到保存在本地的微信昵称
    public String getNick(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        String nick =  sharedPreferences.getString("nickname", "");
        return nick;
    }

    //  -3 初始值  -2 客户端取消  -1 支付失败  0  支付成功
//    保存微信支付结果
    public boolean savePayResult(
            int payresult
    ){
        SharedPreferences sharedPre = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // Any int is accepted. The codes listed above are the ones documented for this key.
        editor.putInt("payresult", payresult);
        return editor.commit();
    }

    //    得到微信支付结果
    public int getPayResult(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        // With no saved value, including after clearData, this returns -3, the initial code, so a
        // caller can tell that no result has been recorded yet.
        int payresult =  sharedPreferences.getInt("payresult", -3);
        return payresult;
    }

//    清空缓存数据
    public void clearData(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("weixinpay", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // All four keys are removed in one commit, and its result is discarded.
        editor.clear().commit();
    }

}
