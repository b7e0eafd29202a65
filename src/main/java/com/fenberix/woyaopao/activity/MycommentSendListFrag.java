/*
 * Lists comments fetched page by page for the logged-in user's id and opens the matching detail
 * screen on tap. Loading starts in setUserVisibleHint rather than onCreateView: the first time the
 * fragment is marked visible with an empty list, getData sends page CurrentPage through
 * GetCommentListRequest. Pull-to-refresh and load more reach getData after a 500 ms delay.
 * onPostExecute turns the reply into a PF code and calls initCResult, which rebuilds or extends
 * activeComments and decides whether another page of 10 may exist. Every finished request ends
 * with onLoad and closes the progress dialog.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.MyCommentListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发出的评论列表
 */
public class MycommentSendListFrag extends Fragment implements XListView.IXListViewListener{
    
	private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
    private View view;
    private SP sp;
    /**
     * Static, so shared by every instance of this class but separate from the counter in
     * MycommentReceiveListFrag. After a full page it already points at the next page to request.
     */
    private static int CurrentPage = 0;
    /**
     * The same list object is handed to the adapter in onCreateView, so changes made by
     * initCResult appear after notifyDataSetChanged.
     */
    private List<ActiveComment> activeComments;
    private XListView listview;
    private MyCommentListAdapter myCommentListAdapter;
    private Dialog dialog;
    private Handler mHandler;
    /**
     * Codes written to PF by onPostExecute and read by initCResult; PF starts at 1000, matching
     * none of them.
     */
    private static final int OK = 1001;
    private static final int FailServer = 1002;
    private static final int Fail = 1003;
    private int PF = 1000;
    
    public MycommentSendListFrag(){
        activeComments = new ArrayList<ActiveComment>();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the thread running onCreate, so the delayed getData calls from onRefresh and
        // onLoadMore run there too.
        mHandler = new Handler();
        dialog = new Dialog(getActivity(),R.style.MyDialog);
        sp = new SP(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mycommentsendlist, container, false);
        listview = (XListView) view.findViewById(R.id.listview);
        myCommentListAdapter = new MyCommentListAdapter(this.getActivity(), activeComments);
        listview.setAdapter(myCommentListAdapter);
        // Turned on only after a page of 10 arrives.
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position - 1 indexes activeComments; position 0 has no entry. Types 1 and 2 open
                // their screens with "modeid", type 3 with "newsinfoid", and other types do
                // nothing.
                if(position>0){
                	int type=activeComments.get(position-1).getType();
                	if(type==1){
                		Intent intent2 = new Intent(MycommentSendListFrag.this.getActivity(), TournamentInfoActivity.class);
                		intent2.putExtra("modeid", activeComments.get(position-1).getModeid());
                		startActivity(intent2);
                	}else if(type==2){
                		Intent intent3 = new Intent(MycommentSendListFrag.this.getActivity(), ActiveInfoActivity.class);
                		intent3.putExtra("modeid", activeComments.get(position-1).getModeid());
                		startActivity(intent3);
                	}else if(type==3){
                		Intent intent = new Intent(MycommentSendListFrag.this.getActivity(), NewsinfoActivity.class);
                		intent.putExtra("newsinfoid", activeComments.get(position-1).getModeid());
                		startActivity(intent);
                	}
                }
                  
            }
        });
        // No request is made here; the first load waits for setUserVisibleHint.
        return view;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	super.setUserVisibleHint(isVisibleToUser);
    	if(isVisibleToUser){//当前页面可见
    		// Loads only when the list is empty, so switching back to this page does not refetch
    		// rows already shown; pull to refresh reloads them.
    		if(activeComments.isEmpty()){
    			getData(WHAT_DID_REFRESH);
    		}
    	}
    }

    private void getData(int index){
    	// Neither failure branch calls onLoad, so a pull indicator is stopped only in
    	// onPostExecute.
    	if(!HttpManager.isNetworkAvailable(this.getActivity())){
    		CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
    	}else{
    		switch (index) {
			case WHAT_DID_REFRESH:
				// Page 0 also tells initCResult to clear the list and tells onPreExecute to show
				// the progress dialog.
				CurrentPage=0;
				break;

			case WHAT_DID_MORE:
				break;
			}
    		// An isLogin of 0 means logged out and opens the login dialog instead of sending a
    		// request.
    		if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0){      //判断是否登录
    			CommonUtils.showLoginDialog(getActivity());
    		}else{
                   String uid=sp.getLoginMessage().get("id").toString();
                   String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
                   GetCommentListRequest commentListRequest = new GetCommentListRequest();
                   // Requests 10 rows per page; initCResult compares the reply length against the
                   // same 10.
                   String url=HttpManager.urlcommentByUid(uid,CurrentPage,10,oxhidetkn);
                   commentListRequest.execute(url);
                   System.out.println(url);
    		}
    	}
    }
    
    //返回数据解析
  	 private void initCResult(String returnMessage,String returnData) {
  		    // Parsing happens only for OK; the other two codes just toast a fixed timeout message
  		    // or the server's msg.
  		    if (PF == FailServer) {
   	        	CommonUtils.ShowToast(getActivity(),"服务器响应超时!");
   	        } else if (PF == Fail) {
   	        	CommonUtils.ShowToast(getActivity(),returnMessage);
   	        } else if (PF == OK) {
   	        	try {
   	        		JSONObject jsonObject=new JSONObject(returnData);
   	        		String commslist=jsonObject.optString("commslist");
   	        		// commslist is an array; each element pairs a "comms" object of comment fields
   	        		// with an "info" array describing the commented item.
   	        		JSONArray jsonArray=new JSONArray(commslist);
   	        		if(CurrentPage==0){
   	        			activeComments.clear();
   	        		}
   	        		for(int i=0;i<jsonArray.length();i++){
   	        			JSONObject jsonObject2 = jsonArray.optJSONObject(i);
   	        			String comms = jsonObject2.optString("comms");
   	        			String info = jsonObject2.optString("info");
   	        			// Both parts are read as text and parsed again, so an embedded object or a
   	        			// JSON-encoded string both work.
   	        			JSONObject jsonObject3= new JSONObject(comms);
   	        			JSONArray jsonArray2=new JSONArray(info);
   	        			// optJSONObject(0) gives null for an empty info array or a non-object
   	        			// first element, which picks the placeholder branch.
   	        			JSONObject jsonObject4 = jsonArray2.optJSONObject(0);
   	   	        		ActiveComment activeComment=new ActiveComment();
   	   	        		activeComment.setAppraisecontent(jsonObject3.optString("appraisecontent"));
   	   	        		activeComment.setAppraiserrname(jsonObject3.optString("appraiserrname"));
   	   	        		activeComment.setAppraisetime(jsonObject3.optString("appraisetime"));
   	                    activeComment.setCommentinfoid(jsonObject3.optString("commentinfoid"));
   	                    activeComment.setUserheadurl(jsonObject3.optString("userheadurl"));
   	                    activeComment.setUserid(jsonObject3.optString("userid"));
   	                    activeComment.setType(jsonObject3.optInt("type"));
   	                    activeComment.setModeid(jsonObject3.optString("modeid"));
   	                    if(jsonObject4!=null){
   	                    activeComment.setComment_fm(jsonObject4.optString("file_path"));
   	                    // The title source depends on type: 1 reads matchname, 2 reads
   	                    // activitytitle, anything else reads newstitle.
   	                    if(activeComment.getType()==1){
                            activeComment.setTitle(jsonObject4.optString("matchname"));
                        }else if(activeComment.getType()==2){
                            activeComment.setTitle(jsonObject4.optString("activitytitle"));
                        }else{
                            activeComment.setTitle(jsonObject4.optString("newstitle"));
                        }
   	                    }else{
   	                    // Empty cover path and a placeholder title when the item details are
   	                    // absent.
   	                    activeComment.setComment_fm("");
   	                    activeComment.setTitle("未知");
   	                    }
   	                    activeComments.add(activeComment);
   	        		}
   	            // Example: with CurrentPage 2, a reply of 10 rows enables load more and moves
   	            // CurrentPage to 3; a reply of 7 rows is appended, disables load more and leaves
   	            // CurrentPage at 2.
   	            if(jsonArray.length()<10){
   	            	listview.setPullLoadEnable(false);
   	            }else{
   	            	listview.setPullLoadEnable(true);
   	            	CurrentPage++;
   	            }
   	            onLoad();
   	         myCommentListAdapter.notifyDataSetChanged();
   			} catch (JSONException e) {
   				// Rows added before the failing entry remain, and this call skips
   				// notifyDataSetChanged.
   				e.printStackTrace();
   			}
   	        }
		}

	@Override
	public void onRefresh() {
		// The request is sent 500 ms after the gesture, on mHandler's thread, starting again from
		// page 0.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Keeps CurrentPage, so it fetches the page after the last full one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			getData(WHAT_DID_MORE);
			}
		}, 500);
	}

	/**
	 * Stops both the refresh and load-more indicators and sets the header time label.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	
	//获取评论列表
	   private class GetCommentListRequest extends AsyncTask<Object, Void, String> {
	       /**
	        * Stored from the parameter; nothing else in this class reads it.
	        */
	       private String url;
	       @Override
	       protected void onPreExecute() {
	           // Only first-page loads show the blocking dialog.
	           if(CurrentPage==0){
	           	CommonUtils.showProgressDialog(dialog);
	           }
	           super.onPreExecute();
	       }

	       @Override
	       protected String doInBackground(Object... params) {
	           url = (String) params[0];
	           // Runs on a worker thread and sends no body; null and "ERROR" replies are mapped to
	           // FailServer in onPostExecute.
	           return HttpManager.doPost(url, null);
	       }

	       /** 返回 POST 回来的数据 */
	       @Override
	       protected void onPostExecute(String result) {
	           if (result == null) {
	               PF = FailServer;
	               initCResult("", "");
	           } else {
	               if (result.toString().trim().equals("ERROR")) {
	                   PF = FailServer;
	                   initCResult("", "");
	               } else {
	                   JSONObject jo = null;
	                   try {
	                       jo = new JSONObject(result);
	                       String status = jo.optString("status");
	                       int errorCode=jo.optInt("errorcode");
	                       // A reply with errorcode 1 skips status and initCResult, leaving PF and
	                       // the list as they were. Its error text either matches
	                       // HttpManager.err_Login, which opens the login-timeout dialog, or is
	                       // toasted.
	                       if(errorCode==1){
	                           String error = jo.optString("error");
	                           if(HttpManager.err_Login.equals(error)){
	                           	CommonUtils.showLoginTimeOutDialog(getActivity());
	                           }else{
	                           	CommonUtils.ShowToast(getActivity(), error);
	                           }
	                       }else{
	                           if(status.equals("1")){//数据获取成功
	                               PF = OK;
	                               String msg = jo.optString("msg");
	                               // Throws if data is absent; the catch then shows the
	                               // parse-error toast.
	                               String data = jo.getString("data");
	                               initCResult(msg, data);
	                           }else{//数据获取失败
	                               PF = Fail;
	                               String message = jo.optString("msg");
	                               initCResult(message,"");
	                           }
	                       }
	                     
	                   } catch (JSONException e) {
	                       CommonUtils.ShowToast(getActivity(), "解析错误");
	                       e.printStackTrace();
	                   }
	               }
	           }
	           // Reached on every path, so indicators stop and the dialog closes even after a
	           // parse error.
	           onLoad();
	           CommonUtils.exitProgressDialog(dialog);
	           super.onPostExecute(result);
	       }

	       @Override
	       protected void onCancelled() {
	           super.onCancelled();
	       }
	   }

}
