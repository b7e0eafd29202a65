/*
 * Lists the members of a match or activity team. When isVerifyList is true, each row shows a 审核
 * button that opens a review screen. modetype 1 means a match and any other value an activity; it
 * decides both the leader badge and which review screen and extra key are used. Because rows are
 * recycled, every bind sets the badge visibility, the button visibility and the button listener
 * again.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.VerifyMemberActivity;
import com.fenberix.woyaopao.activity.VerifyTourMemberActivity;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

/**
 * 活动、赛事团队的成员列表；isVerifyList为true时是待审核列表，点击“审核”进入审核页面
 */
public class ActiveTeamMemberListAdapter extends BaseAdapter {

	private List<Member> list;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Fixed for the adapter's lifetime, so a list cannot mix review rows and plain rows.
	 */
	private boolean isVerifyList;
	private int modetype;// 1赛事 2活动

	public ActiveTeamMemberListAdapter(Context context, List<Member> list,
			boolean isVerifyList, int modetype) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.isVerifyList = isVerifyList;
		this.modetype = modetype;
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
			convertView = inflater.inflate(R.layout.activememberlistitem, null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.tuanzhuang = (ImageView) convertView.findViewById(R.id.tuanzhuang);
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.timetv = (TextView) convertView.findViewById(R.id.timetv);
			holder.right_btn = (TextView) convertView.findViewById(R.id.right_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Member member = list.get(position);
		holder.member_name.setText(StringUtils.avoidNull(member.getUname(), member.getNickname()));
		holder.timetv.setText(member.getApplytime());
		if (Util.isEmpty(member.getHeadurl())) {
			holder.head.setImageResource(R.drawable.head);
		} else {
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress + member.getHeadurl());
		}
		// 赛事团队的领队
		if (!isVerifyList && modetype == 1 && member.getTeammembertype() == 1) {
			// The badge shows only outside review mode, only for matches, and only for members
			// whose teammembertype is 1.
			holder.tuanzhuang.setVisibility(View.VISIBLE);
		} else {
			// Reset on every other row, because a recycled view may still show the badge.
			holder.tuanzhuang.setVisibility(View.GONE);
		}
		if (isVerifyList) {
			holder.right_btn.setVisibility(View.VISIBLE);
			holder.right_btn.setText("审核");
			// A new listener replaces the one from the row's previous use. It captures the final
			// member, so the button always acts on the member bound now.
			holder.right_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent;
					if (modetype == 1) {
						intent = new Intent(context, VerifyTourMemberActivity.class);
						// Both branches send getActivityappyid, but under different keys:
						// matchapplyid for a match, activityappyid for an activity.
						intent.putExtra("matchapplyid", member.getActivityappyid());
					} else {
						intent = new Intent(context, VerifyMemberActivity.class);
						intent.putExtra("activityappyid", member.getActivityappyid());
					}
					// modeid and memberid are sent the same way for both screens.
					intent.putExtra("modeid", member.getActivityid());
					intent.putExtra("memberid", member.getMemberid());
					// No new-task flag is added, so the context passed in must be an Activity.
					context.startActivity(intent);
				}
			});
		} else {
			// Outside review mode the button is hidden. A listener left over from earlier binds
			// cannot be reached while it is hidden.
			holder.right_btn.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		CircularImage head;
		ImageView tuanzhuang;// 领队标识
		TextView member_name;
		TextView timetv;// 报名时间
		TextView right_btn;// 审核
	}
}
