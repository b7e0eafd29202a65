/*
 * Binds Member objects to rows with a round avatar, name, phone and location, reusing recycled
 * rows through a ViewHolder kept in the row tag. Avatars are loaded from the server by one
 * BitmapUtils. Its placeholder and failure images are fixed to the head drawable once, in the
 * constructor.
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
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/** 团队详情里的成员：头像、姓名、电话、所在地 */
public class TourTeamMemberAdapter extends BaseAdapter {

	private List<Member> list;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public TourTeamMemberAdapter(Context context, List<Member> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		// Setting these defaults once is enough because this adapter never changes them. Every
		// display call below uses the head drawable while loading and on failure.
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
			convertView = inflater.inflate(R.layout.tourteammemberitem, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.membername = (TextView) convertView.findViewById(R.id.membername);
			holder.membertel = (TextView) convertView.findViewById(R.id.membertel);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Member member = list.get(position);
		holder.membername.setText(member.getUname());
		holder.membertel.setText(member.getTel());
		holder.location.setText(member.getLocation());
		// An empty head URL sets the default drawable directly instead of loading anything.
		// Because getView always writes the image, this also clears an avatar a recycled row was
		// still showing.
		if (Util.isEmpty(member.getHeadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			// Head URLs are relative, so the server address is put in front. For a path "a.jpg"
			// the request goes to m_serverAddress followed directly by that text, with no
			// separator added.
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + member.getHeadurl());
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		TextView membername;
		TextView membertel;
		TextView location;
	}
}
