/*
 * Binds News entries to rows of the headlinelistitem2 layout, loading a cover image and an author
 * avatar, and handles two row actions. Tapping the reply area opens AllNewsCommentActivity for
 * that entry. Tapping the follow area runs getmyfollow, which checks network and login, then posts
 * the follow request on a new thread. The worker reports through coded Messages to the handler
 * field. The handler parses the reply, stores the new follow status and total in the list and
 * updates that row's heart icon and count.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.fenberix.woyaopao.activity.AllNewsCommentActivity;
import com.fenberix.woyaopao.database.SP;
import com.fenberix.woyaopao.entity.News;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is kept by reference, so follow results change the same News objects the caller holds.
 */
public class WantToSayListAdapter extends BaseAdapter {

	private List<News> list;
	private LayoutInflater inflater;
	private Context context;
	private SP sp;
	private BitmapUtils bitmapUtils;
	/**
	 * Message codes passed from the worker thread in getmyfollow to the handler's switch; each
	 * what value picks one branch.
	 */
	private final int OK = 1001;
	private final int FailServer = 1002;
	private final int Fail = 1003;
	private int PF = 1000;
	private final int Fail_OTHER = 1004;

	/**
	 * The single BitmapUtils is shared by the cover and avatar loads of every row, so its defaults
	 * are switched before each display call.
	 */
	public WantToSayListAdapter(Context context, List<News> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Only a new row looks up its child views; a recycled convertView carries its holder in
		// its tag, so each view below is set on every bind to clear what an earlier entry left.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.headlinelistitem2, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.replaynum = (TextView) convertView.findViewById(R.id.replaynum);
			holder.viewnum = (TextView) convertView.findViewById(R.id.viewnum);
			holder.right_fm = (ImageView) convertView.findViewById(R.id.right_fm);
			holder.guanzhu = (TextView) convertView.findViewById(R.id.guanzhu);
			holder.guanzhuview = (LinearLayout) convertView.findViewById(R.id.guanzhuview);
			holder.guanzhuimg = (ImageView) convertView.findViewById(R.id.guanzhuimg);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.replayview = (LinearLayout) convertView.findViewById(R.id.replayview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		} 
		final News news = list.get(position);
		// Text comes from the remark first, then the news content, else empty; e.g. an empty
		// remark with content set shows the content.
		if (!Util.isEmpty(news.getRemark())) {
			holder.content.setText(news.getRemark());
		} else {
			if (!Util.isEmpty(news.getNewscontent())) {
				holder.content.setText(news.getNewscontent());
			} else {
				holder.content.setText("");
			}
		}
		// Counts are turned into text first because setText with a bare int would be read as a
		// string resource id.
		holder.viewnum.setText(new StringBuilder().append(news.getViewnum()).toString());
		holder.replaynum.setText(new StringBuilder().append(news.getComcount()).toString());
		holder.guanzhu.setText(new StringBuilder().append(news.getTotal()).toString());
		// An empty cover URL shows the fallback image with no network load. Otherwise the defaults
		// are reset first because the avatar load below switches them to the head image; without
		// this a cover could get the avatar placeholder.
		if (Util.isEmpty(list.get(position).getNewsinfourl())) {
			holder.right_fm.setImageResource(R.drawable.error_defalt);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils
					.display(
							holder.right_fm,
							new StringBuilder()
									.append(HttpManager.m_serverAddress)
									.append(list.get(position).getNewsinfourl())
									.toString());
		}
		// Same pattern for the avatar, with the head drawable as placeholder, failure image and
		// empty-URL image.
		if (Util.isEmpty(list.get(position).getUserheadUrl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.head);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils
					.display(
							holder.head,
							new StringBuilder()
									.append(HttpManager.m_serverAddress)
									.append(list.get(position).getUserheadUrl())
									.toString());
		}
		
		// Only followstatus 1 shows the following icon; any other value shows the plain heart.
		if (list.get(position).getFollowstatus() == 1) {
			holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhuing));
		} else {
			holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.wanttosayheart));
		}
		// A fresh listener on each bind captures this bind's position and holder rather than those
		// of the entry the view first showed.
		holder.guanzhuview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getmyfollow(position, holder);
			}
		});
		
		// The extras come from the news captured in this bind: its id under newsinfoid and its
		// title under newstitle.
		holder.replayview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AllNewsCommentActivity.class);
				intent.putExtra("newsinfoid", news.getNewsinfoid());
				intent.putExtra("newstitle", news.getNewsttitle());
				context.startActivity(intent);
			}
		});
		holder.name.setText(list.get(position).getAuthor());
		holder.time.setText(list.get(position).getCreatetime());
		holder.title.setText(list.get(position).getNewsttitle());
		return convertView;
	}
	/***抢头条关注*/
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
			// The post runs off the calling thread and reports only by messages; the entry id,
			// user id and token are read inside the thread when it runs.
			new Thread() {
				@Override
				public void run() {
					String modeid = list.get(pos).getNewsinfoid();
					String uid = sp.getLoginMessage().get("id").toString();
					String oxhidetkn = sp.getLoginMessage().get("oxhidetkn").toString();
					String url = HttpManager.urlgetmyfollow(modeid, uid, oxhidetkn, 3);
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
							// errorcode 1 is tested before status, so it takes priority even when
							// status is also 1.
							if (jo.optInt("errorcode") == 1) {
								String error = jo.optString("error");
								Message msg = new Message();
								msg.what = Fail_OTHER;
								msg.obj = error;
								handler.sendMessage(msg);
							} else if (status == 1) {
								String msg = jo.optString("msg");
								// A missing data field throws here; the catch only prints the
								// trace and sends no message, so no feedback appears.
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
	 * the adapter, and the view updates below run there, not on the worker.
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
					// The flag value inside data is parsed as JSON a second time. Example:
					// {"flag":{"followstatus":0,"total":7}} shows the plain heart and sets the
					// count text to 7.
					JSONObject jo = new JSONObject(returnData);
					String flag = jo.optString("flag");
					String toID = jo.optString("modeid");
					JSONObject flagjo = new JSONObject(flag);
					int followstatus = flagjo.optInt("followstatus");
					int total = flagjo.optInt("total");
					// Writing into the list keeps later binds of this position in step with the
					// holder updated here.
					list.get(pos).setFollowstatus(followstatus);
					list.get(pos).setTotal(total);
					if (followstatus == 1) {
						holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.guanzhuing));
					} else {
						holder.guanzhuimg.setImageDrawable(context.getResources().getDrawable(R.drawable.wanttosayheart));
					}
					holder.guanzhu.setText(new StringBuilder().append(total).toString());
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
	 * Caches a row's child views so each is looked up once per inflated row; the worker passes it
	 * back in OK messages so the handler can redraw that row.
	 */
	class ViewHolder {
		TextView name;
		CircularImage head;
		TextView title;
		TextView content;
		ImageView right_fm;
		TextView replaynum;
		TextView guanzhu;
		TextView viewnum;
		TextView time;
		LinearLayout guanzhuview;
		ImageView guanzhuimg;
		LinearLayout replayview;
	}

}
