/*
 * Loads a province, city and county hierarchy from a bundled JSON asset into jagged arrays and
 * shows three drop-down buttons for picking one name at each level. The index fields code and
 * ccode tie the levels together: picking a province resets city and county to that province's
 * first entries, and picking a city resets the county. On confirm, intent extra "type" 0 posts the
 * URL-encoded names through an AsyncTask and, when the server reports success, stores them through
 * SP and closes, while type 1 hands the names back with setResult. readLocalJson must run before
 * initView, because each button takes its first label from index 0 of the arrays.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.AbstractSpinerAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.MyPopUpWindow;
import com.fenberix.woyaopao.view.PullDowmButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择
 */
public class ModifyChooseLocationActivity extends BaseActivity implements OnClickListener {
    /**
     * Result codes that onPostExecute writes into PF before calling initResult, which branches on
     * them.
     */
    private static final int OK = 1001;//成功
    private static final int Fail = 1003;//失败
    private static final int FailServer = 1002;//服务器无响应 等

    /**
     * Set in onCreate and used as the Context for SP, the dialog, toasts and popups.
     */
    public static ModifyChooseLocationActivity activityInstance = null;
    private RelativeLayout titlebar_btn_back = null;
    private RelativeLayout titlebar_btn_right = null;
    private TextView titlebar_title = null;
    private TextView titlebar_text = null;
    private SP sp = null;
    private Dialog dialog = null;

    private MyPopUpWindow mypw = null;
    private PullDowmButton adress_province = null;
    private PullDowmButton adress_city = null;
    private PullDowmButton adress_country = null;
    /**
     * provinces[i] is the name of province i; citys[i][j] is city j of province i;
     * countrys[i][j][k] is county k of that city; all are filled by readLocalJson.
     */
    private String provinces[];
    private String citys[][];
    private String countrys[][][];

    private LinearLayout provincell = null;
    private LinearLayout cityll = null;
    private LinearLayout countryll = null;

    /**
     * code is the chosen province index and ccode the chosen city index inside it; both start at 0
     * to match the initial button labels.
     */
    private int code = 0;
    private int ccode = 0;
    /**
     * Plain names of the current selection; they are URL-encoded only when sent to the server.
     */
    private String province;
    private String city;
    private String county;
    /**
     * Starts at 1000, which matches none of OK, Fail or FailServer, so initResult does nothing
     * until a response sets it.
     */
    private int PF = 1000;//请求结果状态：OK、Fail、FailServer

    /**
     * Read from the launching intent: 0 saves to the server, 1 returns the selection to the
     * caller, and any other value makes confirm do nothing.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_modifylocation);
        activityInstance = ModifyChooseLocationActivity.this;
        sp = new SP(activityInstance);

        type = getIntent().getIntExtra("type", 0);
        dialog = new Dialog(activityInstance, R.style.MyDialog);
        // If the asset cannot be read or parsed, the arrays stay null or partly filled, and the
        // index-0 lookups below and in initView depend on them.
        readLocalJson(this, "region.js");
        // Catches an empty region list or unbuilt arrays, which would leave the three names null.
        try {
            province = provinces[0];
            city = citys[0][0];
            county = countrys[0][0][0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    private void initView() {
        this.titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        this.titlebar_title.setText("所在地编辑");
        this.titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
        this.titlebar_btn_back.setOnClickListener(this);
        this.titlebar_btn_back.setVisibility(View.VISIBLE);
        this.titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
        this.titlebar_btn_right.setOnClickListener(this);
        this.titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        this.titlebar_text.setText("确定");
        this.titlebar_text.setTextColor(getResources().getColor(R.color.orange));

        provincell = (LinearLayout) findViewById(R.id.adress_province_ll);
        cityll = (LinearLayout) findViewById(R.id.adress_city_ll);
        countryll = (LinearLayout) findViewById(R.id.adress_country_ll);

        // The province list always offers every province; selector type 1 resets the lower levels.
        adress_province = new PullDowmButton(activityInstance, provinces[0], R.drawable.sanjiaogray, new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < provinces.length; i++) {
                    String name = provinces[i];
                    list.add(name);
                }
                showSpinWindow(list, R.id.adress_province_ll, adress_province, 1);
            }
        });
        provincell.addView(adress_province);

        // Lists the cities of the province at index code, so it follows the latest province pick.
        adress_city = new PullDowmButton(activityInstance, citys[0][0], R.drawable.delete, new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> list2 = new ArrayList<String>();
                for (int i = 0; i < citys[code].length; i++) {
                    String name = citys[code][i];
                    list2.add(name);
                }
                showSpinWindow(list2, R.id.adress_city_ll, adress_city, 2);
            }
        });
        cityll.addView(adress_city);

        // Uses both code and ccode, so the list reflects the last province and city choices.
        adress_country = new PullDowmButton(activityInstance, countrys[0][0][0], R.drawable.delete, new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> list3 = new ArrayList<String>();
                for (int i = 0; i < countrys[code][ccode].length; i++) {
                    String name = countrys[code][ccode][i];
                    list3.add(name);
                }
                showSpinWindow(list3, R.id.adress_country_ll, adress_country, 3);

            }
        });
        countryll.addView(adress_country);
    }

    @Override
    public void onClick(View v) {
        // Back closes without saving or returning any selection.
        if (v.getId() == R.id.titlebar_btn_back) {
            finish();
        } else if (v.getId() == R.id.titlebar_btn_right) {
            if (type == 0) {
                ModifyLocationCard();
            } else if (type == 1) {
                Intent intent = new Intent();
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("county", county);

                // -1 is the value of Activity.RESULT_OK, so the caller sees a successful result
                // holding the three names.
                setResult(-1, intent);
                finish();
            }
        }
    }

    /**
     * Builds a new popup on every call; the type parameter shadows the field and chooses which
     * level a pick updates. Example: choosing position 2 in the province list sets code to 2 and
     * ccode to 0, then shows and selects citys[2][0] and countrys[2][0][0].
     */
    private void showSpinWindow(final List<String> namelist, int llid, final PullDowmButton btn, final int type) {
        this.mypw = new MyPopUpWindow(this.activityInstance, namelist);
        this.mypw.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
            public void onItemClick(int pos) {
                btn.setText(namelist.get(pos));
                switch (type) {
                    case 1:
                        code = pos;
                        ccode = 0;
                        adress_city.setText(citys[code][0]);
                        adress_country.setText(countrys[code][0][0]);
                        province = namelist.get(pos);
                        city = citys[code][0];
                        county = countrys[code][0][0];
                        break;
                    case 2:
                        ccode = pos;
                        city = namelist.get(pos);
                        county = countrys[code][ccode][0];
                        adress_country.setText(county);
                        break;
                    case 3:
                        county = namelist.get(pos);
                        break;
                }
            }
        });
        LinearLayout layout = ((LinearLayout) findViewById(llid));
        // Matches the popup width to the button so the list lines up directly under it.
        this.mypw.setWidth(btn.getWidth());
        this.mypw.showAsDropDown(btn);
    }

    // 修改所在地信息
    private void ModifyLocationCard() {
        // Without a network, only a toast appears and no request is sent.
        if (HttpManager.isNetworkAvailable(activityInstance) == false) {
            CommonUtils.ShowToast(this.activityInstance, getString(R.string.net_error));
        } else {
            // The login fields stored by SP are passed into the request URL along with the names.
            String uid = sp.getLoginMessage().get("id").toString();
            String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
            String accesstoken = sp.getLoginMessage().get("accesstoken").toString();
            String provincecode = "";
            String citycode = "";
            String countycode = "";
            // Each name is encoded on its own; UTF-8 is a charset every Java platform must
            // support, so these catch blocks are not expected to run.
            try {
                provincecode = URLEncoder.encode(province, "UTF-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            try {
                citycode = URLEncoder.encode(city, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {
                countycode = URLEncoder.encode(county, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ModifyAddrInfoRequest addrInfoRequest = new ModifyAddrInfoRequest();
            // All parameters travel in the URL, so the POST below sends no body.
            String url = HttpManager.urleditLocation(uid, oxhidetkn, accesstoken, provincecode, citycode, countycode);
            addrInfoRequest.execute(url);
        }
    }

    // 处理请求结果
    private void initResult(String returnMessage, String returnData) {
        // FailServer covers both a null response and the literal text ERROR.
        if (this.PF == FailServer) {
            CommonUtils.ShowToast(this.activityInstance, "服务器响应超时!");
        } else if (this.PF == Fail) {
            CommonUtils.ShowToast(this.activityInstance, returnMessage);
        } else if (this.PF == OK) {
            // Local storage is updated only after the server confirms, using the unencoded names.
            sp.updateInfoMessage("province", province);
            sp.updateInfoMessage("city", city);
            sp.updateInfoMessage("county", county);
            finish();
        }
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground performs the blocking POST off the UI
     * thread, and onPostExecute parses the reply back on the UI thread.
     */
    private class ModifyAddrInfoRequest extends AsyncTask<Object, Void, String> {

        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonUtils.showProgressDialog(dialog);
        }

        @Override
        protected String doInBackground(Object... params) {
            url = (String) params[0];
            return HttpManager.doPost(url, null);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result and a trimmed ERROR body are both treated as no server response.
            if (result == null) {
                PF = FailServer;
                initResult("", "");
            } else if (result.toString().trim().equals("ERROR")) {
                PF = FailServer;
                initResult("", "");
            } else {
                try {
                    // 获取json串
                    JSONObject jo = new JSONObject(result);
                    // errorcode 1 is handled apart from the PF flow: an expired login opens the
                    // login dialog, and any other error is shown as a toast, without calling
                    // initResult. A missing errorcode reads as 0.
                    int errorcode = jo.optInt("errorcode");
                    if (errorcode == 1) {
                        String error = jo.optString("error");
                        if (HttpManager.err_Login.equals(error)) {
                            CommonUtils.showLoginTimeOutDialog(activityInstance);
                        } else {
                            CommonUtils.ShowToast(activityInstance, error);
                        }
                    } else {
                        // 状态
                        int status = jo.optInt("status");
                        // optInt yields 0 when status is absent, so a reply without it is treated
                        // as Fail.
                        if (status == 1) {
                            PF = OK;
                            // 提示信息
                            String msg = jo.optString("msg");
                            // getString throws if "data" is missing, which skips initResult even
                            // though PF is already OK; the catch only logs it.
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
            // Runs after every branch above, including a caught JSONException, so the progress
            // dialog closes.
            CommonUtils.exitProgressDialog(dialog);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Joins the asset's lines into one string without newlines, then expects an object whose
     * "citylist" array holds entries with "p" (province name) and "c" (cities), each city with "n"
     * (name) and "a" (counties), and each county with "s" (name). If the read fails, readstr stays
     * empty, parsing throws, and the arrays stay null.
     */
    private void readLocalJson(Context context, String fileName) {
        BufferedReader bfReader;
        String readstr = "";
        try {
            bfReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)));
            String line;
            while ((line = bfReader.readLine()) != null) {
                readstr += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject jo = new JSONObject(readstr);
            String citylist = jo.optString("citylist");
            // optString returns the array's JSON text, which is parsed again here; the same
            // pattern repeats for the "c" and "a" lists.
            JSONArray jacitylist = new JSONArray(citylist);
            provinces = new String[jacitylist.length()];
            citys = new String[jacitylist.length()][];
            countrys = new String[jacitylist.length()][][];
            for (int i = 0; i < jacitylist.length(); i++) {
                JSONObject jocitylist = jacitylist.optJSONObject(i);
                String province = jocitylist.optString("p");
                provinces[i] = province;

                String citystrja = jocitylist.optString("c");
                JSONArray jacitys = new JSONArray(citystrja);
                citys[i] = new String[jacitys.length()];
                // The county level is sized per city, so each province and city can hold a
                // different number of entries.
                countrys[i] = new String[jacitys.length()][];
                for (int j = 0; j < jacitys.length(); j++) {
                    JSONObject jocitys = jacitys.optJSONObject(j);
                    String city = jocitys.optString("n");
                    citys[i][j] = city;

                    String countrysstr = jocitys.optString("a");
                    JSONArray jacountrys = new JSONArray(countrysstr);
                    countrys[i][j] = new String[jacountrys.length()];
                    for (int k = 0; k < jacountrys.length(); k++) {
                        JSONObject jocountrys = jacountrys.optJSONObject(k);
                        String country = jocountrys.optString("s");
                        countrys[i][j][k] = country;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
