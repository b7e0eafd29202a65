/*
 * Binds Tour items to homelistitem rows showing the match name, start time, signup window,
 * signed-up over total count and a cover image. The cover path is relative to
 * HttpManager.m_serverAddress. error_defalt is shown while loading, on failure, and directly when
 * the path is empty.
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
import com.fenberix.woyaopao.entity.Tour;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;

import java.util.List;

/** 首页推荐赛事列表 */
public class HomeListAdapter extends BaseAdapter {

	private List<Tour> list;
	private LayoutInflater inflater;
	/**
	 * Created once per adapter with error_defalt as both loading and failure image.
	 */
	private BitmapUtils bitmapUtils;

	public HomeListAdapter(Context context, List<Tour> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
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
			convertView = inflater.inflate(R.layout.homelistitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.bisai_date = (TextView) convertView.findViewById(R.id.bisai_date);
			holder.baoming_date = (TextView) convertView.findViewById(R.id.baoming_date);
			holder.people_num = (TextView) convertView.findViewById(R.id.people_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Tour tour = list.get(position);
		holder.title.setText(tour.getMatchname());
		holder.bisai_date.setText("比赛时间: " + tour.getMatchstarttime());
		// Shows, for example, "报名时间: <start> 至 <end>" with the two time strings exactly as the
		// Tour holds them.
		holder.baoming_date.setText("报名时间: " + tour.getApplystarttime() + " 至 " + tour.getApplyendtime());
		// Shows signed-up over total, such as 12/100 for 12 signups and 100 places.
		holder.people_num.setText(new StringBuilder().append(tour.getSignupnums())
				.append("/").append(tour.getAllnum()).toString());
		// The placeholder is set explicitly so a recycled row cannot keep another match's cover.
		if (Util.isEmpty(tour.getFile_path())) {
			holder.img.setImageResource(R.drawable.error_defalt);
		} else {
			bitmapUtils.display(holder.img, HttpManager.m_serverAddress + tour.getFile_path());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;// 赛事封面
		TextView title;// 赛事名称
		TextView bisai_date;// 比赛时间
		TextView baoming_date;// 报名时间
		TextView people_num;// 已报名/总人数
	}
}
