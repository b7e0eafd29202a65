/*
 * Shows a tournament's summary (match time, venue, sign-up window and one line per entry category)
 * from a Tour passed in the fragment arguments, and lets the user toggle following it. A tap on
 * the follow icon or label calls getmyfollow, which checks the network and login state in SP and
 * then starts a FollowRequest. On the UI thread, the task's onPostExecute sorts the reply into PF
 * and calls initResult. initResult reads PF to choose a toast, or to store the new follow status
 * and count in the Tour and repaint the follow views. PF is the only link between the two methods,
 * so it must be set before each initResult call.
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
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.entity.TourType;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：TournamentBasicFrag
 * 功能：赛事界面的赛事概况界面
 */

public class TournamentBasicFrag extends Fragment {
	
	private View view;
	private TextView tour_timetv,tour_addrtv,join_timetv,tour_typetv,guanzhutv;
	private ImageView guanzhuimg;

	/**
	 * Replaced by the "tour" argument when arguments exist; otherwise an empty Tour feeds the
	 * display and the follow URL.
	 */
	private Tour tour;
	
	private SP sp;
	
	private List<TourType> tourTypes = new ArrayList<TourType>();
	
	/**
	 * Holds the outcome code of the latest follow reply. It starts at 1000, which matches none of
	 * the three constants, so initResult does nothing until the task assigns one.
	 */
	private int PF = 1000;
	private static final int OK = 1001;
	private static final int FailServer = 1002;
	private static final int Fail = 1003;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so login data can be read on the first click.
		sp = new SP(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_tournamentbasic, container, false);
			tour_timetv = (TextView) view.findViewById(R.id.tour_timetv);
			tour_addrtv = (TextView) view.findViewById(R.id.tour_addrtv);
			join_timetv = (TextView) view.findViewById(R.id.join_timetv);
			tour_typetv = (TextView) view.findViewById(R.id.tour_typetv);
			
			guanzhutv = (TextView) view.findViewById(R.id.guanzhutv);
			guanzhuimg = (ImageView) view.findViewById(R.id.guanzhuimg);
			Bundle bundle = getArguments();
			tour = new Tour();
			if(bundle !=null){
				tour = (Tour) bundle.getSerializable("tour");
				tourTypes = tour.getTourTypes();
			}
			if(!Util.isEmpty(tour.getMatchstarttime()))
			tour_timetv.setText(tour.getMatchstarttime());
			if(!Util.isEmpty(tour.getMatchaddress()))
			tour_addrtv.setText(tour.getMatchaddress());
			// Builds the sign-up window as "start至end". With only an end date the text begins with
			// "至". With neither date the view is set to an empty string.
			String signuptime = "";
			if(!Util.isEmpty(tour.getApplystarttime())){
				signuptime = tour.getApplystarttime();
			}
			if(!Util.isEmpty(tour.getApplyendtime()))
				signuptime = signuptime +"至" +tour.getApplyendtime();
			join_timetv.setText(signuptime);
			if(tourTypes != null){
				String typestr = "";
				// Each category adds a line that starts with "\n", so the text opens with a blank
				// line. Match type 0 is labelled 个人赛 and any other value 团队赛. The fee is parsed as
				// a float: "0" or "0.00" leaves the fee part out. A fee of "50" gives "project -
				// 个人赛 - 50元 - n人/m人".
				for(int i=0;i<tourTypes.size();i++){
					String fee = tourTypes.get(i).getFee();
					float feef = Float.valueOf(fee);
					if(tourTypes.get(i).getMatchtype() == 0){
						if(feef == 0){
							typestr = typestr +"\n"+tourTypes.get(i).getProjecttype()+" - "+"个人赛"+" - "+tourTypes.get(i).getNeralynum()+"人/"+tourTypes.get(i).getMatchnumber()+"人";
						}else{
							typestr = typestr +"\n"+tourTypes.get(i).getProjecttype()+" - "+"个人赛"+" - "+tourTypes.get(i).getFee()+"元"+" - "+tourTypes.get(i).getNeralynum()+"人/"+tourTypes.get(i).getMatchnumber()+"人";
						}
					}else{
						if(feef == 0){
							typestr = typestr +"\n"+tourTypes.get(i).getProjecttype()+" - "+"团队赛"+" - "+tourTypes.get(i).getNeralynum()+"人/"+tourTypes.get(i).getMatchnumber()+"人";
						}else{
							typestr = typestr +"\n"+tourTypes.get(i).getProjecttype()+" - "+"团队赛"+" - "+tourTypes.get(i).getFee()+"元"+" - "+tourTypes.get(i).getNeralynum()+"人/"+tourTypes.get(i).getMatchnumber()+"人";
						}
					}
				}
				tour_typetv.setText(typestr);
			}
			// Follow state 1 means followed; any other value shows the not-followed icon and text.
			if(tour.getIsMyFollow() == 1){
				guanzhuimg.setImageResource(R.drawable.guanzhu_selected);
				guanzhutv.setText(getString(R.string.guanzhu2));
			}else{
				guanzhuimg.setImageResource(R.drawable.guanzhu_normal);
				guanzhutv.setText(getString(R.string.guanzhu1));
			}
			// The icon and the label start the same request.
			guanzhuimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getmyfollow();
				}
			});
			guanzhutv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getmyfollow();
				}
			});
		return view;
	}
	/**
	 * 请求加入关注的数据
	 */
	private void getmyfollow(){
		// Network is checked first, then the login flag. An isLogin of 0 opens the login dialog
		// and sends nothing.
		if(!HttpManager.isNetworkAvailable(getActivity())){
			CommonUtils.ShowToast(getActivity(), getString(R.string.net_error));
		}else {
			if(Integer.parseInt(sp.getLoginMessage().get("isLogin").toString()) == 0){
				CommonUtils.showLoginDialog(getActivity());
			}else{
				// The request carries the match id plus the user id and token stored in SP.
				String modeid = tour.getMatchinfoid();
				String uid = sp.getLoginMessage().get("id").toString();
				String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
				FollowRequest followRequest = new FollowRequest();
				String url = HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn, 1);
				followRequest.execute(url);
				System.out.println(url);
			}
		}
	}
	/**
	 * 解析关注
	 */
	private void initResult(String returnMessage, String returnData) {
		// PF is set by FollowRequest just before this call.
		if(PF == FailServer){
			CommonUtils.ShowToast(getActivity(), "服务器响应超时!");
		}else if(PF == Fail){
			CommonUtils.ShowToast(getActivity(), returnMessage);
		}else if(PF == OK){
			try {
				JSONObject jo = new JSONObject(returnData);
				String flag = jo.optString("flag");
				String modeid = jo.optString("modeid");
				// "flag" is a JSON object held as a string, so it is parsed a second time. Missing
				// keys give 0 through optInt.
				JSONObject flagjo = new JSONObject(flag);
				int followstatus = flagjo.optInt("followstatus");
				int total = flagjo.optInt("total");
				// Written back to the Tour so that it agrees with the repainted views.
				tour.setIsMyFollow(followstatus);
				tour.setFollownum(total);
				if(followstatus == 1){
					guanzhuimg.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_selected));
					guanzhutv.setText(getString(R.string.guanzhu2));
				}else{
					guanzhuimg.setImageDrawable(getResources().getDrawable(R.drawable.guanzhu_normal));
					guanzhutv.setText(getString(R.string.guanzhu1));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 请求关注
	 *
	 */
	private class FollowRequest extends AsyncTask<Object,Void,String>{
		
		private String url;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			// The URL is the only parameter; it is posted with no body.
			url = (String) params[0];
			String result = HttpManager.doPost(url, null);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// Toasts and resources below need the activity, so a reply arriving after the page is
			// left is dropped.
			if(getActivity() == null){// 应答之前已离开本页
				return;
			}
			// A null reply and the plain text "ERROR" both count as a server timeout.
			if(result == null){
				PF = FailServer;
				initResult("", "");
			}else{
				if(result.toString().trim().equals("ERROR")){
					PF = FailServer;
					initResult("", "");
				}else{
					 try {
						JSONObject jo = new JSONObject(result);
						int status = jo.optInt("status");
						int errorcode = jo.optInt("errorcode");
						// errorcode 1 is checked before status. An error equal to err_Login opens
						// the re-login dialog; other errors are toasted. PF is left unchanged and
						// initResult is not called.
						if (errorcode == 1) {
							String error = jo.optString("error");
							if(HttpManager.err_Login.equals(error)){
								CommonUtils.showLoginTimeOutDialog(getActivity());
							}else{
								CommonUtils.ShowToast(getActivity(), error);
							}
						} else {
							// Status 1 requires a "data" key, since getString throws when it is
							// missing and the exception is only logged. Any other status passes
							// msg on as a failure.
							if(status == 1){
								PF = OK;
								String msg = jo.optString("msg");
								String data = jo.getString("data");
								initResult(msg,data);
							}else{
								PF = Fail;
								String message = jo.optString("msg");
								initResult(message,"");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
}
