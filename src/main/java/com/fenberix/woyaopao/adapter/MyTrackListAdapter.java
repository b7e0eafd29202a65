/*
 * Lists GradationRecords, showing the run time and the distance in kilometres. A record with an
 * empty rid is a local one that has not been uploaded. Its row hides the arrow and shows an upload
 * button, which sets TrackInfoActivity.isRefreshTrack and opens UploadTrackActivity with the
 * record's trackid. Rows with a rid show only the arrow.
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

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.TrackInfoActivity;
import com.fenberix.woyaopao.activity.UploadTrackActivity;
import com.fenberix.woyaopao.entity.GradationRecord;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.utils.Util;

import java.util.List;

/**
 * 我的跑步记录：已上传的记录（有rid）点击看详情，未上传的本地记录可点“上传”
 */
public class MyTrackListAdapter extends BaseAdapter {

	private List<GradationRecord> list;
	private LayoutInflater inflater;
	/**
	 * Used to start the upload screen. No new-task flag is added, so it must be an Activity.
	 */
	private Context context;

	public MyTrackListAdapter(Context context, List<GradationRecord> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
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
			convertView = inflater.inflate(R.layout.mytracklist_item, null);
			holder = new ViewHolder();
			holder.trcak_time = (TextView) convertView.findViewById(R.id.trcak_time);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.upload_btn = (TextView) convertView.findViewById(R.id.upload_btn);
			holder.track_distance = (TextView) convertView.findViewById(R.id.track_distance);
			holder.dis_unit = (TextView) convertView.findViewById(R.id.dis_unit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GradationRecord record = list.get(position);
		holder.trcak_time.setText(StringUtils.avoidNull(record.getStartTime(), record.getMonths()));
		// 距离单位是米，显示公里
		try {
			// Passes the value with 2 as the second argument. If the distance cannot be parsed or
			// formatting throws, the row shows 0 instead of failing the bind.
			holder.track_distance.setText(StringUtils.getFormatDistance3(
					Double.valueOf(record.getDistance()), 2));
		} catch (Exception e) {
			holder.track_distance.setText("0");
		}
		holder.dis_unit.setText("公里");
		if (Util.isEmpty(record.getRid())) {// 未上传的记录
			holder.arrow.setVisibility(View.GONE);
			holder.upload_btn.setVisibility(View.VISIBLE);
			// A new listener per bind captures the final record, so a recycled row uploads the
			// record it now shows.
			holder.upload_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 上传后回到列表时刷新
					TrackInfoActivity.isRefreshTrack = true;
					Intent intent = new Intent(context, UploadTrackActivity.class);
					intent.putExtra("trackid", record.getTrackid());
					context.startActivity(intent);
				}
			});
		} else {
			// Both views are set in each branch, because a recycled row may have been in the other
			// state.
			holder.upload_btn.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView trcak_time;// 跑步时间
		ImageView arrow;
		TextView upload_btn;// 上传
		TextView track_distance;// 距离
		TextView dis_unit;
	}
}
