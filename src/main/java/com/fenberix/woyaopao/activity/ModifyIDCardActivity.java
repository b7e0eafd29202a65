/*
 * Lets the user enter an ID card number and save it to the server, then stores the same text
 * through SP. The save button stays gray and unclickable until the field holds more than 15
 * characters. Pressing it builds a URL from the stored login fields and the field name "idcard"
 * and runs an AsyncTask. onPostExecute sets PF from the reply, and initResult turns that into a
 * toast or into saving and closing.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证号字段输入
 */
public class ModifyIDCardActivity extends BaseActivity implements OnClickListener {
    private static final int OK = 1001;//成功
    private static final int Fail = 1003;//失败
    private static final int FailServer = 1002;//服务器无响应 等

    public static ModifyIDCardActivity activityInstance = null;
    private RelativeLayout titlebar_btn_back = null;
    private RelativeLayout titlebar_btn_right = null;
    private TextView titlebar_title = null;
    private TextView titlebar_text = null;
    private SP sp = null;
    private Dialog dialog = null;
    private EditText content = null;

    /**
     * Starts at 1000, which matches no result code, so initResult does nothing until onPostExecute
     * sets PF.
     */
    private int PF = 1000;//请求结果状态：OK、Fail、FailServer

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_modifyidcard);
        activityInstance = ModifyIDCardActivity.this;
        sp = new SP(activityInstance);
        dialog = new Dialog(activityInstance, R.style.MyDialog);
        initView();
    }

    private void initView() {
        this.titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        this.titlebar_title.setText("身份证号编辑");
        this.titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
        this.titlebar_btn_back.setOnClickListener(this);
        this.titlebar_btn_back.setVisibility(View.VISIBLE);
        this.titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
        this.titlebar_btn_right.setOnClickListener(this);
        this.titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        this.titlebar_text.setText("保存");
        this.titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
        // Save starts disabled because the field starts empty.
        titlebar_btn_right.setClickable(false);

        content = (EditText) findViewById(R.id.content);
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length 16 or more enables saving, and 15 or fewer disables it; for example, 15
                // characters keep the button gray and a 16th turns it orange. No upper length or
                // character check is made here.
                if (s.length() > 15) {
                    titlebar_btn_right.setClickable(true);
                    titlebar_text.setTextColor(getResources().getColor(R.color.orange));
                }else{
                    titlebar_btn_right.setClickable(false);
                    titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_btn_back) {
            finish();
        } else if (v.getId() == R.id.titlebar_btn_right) {
            // Reached only while the length check has left the button clickable.
            ModifyIdCard();
        }
    }

    //修改身份证号
    private void ModifyIdCard() {
        if (HttpManager.isNetworkAvailable(activityInstance) == false) {
            CommonUtils.ShowToast(this.activityInstance, getString(R.string.net_error));
        } else {
            String uid = sp.getLoginMessage().get("id").toString();
            String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
            String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
            // The raw text is passed to the URL builder; no encoding is applied in this method.
            String idcard = content.getText().toString();
            ModifyIdcardRequest modifyIdcardRequest = new ModifyIdcardRequest();
            // "idcard" names the profile field being edited, and its new value follows it.
            String url = HttpManager.urlappEditUserinfo(uid, oxhidetkn, accesstoken, "idcard", idcard);
            modifyIdcardRequest.execute(url);
        }
    }

    //处理请求结果
    private void initResult(String returnMessage, String returnData) {
        if (this.PF == FailServer) {
            CommonUtils.ShowToast(this.activityInstance, "服务器响应超时!");
        } else if (this.PF == Fail) {
            CommonUtils.ShowToast(this.activityInstance, returnMessage);
        } else if (this.PF == OK) {
            // Reads the field again when the reply arrives rather than reusing the value that was
            // sent.
            sp.updateInfoMessage("idcard", content.getText().toString());
            finish();
        }
    }

    /**
     * Same request flow as the other edit screens: the dialog is shown before the POST, the POST
     * runs in the background, and the reply is parsed on the UI thread.
     */
    private class ModifyIdcardRequest extends AsyncTask<Object, Void, String> {

        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(dialog);
        }

        @Override
        protected String doInBackground(Object... params) {
            url = (String) params[0];
            // All parameters are in the URL, so the POST sends no body.
            return HttpManager.doPost(url, null);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result and a trimmed ERROR body both count as server failure.
            if (result == null) {
                PF = FailServer;
                initResult("", "");
            } else if (result.toString().trim().equals("ERROR")) {
                PF = FailServer;
                initResult("", "");
            } else {
                try {
                    //获取json串
                    JSONObject jo = new JSONObject(result);
                    // errorcode 1 skips the PF flow: an expired login opens the login dialog, and
                    // other errors are shown as toasts.
                    int errorcode = jo.optInt("errorcode");
                    if (errorcode == 1) {
                        String error = jo.optString("error");
                        if (HttpManager.err_Login.equals(error)) {
                            CommonUtils.showLoginTimeOutDialog(activityInstance);
                        } else {
                            CommonUtils.ShowToast(activityInstance, error);
                        }
                    } else {
                        //状态
                        int status = jo.optInt("status");
                        // A missing status reads as 0 through optInt and is treated as Fail.
                        if (status == 1) {
                            PF = OK;
                            //提示信息
                            String msg = jo.optString("msg");
                            // getString throws if "data" is absent, so initResult is skipped even
                            // though PF is OK.
                            String data = jo.getString("data");
                            initResult(msg, data);
                        } else {
                            PF = Fail;
                            String message = jo.optString("msg");
                            initResult(message, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closes the progress dialog after every branch, including a caught JSONException.
            CommonUtils.exitProgressDialog(dialog);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
