/*
 * Binds the comments under one post to newsinfocommentlistitem rows. Each row's 回复 opens
 * AddCommentReplyActivity with the comment's id as commid, the post id as modeid and the post
 * title as newstitle. The post id and title are fixed when the adapter is built, so every row
 * sends the same values for them. Avatars load from the server address plus the relative head
 * path, with the head drawable as placeholder.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.AddCommentReplyActivity;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 跑者说的评论列表，点“回复”进入评论详情和回复 */
public class NewsInfoCommentListAdapter extends BaseAdapter {

	private List<ActiveComment> list;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitmapUtils;
	private String newsinfoid;
	/**
	 * Passed unchanged to the reply screen. It is never shown in the list itself.
	 */
	private String newstitle;

	public NewsInfoCommentListAdapter(Context context, List<ActiveComment> list,
			String newsinfoid, String newstitle) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.newsinfoid = newsinfoid;
		this.newstitle = newstitle;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newsinfocommentlistitem, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.replay = (TextView) convertView.findViewById(R.id.replay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ActiveComment comment = list.get(position);
		holder.comment_name.setText(comment.getAppraiserrname());
		holder.comment_time.setText(comment.getAppraisetime());
		holder.comment_content.setText(comment.getAppraisecontent());
		// An empty path resets the image explicitly so a recycled row drops the previous avatar.
		if (Util.isEmpty(comment.getUserheadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + comment.getUserheadurl());
		}
		// The listener is replaced on every bind. It captures the final comment, so a recycled row
		// replies to the comment it now shows.
		holder.replay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddCommentReplyActivity.class);
				// commid identifies the comment, while modeid and newstitle describe the post it
				// belongs to.
				intent.putExtra("commid", comment.getCommentinfoid());
				intent.putExtra("modeid", newsinfoid);
				intent.putExtra("newstitle", newstitle);
				// No new-task flag is added, so the context passed to the constructor must be an
				// Activity.
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView comment_name;
		TextView comment_time;
		TextView comment_content;
		TextView replay;// 回复
	}
}
