/*
 * Lists tour teams to pick from, showing the name, avatar, signed-up count, remaining places and a
 * join button on each row. projecttype and title come from the constructor and are only forwarded
 * as extras when a team's button opens the sign-up screen. A click either starts
 * TourSignUpActivity or shows a waiting-for-review toast. It then tries to close the team chooser
 * held in ChooseTourTeamActivity.activityInstance.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.ChooseTourTeamActivity;
import com.fenberix.woyaopao.activity.TourSignUpActivity;
import com.fenberix.woyaopao.entity.TourTeam;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

public class TourTeamAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TourTeam> list;
	private Context context;
	private String projecttype, title;
	private BitmapUtils bitmapUtils;

	public TourTeamAdapter(Context context, List<TourTeam> list,
			String projecttype, String title) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.projecttype = projecttype;
		this.title = title;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tourteamlistitem, null);
			holder = new ViewHolder();
			holder.right_btn = (TextView) convertView
					.findViewById(R.id.right_btn);
			holder.team_name = (TextView) convertView
					.findViewById(R.id.team_name);
			holder.teamhead = (CircularImage) convertView
					.findViewById(R.id.teamhead);
			holder.alreadynum = (TextView) convertView
					.findViewById(R.id.alreadynum);
			holder.overplusnum = (TextView) convertView
					.findViewById(R.id.overplusnum);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.team_name.setText(list.get(position).getTeamname());

		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// The avatar URL is HttpManager.m_serverAddress with the team's file_path appended as is.
		bitmapUtils.display(holder.teamhead, HttpManager.m_serverAddress
				+ list.get(position).getFile_path());
		holder.alreadynum.setText("已报名: "+list.get(position).getNeralynum() + "人");

		// Remaining places are left blank when isneeddraw is 1 or overnum is negative; otherwise
		// an overnum of 4 shows 剩余 : 4人.
		if (list.get(position).getIsneeddraw()==1 || list.get(position).getOvernum()<0) {
			holder.overplusnum.setText("");
		}else{
			holder.overplusnum.setText("剩余 : "+ list.get(position).getOvernum() + "人");
		}

		// Only teamstatus 3 is joinable; every other value shows the waiting-for-review label and,
		// on click, the toast.
		if (list.get(position).getTeamstatus() == 3) {
			holder.right_btn.setText("申请加入");
		} else {
			holder.right_btn.setText("等待审核");
		}

		// Setting a new listener on each bind replaces the one left by earlier binds, so a
		// recycled button acts on the team of its current row.
		holder.right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getTeamstatus() == 3) {
					Intent i = new Intent(context, TourSignUpActivity.class);
					i.putExtra("modeid", list.get(position).getMatchinfoid());
					i.putExtra("title", title);
					i.putExtra("matchchargeid", list.get(position)
							.getMatchchargeid());
					i.putExtra("projecttype", projecttype);
					i.putExtra("traminfoid", list.get(position).getTraminfoid());
					// toursignuptype is always 2 for sign-ups started from this list.
					i.putExtra("toursignuptype", 2);
					context.startActivity(i);
				} else {
					CommonUtils.ShowToast(context, "团队正在等待审核!");
				}
				// 关闭选择团队的activity
				try {
					// This runs after both click outcomes; if the instance is null or finishing it
					// throws, the exception is caught and logged so the click handler still
					// completes.
					ChooseTourTeamActivity.activityInstance.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView right_btn, team_name, alreadynum, overplusnum;
		CircularImage teamhead;
	}
}
