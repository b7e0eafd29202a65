/*
 * Binds a list of Message objects to rows showing the sender avatar, title, body text and send
 * time, plus an optional right-hand panel with a label and a picture. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag, then writes every view on each call, so a recycled
 * row never keeps values from its previous message. One BitmapUtils instance loads both the avatar
 * and the panel picture, and server-relative paths get HttpManager.m_serverAddress in front.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.Message;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 我的消息：发送人头像、标题、内容、时间，右边是消息所关联的赛事、活动或跑者说 */
public class PersonalMsgListAdapter extends BaseAdapter {

	/**
	 * The list is stored as passed in. Changes the caller makes to it show up after
	 * notifyDataSetChanged.
	 */
	private List<Message> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public PersonalMsgListAdapter(Context context, List<Message> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available. The layout is then inflated once,
		// and its child views are looked up and cached in the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.personalmsglistitem, null);
			holder = new ViewHolder();
			holder.header = (CircularImage) convertView.findViewById(R.id.header);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.right_layout = (LinearLayout) convertView.findViewById(R.id.right_layout);
			holder.right_fm = (ImageView) convertView.findViewById(R.id.right_fm);
			holder.label_tv = (TextView) convertView.findViewById(R.id.label_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		holder.title.setText(message.getTitle());
		holder.content.setText(message.getContext());
		holder.time.setText(message.getSendtime());
		if (Util.isEmpty(message.getUserheadurl())) {
			holder.header.setImageResource(R.drawable.head);
		} else {
			// The loading and failure images are set on the shared BitmapUtils before each display
			// call. The panel branch below switches them to error_defalt, so without this reset an
			// avatar loaded after a panel picture would use that drawable as its placeholder.
			bitmapUtils.configDefaultLoadingImage(R.drawable.head);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
			bitmapUtils.display(holder.header, HttpManager.m_serverAddress + message.getUserheadurl());
		}
		// The panel is hidden only when both the label and the picture path are empty. If either
		// one is present the panel shows, and a missing picture falls back to the error_defalt
		// drawable.
		if (Util.isEmpty(message.getModetitle()) && Util.isEmpty(message.getFile_path())) {
			holder.right_layout.setVisibility(View.GONE);
		} else {
			holder.right_layout.setVisibility(View.VISIBLE);
			holder.label_tv.setText(message.getModetitle());
			if (Util.isEmpty(message.getFile_path())) {
				holder.right_fm.setImageResource(R.drawable.error_defalt);
			} else {
				bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
				bitmapUtils.display(holder.right_fm, HttpManager.m_serverAddress + message.getFile_path());
			}
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage header;// 发送人头像
		TextView title;
		TextView content;
		TextView time;// 发送时间
		LinearLayout right_layout;// 关联的赛事、活动或跑者说
		ImageView right_fm;
		TextView label_tv;
	}
}
