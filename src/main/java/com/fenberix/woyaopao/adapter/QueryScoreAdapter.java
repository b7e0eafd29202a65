/*
 * Lists match names from Tour objects. Each row has a button that opens ViewScoreActivity with
 * that row's match apply id, and the adapter keeps the Context so it can start that activity.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.ViewScoreActivity;
import com.fenberix.woyaopao.entity.Tour;

import java.util.List;

/** 成绩查询结果：赛事名称和“查看成绩”；列表可以为null（还没有查询） */
public class QueryScoreAdapter extends BaseAdapter {

	private List<Tour> list;
	private LayoutInflater inflater;
	private Context context;

	public QueryScoreAdapter(Context context, List<Tour> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView and getItem are not asked for any position
		// in that case.
		return list == null ? 0 : list.size();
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
			convertView = inflater.inflate(R.layout.queryscorelistitem, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.viewbtn = (TextView) convertView.findViewById(R.id.viewbtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Tour tour = list.get(position);
		holder.title.setText(tour.getMatchname());
		// A new listener is set on every bind and replaces the one from the row's earlier use. A
		// recycled row therefore opens the score for the tour it now shows, not the earlier one.
		holder.viewbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ViewScoreActivity.class);
				intent.putExtra("matchapplyid", tour.getMatchapplyid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView title;// 赛事名称
		TextView viewbtn;// 查看成绩
	}
}
