/*
 * Renders Active entries into activelistitem rows and lets the user toggle a follow on a row. A
 * tap on a row's follow area calls getmyfollow, which checks the network and the stored login,
 * then posts the request on a new worker thread. The thread reports back only through handler,
 * using the what codes below. On success, the handler writes the new follow status and count into
 * the shared list entry and the tapped row's views. Failures show a toast or a login-timeout
 * dialog. The list belongs to the caller and is changed in place.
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
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListAdapter extends BaseAdapter{
	private List<Active> list;
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Message.what codes sent by the worker thread in getmyfollow: OK carries the server's data,
	 * FailServer means doPost returned null, Fail carries the server's msg when status is not 1,
	 * and Fail_OTHER carries its error when errorcode is 1.
	 */
	private final int OK=1001;
	private final int FailServer=1002;
	private final int Fail=1003;
	private int PF=1000;
	private final int Fail_OTHER=1004;
	private SP sp;
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
	 * the adapter; the adapter must be built on the UI thread for the view updates below to be
	 * allowed.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OK:
				ViewHolder holder1=(ViewHolder)msg.obj;
				Bundle bundle=msg.getData();
				String returnData=bundle.getString("data");
				// Falls back to row 0 if the bundle has no position, though getmyfollow always
				// puts one in.
				int pos=bundle.getInt("pos",0); 
				JSONObject jo;
				try {
					jo = new JSONObject(returnData);
					String flag=jo.optString("flag");
					 jo.optString("modeid");
					// The flag field holds a JSON string that is parsed a second time; for
					// example, a flag of {"followstatus":1,"total":5} marks the entry as followed
					// with count 5, shows the selected icon and sets the text to "5".
					JSONObject flagjo=new JSONObject(flag);
					int followstatus=flagjo.optInt("followstatus");
					int total=flagjo.optInt("total");
					// Writes the reply back into the list entry, so a later getView for this
					// position keeps the new state even after its row is recycled.
					list.get(pos).setFollowstatus(followstatus);
					list.get(pos).setFollownum(total);
					
					if(followstatus==1){
						holder1.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu_selected));
					}else {
						holder1.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu_normal));
					}
					
					holder1.guanzhuitv.setText(total+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case FailServer:
				CommonUtils.ShowToast(context,"服务器响应超时!");
				break;
			case Fail:
				String returnMessage=msg.obj.toString();
				CommonUtils.ShowToast(context, returnMessage);
				break;
				
			case Fail_OTHER:
				String error=msg.obj.toString();
				// Only the exact HttpManager.err_Login text opens the login-timeout dialog; any
				// other error text is shown as a toast.
				if (HttpManager.err_Login.equals(error)) {	
				  CommonUtils.showLoginTimeOutDialog(context);
				}else
					CommonUtils.ShowToast(context,error);
					break;
			default:
				break;
			}
		}
	};
	public ActiveListAdapter(Context context,List<Active> list){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
		sp=new SP(context);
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
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder stored as the view's tag lets a recycled row skip the findViewById lookups.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.activelistitem,null);
			holder = new ViewHolder();
			holder.joinbtn = (TextView) convertView.findViewById(R.id.joinbtn);
			holder.locationtv = (TextView) convertView.findViewById(R.id.locationtv);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.active_name = (TextView) convertView.findViewById(R.id.active_name);
			holder.signupnum = (TextView) convertView.findViewById(R.id.signupnum);
			holder.creattime = (TextView) convertView.findViewById(R.id.creattime);
			holder.signendtime= (TextView) convertView.findViewById(R.id.signendtime);
			holder.activestartdate= (TextView) convertView.findViewById(R.id.activestartdate);
			holder.guanzhuimg=(ImageView)convertView.findViewById(R.id.guanzhuimg);
			holder.guanzhuitv=(TextView)convertView.findViewById(R.id.guanzhuitv);
			holder.guanzhuview=(LinearLayout)convertView.findViewById(R.id.guanzhuview);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Active active = list.get(position);
		int isonline=active.getIsonline();
		// An isonline value of 1 shows the fixed text 线上 in place of the city; any other value
		// shows getTocity.
		if(isonline == 1){
			holder.locationtv.setText("线上");
		} else {
			holder.locationtv.setText(active.getTocity());
		}
		// An empty file_path sets the default picture directly. Otherwise the image loads from the
		// server address plus the path, showing the same picture while loading and if loading
		// fails.
		if(Util.isEmpty(list.get(position).getFile_path())){
			holder.img.setImageResource(R.drawable.error_defalt);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			// RGB_565 has no alpha channel and uses half the memory per pixel of ARGB_8888.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(holder.img,HttpManager.m_serverAddress+list.get(position).getFile_path());
		}
		holder.active_name.setText(active.getActivitytitle());
		holder.signupnum.setText(active.getEnlistnum()+"人");
		holder.creattime.setText(active.getActivitycreatetime());
		holder.activestartdate.setText(active.getActivitystartdate());
		holder.signendtime.setText(active.getActivityapplyenddate());
		holder.guanzhuitv.setText(active.getFollownum()+"");
		
		// Only a status of exactly 0 shows the normal icon here, while the handler shows the
		// selected icon only for 1, so a status such as 2 is drawn differently by the two places.
		if(active.getFollowstatus()==0){
			holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu_normal));
		}else {
			holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhu_selected));
		}
		// A final copy is needed because the anonymous listener can only capture final locals, and
		// holder is assigned in two branches.
		final ViewHolder holder1=holder;
				// The listener is replaced on every bind, so a recycled row always posts for the
				// position it currently shows.
				holder.guanzhuview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					      getmyfollow(position,holder1);
					}
				});
		// Branches are checked in this order: registered (registertype 1) comes first, then status
		// 3 or 5, then status 4, then everything else. For example, registertype 0, status 5 and
		// 100 of 100 places taken shows 报名已满.
		if(active.getRegistertype() ==1){
			holder.joinbtn.setText("已报名");
			holder.joinbtn.setBackgroundColor(context.getResources().getColor(R.color.unred));
		} else if(active.getActivitystatus() ==3 || active.getActivitystatus() ==5){
			// Only exact equality counts as full; an enlisted count above the capacity still shows
			// 立即报名.
			if(active.getActivitypeoplenumber() == active.getEnlistnum()){
				holder.joinbtn.setText("报名已满");
				holder.joinbtn.setBackgroundColor(context.getResources().getColor(R.color.unred));
			}else {
				holder.joinbtn.setText("立即报名");
				holder.joinbtn.setBackgroundColor(context.getResources().getColor(R.color.red));
			}
		} else if(active.getActivitystatus() ==4){
			holder.joinbtn.setText("报名截止");
			holder.joinbtn.setBackgroundColor(context.getResources().getColor(R.color.unred));
		} else {
			holder.joinbtn.setText("活动结束");
			holder.joinbtn.setBackgroundColor(context.getResources().getColor(R.color.unred));
		}
		return convertView;
	}
	class ViewHolder{
		TextView locationtv; //地点
		TextView active_name; //活动名称
		ImageView img;  //图片
		TextView signupnum; //报名人数
		TextView creattime;//创建时间
		TextView joinbtn;//加入报名按钮
		TextView signendtime;//报名结束时间
		TextView activestartdate;//活动开始
		LinearLayout guanzhuview;
		ImageView guanzhuimg;
		TextView guanzhuitv;
	}
	private void getmyfollow(final int pos,final ViewHolder holder){
		if(!HttpManager.isNetworkAvailable(context))
		{
			CommonUtils.ShowToast(context, context.getString(R.string.net_error));
			return;
		}else {
			// isLogin is parsed as an int; a value of 0 only opens the login dialog and sends no
			// request, and a non-numeric value throws NumberFormatException.
			if((Integer.parseInt(sp.getLoginMessage().get("isLogin").toString())==0)){
				CommonUtils.showLoginDialog(context);
			}else{
				final String modeid=list.get(pos).getActivityinfoid();
				final String uid=sp.getLoginMessage().get("id").toString();
				final String oxhidetkn=sp.getLoginMessage().get("oxhidetkn").toString();
				final int mode=2;
				
				// The request runs off the UI thread because Android forbids network calls on the
				// main thread. Each tap starts its own thread, so repeated taps send repeated
				// requests.
				new Thread() {
					public void run() {
						String url = HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn, mode);
						String result = HttpManager.doPost(url, null);
						if (result == null) {
							Message msg = new Message();
							msg.what = FailServer;
							handler.sendMessage(msg);
						} else {
							try {
								JSONObject jo = new JSONObject(result);
								int status = jo.optInt("status");
								int errorcode = jo.optInt("errorcode");
								// errorcode is checked before status, so an errorcode of 1 is
								// reported as Fail_OTHER even when status is 1.
								if (errorcode == 1) {
									String error = jo.optString("error");
									Message msg = new Message();
									msg.what = Fail_OTHER;
									msg.obj = error;
									handler.sendMessage(msg);
								} else {
									if (status == 1) {
										 jo.optString("msg");
										// getString throws if data is absent; the catch below only
										// logs it and no message is sent, so the row stays as it
										// was.
										String data=jo.getString("data");
										Message msg = new Message();
										msg.what = OK;
										// The tapped row's holder travels in msg.obj and its
										// position in the bundle, so the handler knows which views
										// and which list entry to update.
										msg.obj=holder;
										
										Bundle bundle=new Bundle();
										bundle.putInt("pos", pos);
										bundle.putString("data", data);
										msg.setData(bundle);
										handler.sendMessage(msg);
									} else {
										String message = jo.optString("msg");
										Message msg = new Message();
										msg.what = Fail;
										msg.obj = message;
										handler.sendMessage(msg);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			}
		}}
}
