/*
 * Binds a list of Tour entries to rows of the tournamentlistitem layout and lets the user follow
 * or unfollow a row's tournament. getView fills a ViewHolder from the Tour at a position, and each
 * row's follow area calls getmyfollow. getmyfollow checks network and login state, then posts the
 * request on a new thread. The worker never touches views. It sends a coded Message carrying the
 * row's holder and position to the handler field, which parses the reply, writes the new follow
 * state into the list and redraws that holder's follow icon and label.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is kept by reference, so follow results change the same Tour objects the caller holds.
 */
public class TournamentListAdapter extends BaseAdapter {

	private List<Tour> list;
	private LayoutInflater inflater;
	private Context context;
	private SP sp;
	private BitmapUtils bitmapUtils;
	/**
	 * Message codes shared by the worker thread in getmyfollow and the handler's switch; each what
	 * value selects one handling branch.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	private final int Fail_OTHER = 1004;

	/**
	 * One BitmapUtils and one SP serve every row, so image defaults set in getView stay in force
	 * for all later loads.
	 */
	public TournamentListAdapter(Context context, List<Tour> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
		sp = new SP(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not stay with an entry if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Child views are looked up only for a newly inflated row; a recycled convertView brings
		// its holder in its tag, so every field below is set on both paths, including the
		// empty-text branches, or values from an earlier entry would remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tournamentlistitem, null);
			holder = new ViewHolder();
			
			
			holder.joinbtn = (TextView) convertView.findViewById(R.id.joinbtn);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.matchtime = (TextView) convertView.findViewById(R.id.matchtime);
			holder.numtv = (TextView) convertView.findViewById(R.id.numtv);
			holder.guanzhuview = (LinearLayout) convertView.findViewById(R.id.guanzhuview);
			holder.guanzhutv = (TextView) convertView.findViewById(R.id.guanzhutv);
			holder.guanzhuimg = (ImageView) convertView.findViewById(R.id.guanzhuimg);
			holder.tourfm = (ImageView) convertView.findViewById(R.id.tourfm);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		final Tour tour = list.get(position);
		if (!Util.isEmpty(tour.getMatchname())) {
			holder.title.setText(tour.getMatchname());
		} else {
			holder.title.setText("");
		}
		// Only the value 1 counts as followed; any other value shows the unfollowed icon, text and
		// color.
		if (tour.getIsMyFollow() == 1) {
			holder.guanzhuimg.setImageResource(R.drawable.guanzhured_selected);
			holder.guanzhutv.setText(context.getString(R.string.guanzhu2));
			holder.guanzhutv.setTextColor(context.getResources()
					.getColor(R.color.red));
		} else {
			holder.guanzhuimg.setImageResource(R.drawable.guanzhuwhite_normal);
			holder.guanzhutv.setText(context.getString(R.string.guanzhu1));
			holder.guanzhutv.setTextColor(context.getResources()
					.getColor(R.color.bottom_text_normal));
		}
		// Shows sign-ups over capacity, e.g. 12 sign-ups and 50 places give 12/50.
		holder.numtv.setText(new StringBuilder().append(tour.getSignupnums())
				.append("/").append(tour.getAllnum()).toString());
		// The address line appears only when a start time exists; an empty start time clears the
		// whole line even if an address is set.
		if (!Util.isEmpty(tour.getMatchstarttime())) {
			holder.matchtime.setText("地点:"+tour.getMatchaddress()+"    时间:"+tour.getMatchstarttime());
		} else {
			holder.matchtime.setText("");
		}
		
		
		// The defaults are set again before each display call because the BitmapUtils is shared;
		// the image URL is HttpManager.m_serverAddress followed by the Tour's file path.
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(holder.tourfm, new StringBuilder().append(HttpManager.m_serverAddress).append(tour.getFile_path()).toString());
		
		// The button label is chosen in priority order: already applied, then full, then the
		// applystates code. Example: 50 of 50 places with isneeddraw 1 skips the full case and
		// falls through to the applystates branch.
		if (tour.getApplyremark() == 1) {// 已报名
			holder.joinbtn.setText("已报名");
			holder.joinbtn.setBackgroundColor(context.getResources().getColor(
					R.color.orangeunclick));
		} else {
			if (tour.getSignupnums() >= tour.getAllnum()
					&& tour.getIsneeddraw() == 0) {// 人数已满且非抽签
				holder.joinbtn.setText("报名已满");
				holder.joinbtn.setBackgroundColor(context.getResources().getColor(
						R.color.orangeunclick));
			} else {
				if (tour.getApplystates() == 1) {// 报名状态：1立即报名2报名已截至3等待中
					holder.joinbtn.setText("立即报名");
					holder.joinbtn.setVisibility(View.VISIBLE);
					holder.joinbtn.setBackgroundColor(context.getResources()
							.getColor(R.color.orange));
				} else if (tour.getApplystates() == 2) {
					holder.joinbtn.setText("报名截至");
					holder.joinbtn.setVisibility(View.VISIBLE);
					holder.joinbtn.setBackgroundColor(context.getResources()
							.getColor(R.color.orangeunclick));
				} else if (tour.getApplystates() == 3) {
					holder.joinbtn.setText("等待报名");
					holder.joinbtn.setVisibility(View.VISIBLE);
					holder.joinbtn.setBackgroundColor(context.getResources()
							.getColor(R.color.orangeunclick));
				} else {
					// Any applystates value other than 1, 2 or 3 gets this fallback label.
					holder.joinbtn.setText("未知");
					holder.joinbtn.setVisibility(View.VISIBLE);
					holder.joinbtn.setBackgroundColor(context.getResources()
							.getColor(R.color.orangeunclick));
				}
			}
		}
		
		// A new listener is set on every bind, so it captures the position and holder of the entry
		// this view now shows, not the one it first showed.
		holder.guanzhuview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getmyfollow(position, holder);
			}
		});
		return convertView;
	}
	
	/***关注*/
	private void getmyfollow(final int pos,final ViewHolder holder){
		// With no network only a toast is shown and no thread is started.
		if (!HttpManager.isNetworkAvailable(context)) {
			CommonUtils.ShowToast(context, context.getString(R.string.net_error));
			return;
		}
		String string = sp.getLoginMessage().get("isLogin").toString();
		int flag = Integer.parseInt(string);
		// Only 0 means logged out and opens the login dialog; any other number goes on to send the
		// request.
		if (0 == flag) {
			CommonUtils.showLoginDialog(context);
		} else {
			// The post runs off the calling thread and reports only through handler messages; the
			// entry id, user id and token are read inside the thread, when it runs.
			new Thread() {
				@Override
				public void run() {
					String modeid = list.get(pos).getMatchinfoid();
					String uid = sp.getLoginMessage().get("id").toString();
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
					String url = HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn, 1);
					String result = HttpManager.doPost(url, null);
					// A null reply from doPost is reported as FailServer.
					if (result == null) {
						Message msg = new Message();
						msg.what = FailServer;
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject jo = new JSONObject(result);
							int status = jo.optInt("status");
							String data = null;
							// errorcode 1 is tested before status, so it wins even when status is
							// also 1.
							if (jo.optInt("errorcode") == 1) {
								String error = jo.optString("error");
								Message msg = new Message();
								msg.what = Fail_OTHER;
								msg.obj = error;
								handler.sendMessage(msg);
							} else if (status == 1) {
								String msg = jo.optString("msg");
								// getString throws when data is absent; the catch below then only
								// prints the trace and sends no message, so the user sees nothing.
								data = jo.getString("data");
								Message mmm = new Message();
								mmm.what = OK;
								mmm.obj = holder;
								Bundle b = new Bundle();
								b.putInt("pos", pos);
								b.putString("data", data);
								mmm.setData(b);
								handler.sendMessage(mmm);
							} else {
								String msg = jo.optString("msg");
								Message mmm = new Message();
								mmm.what = Fail;
								mmm.obj = msg;
								handler.sendMessage(mmm);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}
	}
	
	
	/**
	 * Created as a field initializer, so it is bound to the Looper of the thread that constructs
	 * the adapter, and handleMessage runs on that thread, not the worker.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				ViewHolder holder = (ViewHolder) msg.obj;
				Bundle bundle = msg.getData();
				String returnData = bundle.getString("data");
				int pos = bundle.getInt("pos", 0);
				try {
					// The data string holds a flag value that is parsed as JSON a second time.
					// Example: {"flag":{"followstatus":1,"total":8}} marks the Tour followed with
					// 8 followers and turns the label red.
					JSONObject jo = new JSONObject(returnData);
					String flag = jo.optString("flag");
					String toID = jo.optString("modeid");
					JSONObject flagjo = new JSONObject(flag);
					int followstatus = flagjo.optInt("followstatus");
					int total = flagjo.optInt("total");
					// The list entry is updated along with the holder, so a later getView of this
					// position draws the same follow state.
					list.get(pos).setIsMyFollow(followstatus);
					list.get(pos).setFollownum(total);
					if (followstatus == 1) {
						holder.guanzhuimg.setImageResource(R.drawable.guanzhured_selected);
						holder.guanzhutv.setText(context.getString(R.string.guanzhu2));
						holder.guanzhutv.setTextColor(context.getResources()
								.getColor(R.color.red));
					} else {
						holder.guanzhuimg.setImageResource(R.drawable.guanzhuwhite_normal);
						holder.guanzhutv.setText(context.getString(R.string.guanzhu1));
						holder.guanzhutv.setTextColor(context.getResources()
								.getColor(R.color.bottom_text_normal));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FailServer:
				CommonUtils.ShowToast(context,"服务器响应超时!");
				break;
			case Fail:
				// Fail carries the server's msg text as obj and shows it as a toast.
				String returnMessage = msg.obj.toString();
				CommonUtils.ShowToast(context,
						returnMessage);
				break;
			case Fail_OTHER:
				String error = msg.obj.toString();
				// An error equal to HttpManager.err_Login opens the login-timeout dialog; any
				// other error text is shown as a toast.
				if (HttpManager.err_Login.equals(error)) {
					CommonUtils.showLoginTimeOutDialog(context);
				} else {
					CommonUtils.ShowToast(context,
							error);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Caches a row's child views so findViewById runs once per inflated row; the same object is
	 * handed back in OK messages so the handler can redraw that row.
	 */
	class ViewHolder {
		TextView joinbtn;
		TextView title;
		TextView matchtime;
		TextView numtv;
		ImageView tourfm;
		LinearLayout guanzhuview;
		TextView guanzhutv;
		ImageView guanzhuimg;
	}

}
