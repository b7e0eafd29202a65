/*
 * Binds the replies to one comment onto rows that reuse the activecommentlistitem comment layout,
 * showing the replier's name, reply time, content and avatar. The avatar path is appended to
 * HttpManager.m_serverAddress and loaded through a BitmapUtils with the head drawable as loading
 * and failure image. An empty path shows that drawable directly. The adapter keeps the caller's
 * list, so changes appear after notifyDataSetChanged.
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
import com.fenberix.woyaopao.entity.ActiveCommentReply;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 一条评论下的回复列表 */
public class NewsInfoCommentReplyListAdapter extends BaseAdapter {

	private List<ActiveCommentReply> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public NewsInfoCommentReplyListAdapter(Context context, List<ActiveCommentReply> list) {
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
		// The id is the position, so ids are not stable when replies are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 回复行与评论行同样式，只是没有“回复”
			convertView = inflater.inflate(R.layout.activecommentlistitem, null);
			// The holder uses the comment layout's view ids; the reply's fields are written into
			// them.
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveCommentReply reply = list.get(position);
		// The reply's own getters fill the fields that the comment adapter fills from
		// ActiveComment.
		holder.comment_name.setText(reply.getReplyername());
		holder.comment_time.setText(reply.getReplytime());
		holder.comment_content.setText(reply.getReplaycontent());
		// Reset explicitly so a recycled row does not keep the previous replier's avatar.
		if (Util.isEmpty(reply.getUserheadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + reply.getUserheadurl());
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;// 回复人头像
		TextView comment_name;// 回复人
		TextView comment_time;// 回复时间
		TextView comment_content;// 回复内容
	}
}
