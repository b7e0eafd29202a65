/*
 * Binds comments to rows with the commenter's avatar on the left and the commented item's cover on
 * the right, plus a label that names the item's kind and title. One BitmapUtils instance loads
 * both images. Before each display call it is therefore set to the head drawable for the avatar
 * and to error_defalt for the cover, so each image uses the placeholder that matches it.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.ActiveComment;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 我的评论（收到的、发出的）：评论人、内容、时间，右边是被评论的赛事、活动或跑者说 */
public class MyCommentListAdapter extends BaseAdapter {

	private List<ActiveComment> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public MyCommentListAdapter(Context context, List<ActiveComment> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		// No placeholders are set here; getView sets them just before each load.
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mycommentlistitem, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.label_tv = (TextView) convertView.findViewById(R.id.label_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveComment comment = list.get(position);
		holder.name_tv.setText(comment.getAppraiserrname());
		holder.content_tv.setText(comment.getAppraisecontent());
		holder.time_tv.setText(comment.getAppraisetime());
		String label;
		// A type of 1 means a match and 2 an activity. Any other value, including an unset one, is
		// labelled 跑者说.
		if (comment.getType() == 1) {
			label = "赛事";
		} else if (comment.getType() == 2) {
			label = "活动";
		} else {
			label = "跑者说";
		}
		// With no title only the kind is shown. With a title X and type 2, the label reads "活动:
		// X".
		if (Util.isEmpty(comment.getTitle())) {
			holder.label_tv.setText(label);
		} else {
			holder.label_tv.setText(label + ": " + comment.getTitle());
		}
		if (Util.isEmpty(comment.getUserheadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			// The placeholders are switched back to head because the previous cover load left them
			// set to error_defalt.
			bitmapUtils.configDefaultLoadingImage(R.drawable.head);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + comment.getUserheadurl());
		}
		if (Util.isEmpty(comment.getComment_fm())) {
			holder.right_img.setImageResource(R.drawable.error_defalt);
		} else {
			// Switches to the cover placeholder; the next row's avatar load switches it back.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.display(holder.right_img, HttpManager.m_serverAddress + comment.getComment_fm());
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;// 评论人头像
		ImageView right_img;// 被评论项的封面
		TextView name_tv;// 评论人
		TextView content_tv;// 评论内容
		TextView time_tv;// 评论时间
		TextView label_tv;// 被评论项
	}
}
