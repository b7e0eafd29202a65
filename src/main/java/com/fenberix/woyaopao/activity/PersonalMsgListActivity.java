/*
 * Pages the user's messages from the server into an XListView with pull-to-refresh and load-more.
 * getData checks the network and login state, builds the list URL for CurrentPage with a page size
 * of 10, and runs GetlistRequest. Its onPostExecute sets PF from the response and calls
 * initResult, which parses the entries into messages, advances CurrentPage when a full page
 * arrived, and notifies the adapter. Tapping an item shows its title in a dialog and sends a read
 * report whose response is discarded. PF and CurrentPage are the state shared between request and
 * parsing, and both are only touched on the main thread.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.PersonalMsgListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Message;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 ：个人消息列表
 **/
public class PersonalMsgListActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    /**
     * Static reference to the latest instance, used as the Context for dialogs, toasts and
     * requests.
     */
    public static PersonalMsgListActivity activityInstance = null;
    private SP sp;
    private XListView listview;
    private RelativeLayout titlebar_btn_back;
    private TextView titlebar_title;
    private Dialog dialog;
    private Handler mHandler;
    private static final int OK = 1001;
    private static final int FailServer = 1002;
    private static final int Fail = 1003;
    /**
     * Result flag for the last list request. onPostExecute sets it to OK, FailServer or Fail right
     * before initResult reads it. Its starting value of 1000 matches none of those three.
     */
    private int PF = 1000;
    /**
     * Backing list shared with the adapter. It is changed in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private List<Message> messages = new ArrayList<Message>();
    private PersonalMsgListAdapter personalMsgListAdapter;
    /**
     * Static, so all instances share the page index and it survives leaving the screen. A refresh
     * resets it to 0 before requesting.
     */
    private static int CurrentPage = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalmsglist);
        activityInstance = this;
        mHandler = new Handler();
        dialog = new Dialog(activityInstance, R.style.MyDialog);
        sp = new SP(activityInstance);
        initView();
    }

    private void initView() {
        listview = (XListView) findViewById(R.id.listview);
        titlebar_btn_back = (RelativeLayout) this.findViewById(R.id.titlebar_btn_back);
        titlebar_btn_back.setOnClickListener(this);
        titlebar_btn_back.setVisibility(View.VISIBLE);
        titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
        titlebar_title.setText("消息");
        personalMsgListAdapter = new PersonalMsgListAdapter(activityInstance, messages);
        listview.setAdapter(personalMsgListAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position > 0) {
                    showMsgDialog(messages.get(position - 1).getTitle());
                }
            }

        });
        listview.setXListViewListener(this);
        // Load-more stays off until initResult receives a full page of 10.
        listview.setPullLoadEnable(false);
        // The first load takes the refresh path, so CurrentPage is reset and the progress dialog
        // is shown.
        getData(WHAT_DID_REFRESH);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_btn_back) {
            finish();
        }
    }

    private void getData(int what) {
        // With no network only a toast is shown, no request is made, and CurrentPage is left as it
        // was.
        if (!HttpManager.isNetworkAvailable(activityInstance)) {
            CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
        } else {
            String urlhide, uid;
            if (what == WHAT_DID_REFRESH) {
                CurrentPage = 0;
            }
            // isLogin is stored as text. A value of 0 means logged out and brings up the login
            // dialog instead of a request.
            if (Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0) {
                CommonUtils.showLoginDialog(activityInstance);
            } else {
                urlhide = sp.getLoginMessage().get("oxhidetkn").toString();
                uid = sp.getLoginMessage().get("id").toString();
                sp.getLoginMessage().get("accesstoken").toString();
                GetlistRequest getlistRequest = new GetlistRequest();
                // Page index and page size 10 go into the URL. For example, the first load-more
                // after a full page 0 asks for page 1.
                String url = HttpManager.urlmessageListM(CurrentPage, 10, uid, urlhide);
                getlistRequest.execute(url);
            }
        }

    }

    private void initResult(String returnMessage, String returnData) {
        // Both failure kinds only stop the list indicators and show a toast, leaving messages
        // unchanged.
        if (PF == FailServer) {
            onLoad();
            CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
        } else if (PF == Fail) {
            onLoad();
            CommonUtils.ShowToast(activityInstance, returnMessage);
        } else if (PF == OK) {
            try {
                // Page 0 means this response replaces the list; later pages are appended to it.
                if (CurrentPage == 0) {
                    messages.clear();
                }
                if (!Util.isEmpty(returnData)) {
                    // data holds a messagelist array. Each entry has msglist, a JSON object given
                    // as text and parsed a second time, and info, an array whose first element
                    // supplies the linked item's title and file path.
                    String list = new JSONObject(returnData).optString("messagelist");
                    JSONArray ja = new JSONArray(list);
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jolist = ja.optJSONObject(i);
                        Message message = new Message();
                        String msglist = jolist.optString("msglist");
                        String info = jolist.optString("info");
                        JSONObject jomsg = new JSONObject(msglist);
                        JSONArray jainfo = new JSONArray(info);
                        message.setContext(jomsg.optString("context"));
                        message.setMessageinfoid(jomsg.optString("messageinfoid"));
                        message.setModeid(jomsg.optString("modeid"));
                        message.setModetype(jomsg.optInt("modetype"));
                        message.setTitle(jomsg.optString("title"));
                        // An empty info array leaves modetitle and file_path unset on the message.
                        if (jainfo.length() < 1) {
                        } else {
                            JSONObject joinfo = jainfo.optJSONObject(0);
                            // modetype selects the title field: 1 reads matchname, 2 reads
                            // activitytitle, and any other value reads newstitle.
                            if (jomsg.optInt("modetype") == 1) {
                                message.setModetitle(joinfo.optString("matchname"));
                            } else if (jomsg.optInt("modetype") == 2) {
                                message.setModetitle(joinfo.optString("activitytitle"));
                            } else {
                                message.setModetitle(joinfo.optString("newstitle"));
                            }
                            message.setFile_path(joinfo.optString("file_path"));
                        }
                        message.setSendtime(jomsg.optString("sendtime"));
                        message.setUserheadurl(jomsg.optString("userheadurl"));
                        messages.add(message);
                    }

                    // Example: page 0 returns 10 entries, so load-more is enabled and CurrentPage
                    // becomes 1. Page 1 then returns 4, so load-more is disabled and CurrentPage
                    // stays at 1.
                    if (ja.length() < 10) {
                        listview.setPullLoadEnable(false);
                    } else {
                        listview.setPullLoadEnable(true);
                        ++CurrentPage;
                    }
                }
                // Also runs when data is empty, so the indicators stop and the adapter redraws a
                // list that may just have been cleared.
                onLoad();
                personalMsgListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                CommonUtils.ShowToast(activityInstance, "解析错误");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Both pull actions wait 500 ms on mHandler before requesting.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(WHAT_DID_REFRESH);
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData(WHAT_DID_MORE);
            }
        }, 500);
    }

    /**
     * Called after each handled response to end both the refresh and load-more animations and to
     * set the refresh time label.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime("刚刚");
    }

    private class GetlistRequest extends AsyncTask<Object, Void, String> {
        private String url;

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only for the first page; later pages load without it.
            if (CurrentPage == 0) {
                CommonUtils.showProgressDialog(dialog);
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            this.url = (String) params[0];
            // Blocking POST with no body on the AsyncTask worker thread. A null result is handled
            // as a server failure in onPostExecute.
            String result = HttpManager.doPost(this.url, null);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                PF = FailServer;
                initResult("", "");
            } else {
                try {
                    JSONObject jo = new JSONObject(result);
                    int status = jo.optInt("status");
                    int errorcode = jo.optInt("errorcode");
                    // errorcode 1 takes priority over status. The error text either matches
                    // HttpManager.err_Login and opens the login-timeout dialog, or is shown as a
                    // toast. Neither PF nor the list changes on this path.
                    if (errorcode == 1) {
                        String error = jo.optString("error");
                        if (HttpManager.err_Login.equals(error)) {
                            CommonUtils.showLoginTimeOutDialog(activityInstance);
                        } else {
                            CommonUtils.ShowToast(activityInstance, error);
                        }
                    } else {
                        if (status == 1) {
                            PF = OK;
                            String msg = jo.optString("msg");
                            // Unlike optString, getString throws when data is missing, and that
                            // lands in the parse-error toast below.
                            String data = jo.getString("data");
                            initResult(msg, data);
                        } else {
                            PF = Fail;
                            String msg = jo.optString("msg");
                            initResult(msg, "");
                        }
                    }
                } catch (JSONException e) {
                    CommonUtils.ShowToast(activityInstance, "解析错误");
                    e.printStackTrace();
                }
            }
            // Dismissed on every outcome, including later pages where the dialog was never shown.
            CommonUtils.exitProgressDialog(dialog);
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void showMsgDialog(String s) {
        // The dialog shows the message title. Outside taps do not close it, but the back key and
        // the close icon do.
        final Dialog alertDialog = new Dialog(activityInstance, R.style.MyDialog);
        View view = View.inflate(activityInstance, R.layout.mydialog_msg_content, null);
        alertDialog.setContentView(view);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(s);
        // The read report is sent as soon as the dialog is built. Only the user id and token go
        // into its URL.
        mobileMsgRead();
        ImageView close_icon = (ImageView) view.findViewById(R.id.close_icon);
        close_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }
    
    /**
     * Skipped silently when there is no network, and mobileMsgReadRequest discards the response in
     * onPostExecute.
     */
    private void mobileMsgRead(){
        String urlhide, uid;
        if (HttpManager.isNetworkAvailable(activityInstance)) {
            uid = sp.getLoginMessage().get("id").toString();
            urlhide = sp.getLoginMessage().get("oxhidetkn").toString();
            sp.getLoginMessage().get("accesstoken").toString();
            mobileMsgReadRequest getPersonalnumRequest = new mobileMsgReadRequest();
            String url = HttpManager.urlmobileMsgRead(uid,urlhide);
            getPersonalnumRequest.execute(url);
        }
    }
    
    private class mobileMsgReadRequest extends AsyncTask<Object, Void, String> {
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            this.url = (String) params[0];
            String result = HttpManager.doPost(this.url, null);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
