/*
 * Shows the basic details of an activity that arrives as the serialized "active" fragment
 * argument, and sends a follow request for it when the follow icon is tapped. onCreateView copies
 * dates, address, headcount and follow state from the Active object into the views. A tap runs
 * getmyfollow, which checks the network and the login data in SP and then starts FollowRequest,
 * which posts the URL off the main thread. onPostExecute sorts the reply into a code stored in the
 * shared PF field, and initResult reads PF to either show a toast or update the Active object and
 * the follow icon and label.
 */
package com.fenberix.woyaopao.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveBasicFrag extends Fragment{
    private View view;
    private TextView active_timetv,active_addrtv,signup_timetv,active_num,guanzhutv,active_remark;
    private ImageView guanzhu;
    private SP sp;
    /**
     * Result codes that FollowRequest.onPostExecute writes into PF just before calling initResult,
     * which branches on them.
     */
    private static final int OK=1001;
    private static final int FailServer = 1002;
    private static final int Fail = 1003;
    /**
     * PF starts at 1000, which matches none of the three codes, so initResult has no effect until
     * a reply has set it.
     */
    private int PF = 1000;
    private Active active;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SP is created here, before onCreateView runs or the follow icon can be tapped, because
        // getmyfollow reads the login data from it.
        sp=new SP(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_activebasic, container, false);
        
        Bundle bundle=getArguments();
        // A fresh Active is the fallback when the fragment has no arguments, so the getters below
        // still have an object to read.
        active=new Active();
        if(bundle!=null){
            active=(Active) bundle.getSerializable("active");
        }
        active_timetv=(TextView) view.findViewById(R.id.active_timetv);
        active_addrtv=(TextView) view.findViewById(R.id.active_addrtv);
        signup_timetv=(TextView) view.findViewById(R.id.signup_timetv);
        active_num=(TextView) view.findViewById(R.id.active_num);
        guanzhu=(ImageView) view.findViewById(R.id.guanzhu);
        guanzhutv=(TextView) view.findViewById(R.id.guanzhutv);
        active_remark=(TextView) view.findViewById(R.id.active_remark);
        String startdate="";
        // Keeps only the text before the first space of the start value; a value without a space
        // leaves startdate empty.
        if(!Util.isEmpty(active.getActivitystartdate())&&active.getActivitystartdate().contains(" ")){
            startdate=active.getActivitystartdate().split(" ")[0];
        }
        String enddate="";
        if(!Util.isEmpty(active.getActivityenddate())&&active.getActivityenddate().contains(" ")){
            enddate=active.getActivityenddate().split(" ")[0];
        }
        // The range is shown only when both dates were found; otherwise the view keeps its layout
        // text.
        if(!Util.isEmpty(startdate)&&!Util.isEmpty(enddate)){
            active_timetv.setText(new StringBuilder().append(startdate).append("至").append(enddate).toString());
        }
        String remark=active.getRemark();
        if(!Util.isEmpty(remark)){
            active_remark.setText(remark);
        }
        // An isonline value of 1 shows the fixed online label; any other value builds the address.
        if(active.getIsonline()==1){
            active_addrtv.setText("线上");
        }else{
            String toprovince="";
            String tocity="";
            String toarea="";
            String toplace="";
            if(!Util.isEmpty(active.getToprovince())){
                toprovince=active.getToprovince();
            }
            if(!Util.isEmpty(active.getTocity())){
                tocity=active.getTocity();
            }
            if(!Util.isEmpty(active.getToarea())){
                toarea=active.getToarea();
            }
            if(!Util.isEmpty(active.getToplace())){
                toplace=active.getToplace();
            }
            // Province, city, area and place are joined with no separator, and any missing part
            // adds nothing.
            active_addrtv.setText(new StringBuilder().append(toprovince).append(tocity).append(toarea).append(toplace).toString());
        }
        // Only the apply start date is checked; the apply end date is appended as it is.
        if(!Util.isEmpty(active.getActivityapplystartdate())){
            signup_timetv.setText(new StringBuilder().append(active.getActivityapplystartdate()).append("至").append(active.getActivityapplyenddate()).toString());
        }
        // A people number of -1 stands for no limit, so 12 enlisted gives "12人/不限", while a limit
        // of 30 gives "12人/30人".
        if(active.getActivitypeoplenumber()==-1){
            active_num.setText(new StringBuilder().append(active.getEnlistnum()).append("人/").append("不限").toString());
        }else{
            active_num.setText(new StringBuilder().append(active.getEnlistnum()).append("人/").append(active.getActivitypeoplenumber()).append("人").toString());
        }
        // A followstatus of 1 shows the selected icon and guanzhu2 text; any other value shows the
        // normal pair.
        if(active.getFollowstatus()==1){
            guanzhu.setImageResource(R.drawable.guanzhu_selected);
            guanzhutv.setText(getString(R.string.guanzhu2));
        }else{
            guanzhu.setImageResource(R.drawable.guanzhu_normal);
            guanzhutv.setText(getString(R.string.guanzhu1));
        }
        guanzhu.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                getmyfollow();
            }});
        return view;
    }
    
    /**
     * Stops with a toast when offline, and shows the login dialog when the stored isLogin value
     * parses to 0. Otherwise it builds the follow URL from the activity id, user id and token, and
     * hands it to FollowRequest, whose reply is handled later in onPostExecute.
     */
    private void getmyfollow() {
            if (HttpManager.isNetworkAvailable(getActivity())) {
                // Integer.parseInt throws NumberFormatException if the stored isLogin value is not
                // a number.
                int islogin = Integer.parseInt(sp.getLoginMessage().get("isLogin").toString());
                if (islogin == 0) {
                    CommonUtils.showLoginDialog(getActivity());
                    return;
                }
                String modeid = active.getActivityinfoid();
                String uid=sp.getLoginMessage().get("id").toString();
                String oxhidetkn=sp.getLoginMessage().get("oxhidetkn").toString();
                FollowRequest followRequest =new FollowRequest();
                String url=HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn, 2);
                followRequest.execute(url);
                System.out.println(url);
            } else {
                CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
            }
        }

        /**
         * An inner, non-static class, so it can set PF and reach active and the views of the
         * enclosing fragment.
         */
        private class FollowRequest extends AsyncTask<Object, Void, String> {
            private String url;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
            @Override
            protected String doInBackground(Object... params) {
                url = (String) params[0];
                // All parameters travel in the URL; the post body is null.
                String result=HttpManager.doPost(url, null);
                return result;
            }
            @Override
            protected void onPostExecute(String result) {
                if(getActivity()==null){// 应答之前已离开本页
                    return;
                }
                // A null reply and a reply whose trimmed text is "ERROR" are both treated as a
                // server failure, which shows the timeout toast.
                if(result==null){
                    PF = FailServer;
                    initResult("", "");
                }else if(result.toString().trim().equals("ERROR")){
                    PF = FailServer;
                    initResult("", "");
                }else{
                    try{
                    JSONObject jo = new JSONObject(result);
                    int status=jo.optInt("status");
                    int errorcode=jo.optInt("errorcode");
                    // An errorcode of 1 wins over status. A login error opens the login-timeout
                    // dialog, while any other error text is shown as a toast, and PF is left as it
                    // was.
                    if(errorcode==1){
                        String error = jo.optString("error");
                        if(HttpManager.err_Login.equals(error)){
                            CommonUtils.showLoginTimeOutDialog(getActivity());
                        }else{
                            CommonUtils.ShowToast(getActivity(), error);
                        }
                    }else{
                        if(status==1){
                            PF = OK;
                            String msg=jo.optString("msg");
                            // getString throws when "data" is missing; the catch below only logs
                            // it, so the follow icon is not updated.
                            String data=jo.getString("data");
                            initResult(msg,data);
                        }else{
                            PF = Fail;
                            String message=jo.optString("msg");
                            initResult(message,"");
                        }
                    }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
                super.onPostExecute(result);
            }
            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        }

    /**
     * The arguments matter only for some codes: returnMessage is used only for Fail, and
     * returnData only for OK.
     */
    private void initResult(String returnMessage,String returnData) {
        if (PF == FailServer) {
            CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
        } else if (PF == Fail) {
            CommonUtils.ShowToast(getActivity(), returnMessage);
        } else if (PF == OK) {
            try {
                // "flag" is read as a string and then parsed as JSON a second time, so it holds a
                // nested object with followstatus and total.
                JSONObject jo = new JSONObject(returnData);
                String flag=jo.optString("flag");
                String modeid=jo.optString("modeid");
                JSONObject flagjo=new JSONObject(flag);
                int followstatus=flagjo.optInt("followstatus");
                int total=flagjo.optInt("total");
                // Keeps the shared Active object in step with the server, so the follow state and
                // count match the icon shown.
                active.setFollowstatus(followstatus);
                active.setFollownum(total);
                if(followstatus==1){
                    guanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_selected));
                    guanzhutv.setText(getString(R.string.guanzhu2));
                }else{
                    guanzhu.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_normal));
                    guanzhutv.setText(getString(R.string.guanzhu1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
