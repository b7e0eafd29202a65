/*
 * Binds each ActiveComment to a recycled activecommentlistitem row that shows the commenter's
 * name, time, content and avatar. Avatars are loaded through the xUtils BitmapUtils from the
 * server address plus the comment's relative path, with the head drawable used as both loading and
 * failure image. The adapter keeps a reference to the caller's list, so changes to that list
 * appear after notifyDataSetChanged.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 活动、赛事的评论列表 */
public class ActiveCommentListAdapter extends BaseAdapter {

	private List<ActiveComment> list;
	private LayoutInflater inflater;
	/**
	 * Created once per adapter, so all rows share one set of placeholder settings.
	 */
	private BitmapUtils bitmapUtils;

	public ActiveCommentListAdapter(Context context, List<ActiveComment> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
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
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found once per new row and kept in the tag. Recycled rows reuse the holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activecommentlistitem, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveComment comment = list.get(position);
		holder.comment_name.setText(comment.getAppraiserrname());
		holder.comment_time.setText(comment.getAppraisetime());
		holder.comment_content.setText(comment.getAppraisecontent());
		// A recycled row may still show the previous row's avatar, so an empty path explicitly
		// resets it to the default.
		if (Util.isEmpty(comment.getUserheadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			// getUserheadurl is a path relative to the server; it is appended to
			// HttpManager.m_serverAddress.
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + comment.getUserheadurl());
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;// 评论人头像
		TextView comment_name;// 评论人
		TextView comment_time;// 评论时间
		TextView comment_content;// 评论内容
	}
}
