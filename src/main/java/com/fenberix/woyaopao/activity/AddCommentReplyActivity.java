/*
 * Shows one comment with its paged list of replies and lets the signed-in user post a new reply to
 * it. getData builds a page URL from the stored login token and runs GetCommentInfoRequest, whose
 * result goes through initCResult to fill the header views and the reply list. addCommentReply
 * runs AddCommentReplyRequest, whose result goes through initResult to append the new reply. Both
 * paths share the PF status field, which each task sets just before calling its handler, and the
 * static CurrentPage counter, which picks the page requested and whether the list is cleared.
 */
package com.fenberix.woyaopao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.adapter.NewsInfoCommentReplyListAdapter;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.ActiveCommentReply;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;
import com.fenberix.woyaopao.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentReplyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Page index sent in the next list request; being static, its value is shared by every
	 * instance of this activity. It is reset to 0 on refresh and advanced only after a full page
	 * arrives.
	 */
	private static int CurrentPage = 0;
	/**
	 * Set in onCreate and used as the Context for the dialog, toasts, the adapter and SP.
	 */
	public static AddCommentReplyActivity activityInstance;
	private RelativeLayout titlebar_btn_back;
	private TextView comment_name,comment_date,commentcontent,comment_newstile;
	private CircularImage head;
	private TextView titlebar_title;
	private String content;
	private Dialog dialog;
	private SP sp;
	/**
	 * Result code read by initResult and initCResult; the starting value 1000 matches none of OK,
	 * FailServer or Fail, so a handler reached before any request sets it does nothing.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	private EditText reply_tv;
	private Button btn_send;
	private XListView listview;
	private List<ActiveCommentReply> activeCommentReplies = new ArrayList<ActiveCommentReply>();
	private NewsInfoCommentReplyListAdapter commentReplyListAdapter;
	private String commid,newstitle;
	private BitmapUtils bitmapUtils;	
    private Handler mHandler;
	/**
	 * Passed to getData: WHAT_DID_REFRESH restarts at page 0, while WHAT_DID_MORE keeps the
	 * current page.
	 */
	private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_MORE = 2;
	private ImageView reply_tishi;
	private String modeid;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_addcommenttour);
		// The comment id is used both to load the comment with its replies and to post a reply;
		// modeid is only sent with a new reply.
		commid=getIntent().getStringExtra("commid");
		modeid=getIntent().getStringExtra("modeid");
		newstitle =getIntent().getStringExtra("newstitle");
		activityInstance = this;
		mHandler = new Handler();
		dialog = new Dialog(activityInstance,R.style.MyDialog);
		sp = new SP(activityInstance);
		bitmapUtils = new BitmapUtils(activityInstance);
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("详情");
		btn_send=(Button)findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		reply_tv=(EditText)findViewById(R.id.reply_tv);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.reply_header, null);
		listview=(XListView)findViewById(R.id.listview);
		commentReplyListAdapter=new NewsInfoCommentReplyListAdapter(activityInstance, activeCommentReplies);
		listview.setAdapter(commentReplyListAdapter);
		// The header holds the original comment, so its views are looked up from headerView rather
		// than from the activity layout.
		listview.addHeaderView(headerView);
		// Load-more stays off until initCResult receives a full page of 10 replies.
		listview.setPullLoadEnable(false);
		listview.setXListViewListener(this);
		comment_name=(TextView)headerView.findViewById(R.id.comment_name);
		comment_date=(TextView)headerView.findViewById(R.id.comment_date);
		commentcontent=(TextView)headerView.findViewById(R.id.commentcontent);
		comment_newstile=(TextView)headerView.findViewById(R.id.comment_newstile);
		comment_newstile.setText(newstitle);
		reply_tishi=(ImageView)headerView.findViewById(R.id.reply_tishi);
		head=(CircularImage)headerView.findViewById(R.id.head);
		reply_tv.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button looks active and is clickable only for input longer than 10
				// characters: typing 11 characters enables it, and deleting back to 10 disables it
				// again.
				if(s.length()>10){
					btn_send.setBackgroundResource(R.drawable.rect_orange);
					btn_send.setClickable(true);
					btn_send.setTextColor(getResources().getColor(R.color.white));
				}else{
					btn_send.setBackgroundResource(R.drawable.editshape);
					btn_send.setClickable(false);
					btn_send.setTextColor(getResources().getColor(R.color.forgetpwd));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// The first load always requests page 0.
		getData(WHAT_DID_REFRESH);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		}else if(v.getId() == R.id.btn_send) {
			addCommentReply();	
		}
	}
	
	private class AddCommentReplyRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showProgressDialog(dialog);
		}

		/**
		 * params[0] must be the full request URL; a null result from doPost is treated as a server
		 * failure in onPostExecute.
		 */
		protected String doInBackground(Object... params) {
			this.url = (String) params[0];
			return HttpManager.doPost(this.url,null);
		}

		/**
		 * A null or "ERROR" body maps to FailServer. A JSON body with errorcode 1 is handled here
		 * by a login-timeout dialog or an error toast, without calling initResult. Otherwise
		 * status 1 means OK with data, and any other status means Fail with the server msg.
		 */
		protected void onPostExecute(String result) {
			if (result == null) {
				AddCommentReplyActivity.this.PF = AddCommentReplyActivity.FailServer;
				AddCommentReplyActivity.this.initResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				AddCommentReplyActivity.this.PF = AddCommentReplyActivity.FailServer;
				AddCommentReplyActivity.this.initResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					int status=jo.optInt("status");
					int errorcode=jo.optInt("errorcode");
					if(errorcode==1){
						String error=jo.optString("error");
						if(HttpManager.err_Login.equals(error)){
							CommonUtils.showLoginTimeOutDialog(activityInstance);
						}else{
							CommonUtils.ShowToast(activityInstance,error);
						}
					}else{
						if(status==1){
							AddCommentReplyActivity.this.PF = OK;
							String msg =jo.optString("msg");
							// getString throws JSONException when "data" is missing, which skips
							// initResult; the dialog is still closed below.
							String data=jo.getString("data");
							AddCommentReplyActivity.this.initResult(msg,data);
						}
						else{
							AddCommentReplyActivity.this.PF = AddCommentReplyActivity.Fail;
							String message=jo.optString("msg");
							AddCommentReplyActivity.this.initResult(message, "");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, including the JSON error path, so the progress dialog from
			// onPreExecute is always dismissed.
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
		}
	    
	/**
	 * On OK, data is parsed as an object holding "comm", the commented item, and "replaylist", an
	 * array of replies; the header is filled and the replies are appended. On failure it only
	 * shows a toast.
	 */
	private void initCResult(String returnMessage, String returnData) {
		if (this.PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (this.PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if(this.PF == OK){
			 JSONObject jo;
				try {
					jo = new JSONObject(returnData);
					String comm=jo.optString("comm");
					String replaylist=jo.optString("replaylist");
					JSONArray ja=new JSONArray(replaylist);
					JSONObject jocomm=new JSONObject(comm);
					String appraiserrname=jocomm.optString("appraiserrname");
					String appraisecontent=jocomm.optString("appraisecontent");
					String appraisetime=jocomm.optString("appraisetime");
					String commentinfoid=jocomm.optString("commentinfoid");
					String userheadurl=jocomm.optString("userheadurl");
					String userid=jocomm.optString("userid");
					
					// A page-0 response replaces the list; later pages append to it.
					if(CurrentPage==0)
						activeCommentReplies.clear();
					for(int i=0;i<ja.length();i++){
						JSONObject joreply=ja.optJSONObject(i);
						ActiveCommentReply activeCommentReply=new ActiveCommentReply();
						activeCommentReply.setReplaycontent(joreply.optString("replaycontent"));
						activeCommentReply.setReplyername(joreply.optString("replyername"));
						activeCommentReply.setReplyid(joreply.optString("rid"));
						activeCommentReply.setReplytime(joreply.optString("replytime"));
						activeCommentReply.setUserheadurl(joreply.optString("file_path"));
						activeCommentReplies.add(activeCommentReply);
					}
					// Fewer than 10 replies marks the last page: load-more is turned off and
					// CurrentPage stays put. For example, page 0 returning 10 replies moves
					// CurrentPage to 1, so the next load-more asks for page 1, while a page with 4
					// replies ends paging.
					if(ja.length()<10){
						listview.setPullLoadEnable(false);
					}
					else{
						listview.setPullLoadEnable(true);
						CurrentPage++;
					}
					comment_name.setText(appraiserrname);
					comment_date.setText(appraisetime);
					commentcontent.setText(appraisecontent);
					// An empty URL shows the bundled head image. Otherwise the path is prefixed
					// with the server address and loaded, with the same image as placeholder and
					// failure image, decoded as RGB_565.
					if (Util.isEmpty(userheadurl)) {
						head.setImageResource(R.drawable.head);
					} else {
						bitmapUtils.configDefaultLoadingImage(R.drawable.head);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
						bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
						bitmapUtils.display(head, HttpManager.m_serverAddress + userheadurl);
					}
					// reply_tishi is visible only while the reply list is empty.
					if(activeCommentReplies.size()>0)
						reply_tishi.setVisibility(View.INVISIBLE);
					else
						reply_tishi.setVisibility(View.VISIBLE);
					onLoad();
					commentReplyListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	private class GetCommentInfoRequest extends AsyncTask<Object, Void, String> {
		private String url;

		@Override
		protected void onPreExecute() {

			// The progress dialog is shown only for the first page; pull-to-refresh and load-more
			// rely on the list's own indicators.
			if(CurrentPage==0)
				CommonUtils.showProgressDialog(dialog);
			super.onPreExecute();
		}

		protected String doInBackground(Object... params) {
			this.url = (String) params[0];
			return HttpManager.doPost(this.url,null);
		}

		protected void onPostExecute(String result) {
			if (result == null) {
				AddCommentReplyActivity.this.PF = AddCommentReplyActivity.FailServer;
				AddCommentReplyActivity.this.initCResult("", "");
			} else if (result.toString().trim().equals("ERROR")) {
				AddCommentReplyActivity.this.PF = AddCommentReplyActivity.FailServer;
				AddCommentReplyActivity.this.initCResult("", "");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// optString turns both a JSON number 1 and a string "1" into "1", so either
					// form counts as success.
					if(jo.optString("status").equals("1")){
						AddCommentReplyActivity.this.PF = OK;
						String msg =jo.optString("msg");
						String data=jo.getString("data");
						AddCommentReplyActivity.this.initCResult(msg,data);
					}else{
						AddCommentReplyActivity.this.PF = AddCommentReplyActivity.Fail;
						String message=jo.optString("msg");
						AddCommentReplyActivity.this.initCResult(message, "");
					}
				} catch (JSONException e) {
					// A malformed body only gets a toast; PF keeps its previous value and
					// initCResult is not called.
					CommonUtils.ShowToast(activityInstance, "解析错误");
					e.printStackTrace();
				}
			}
			// Stops the list's refresh and load-more animations on every outcome, including
			// failures.
			onLoad();
			CommonUtils.exitProgressDialog(dialog);
			super.onPostExecute(result);
		}
		protected void onCancelled() {
			super.onCancelled();
		}
		}


	/**
	 * With no network or no login, it shows a toast or the login dialog and stops the list
	 * indicators without sending a request.
	 */
	private void getData(int reFresh_what) {
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			onLoad();
			return;
		}
		// Only a refresh resets the page; load-more reuses CurrentPage, which initCResult has
		// already advanced.
		if(reFresh_what==WHAT_DID_REFRESH)
			CurrentPage=0;
		// The stored isLogin value is parsed as an int, and 0 means not logged in;
		// Integer.parseInt throws NumberFormatException if the value is not numeric.
		int isLogin=Integer.parseInt(sp.getLoginMessage().get("isLogin").toString());
		if(isLogin==0){
			CommonUtils.showLoginDialog(activityInstance);
			onLoad();
			return;
		}
		String token=sp.getLoginMessage().get("oxhidetkn").toString();
    	GetCommentInfoRequest commentInfoRequest=new GetCommentInfoRequest();
    	// Requests page CurrentPage with a page size of 10, the same size initCResult uses to
    	// detect the last page.
    	String url=HttpManager.urlcommentByCommid(commid, token,CurrentPage,10);
    	commentInfoRequest.execute(new Object[] { url });
	}
	@Override
	public void onRefresh() {
		// After 500 ms, mHandler runs the reload on the thread that created it in onCreate.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				getData(WHAT_DID_REFRESH);
			}
		}, 500);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
        public void run() {
        	 getData(WHAT_DID_MORE);
        }
  }, 500);	
	
		
	}
	 
	/**
	 * Called after every load attempt so the XListView header and footer stop spinning; the
	 * refresh-time label is set to fixed text.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime("刚刚");
	}
	/**
	 * Sends the EditText content as a reply to commid, with the same network and login checks as
	 * getData.
	 */
	private void addCommentReply(){
		if (!HttpManager.isNetworkAvailable(activityInstance)) {
			CommonUtils.ShowToast(activityInstance, getString(R.string.net_error));
			return;
		}
		int isLogin=Integer.parseInt(sp.getLoginMessage().get("isLogin").toString());
		if(isLogin==0){
			CommonUtils.showLoginDialog(activityInstance);
			return;
		}
		content=reply_tv.getText().toString();
		String uid=sp.getLoginMessage().get("id").toString();
		String name=sp.getLoginMessage().get("nickname").toString();
		String token=sp.getLoginMessage().get("oxhidetkn").toString();
		String accesstoken=sp.getLoginMessage().get("accesstoken").toString();
		try {
			// The content is URL-encoded as UTF-8 before it goes into the request URL, so spaces
			// and non-ASCII text survive; UTF-8 is supported on every Java platform, so the catch
			// is not expected to run.
			content=URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			name=URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AddCommentReplyRequest addCommentReplyRequest=new AddCommentReplyRequest();
		String url=HttpManager.urlreplayByComid(uid, token,modeid,commid,content,"1");
		addCommentReplyRequest.execute(new Object[] { url });	
	}
		
	/**
	 * On OK, the data is read as a single reply object and appended to the end of the loaded list.
	 * Clearing the input then makes the TextWatcher disable the send button again.
	 */
	private void initResult(String returnMessage, String returnData) {
		if (this.PF == FailServer) {
			CommonUtils.ShowToast(activityInstance, "服务器响应超时!");
		} else if (this.PF == Fail) {
			CommonUtils.ShowToast(activityInstance, returnMessage);
		} else if(this.PF == OK){
			CommonUtils.ShowToast(activityInstance, "回复成功!");
			try {
				JSONObject jo = new JSONObject(returnData);
				ActiveCommentReply activeCommentReply=new ActiveCommentReply();
				activeCommentReply.setReplaycontent(jo.optString("replaycontent"));
				activeCommentReply.setReplyername(jo.optString("replyername"));
				activeCommentReply.setReplyid(jo.optString("rid"));
				activeCommentReply.setReplytime(jo.optString("replytime"));
				activeCommentReply.setUserheadurl(jo.optString("file_path"));
				activeCommentReplies.add(activeCommentReply);
				commentReplyListAdapter.notifyDataSetChanged();
				reply_tv.setText("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	

}
