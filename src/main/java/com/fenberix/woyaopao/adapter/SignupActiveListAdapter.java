/*
 * Binds registered activities to list rows and styles each row by its activitystatus. Status 6
 * gets an ended look with a grey struck-through title, and 5 gets an in-progress look. Any other
 * value gets a not-started look with a day count. Rows are recycled through a ViewHolder tag, so
 * each branch sets the background, button, title colour and paint flags, overwriting whatever the
 * previous occupant set. Resources are read through App.app rather than through the stored
 * context.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.woyaopao.App;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SignupActiveListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Active> list;
	private Context context;

	public SignupActiveListAdapter(Context context, List<Active> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.signuplistitem, null);
			holder = new ViewHolder();
			holder.btn_state = (TextView) convertView
					.findViewById(R.id.btn_state);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.activestartdate = (TextView) convertView
					.findViewById(R.id.activestartdate);
			holder.numtv = (TextView) convertView.findViewById(R.id.numtv);
			holder.days = (TextView) convertView.findViewById(R.id.days);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Active obj = list.get(position);
		holder.title.setText(obj.getActivitytitle());
		// Only 6 and 5 are matched explicitly, so any other code, including an unknown one, falls
		// through to the not-started branch.
		if (obj.getActivitystatus() == 6) {// 已结束
			convertView.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.overbg));
			holder.btn_state.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.overbtn_shape));
			holder.btn_state.setText("已结束");
			holder.title.setTextColor(App.app.getResources().getColor(
					R.color.gray));
			// setFlags replaces the whole flag set rather than adding to it, so the strike-through
			// also clears anti-aliasing until it is re-enabled after the branches.
			holder.title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中划线
			holder.activestartdate.setText(obj.getActivitystartdate());
			holder.activestartdate.setTextColor(App.app.getResources().getColor(
					R.color.info));
			holder.days.setVisibility(View.GONE);
			holder.numtv.setVisibility(View.GONE);
		} else if (obj.getActivitystatus() == 5) {// 进行中
			convertView.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.dshh_bg));
			holder.btn_state.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.dshh_btn_shape_qingse));
			holder.btn_state.setText("进行中");
			holder.title.setTextColor(App.app.getResources().getColor(
					R.color.main_black));
			// Clearing the flags removes a strike-through left on the title by a recycled ended
			// row.
			holder.title.getPaint().setFlags(0);
			holder.activestartdate.setText(obj.getActivitystartdate());
			holder.activestartdate.setTextColor(App.app.getResources().getColor(
					R.color.bottom_text_normal));
			holder.days.setVisibility(View.GONE);
			holder.numtv.setVisibility(View.GONE);
		} else {// 未开始
			convertView.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.notbeginbg));
			holder.btn_state.setBackgroundDrawable(App.app.getResources()
					.getDrawable(R.drawable.yzm_orange_shape));
			holder.btn_state.setText("未开始");
			holder.title.setTextColor(App.app.getResources().getColor(
					R.color.main_black));
			holder.title.getPaint().setFlags(0);
			// Only the text before the first space of the start date is shown, which keeps the
			// date and drops the time; a value with no space is shown whole.
			holder.activestartdate.setText("距离" + "  "
					+ obj.getActivitystartdate().split(" ")[0] + "  " + "还有");
			holder.activestartdate.setTextColor(App.app.getResources().getColor(
					R.color.bottom_text_normal));
			holder.days.setVisibility(View.VISIBLE);

			// The pattern expects date, hours and minutes; a start value that does not match
			// throws ParseException, which is logged and skips setting numtv.
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date beginTime = myFmt.parse(obj.getActivitystartdate());
				// Math.abs drops the sign of whatever CommonUtils.getGapCount returns for the
				// start and the current time, so -3 and 3 both display as 3.
				holder.numtv.setText(Math.abs(CommonUtils.getGapCount(
						beginTime, new Date()))
						+ "");
				holder.numtv.setVisibility(View.VISIBLE);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// Re-enables anti-aliasing after the setFlags calls above cleared it, and this applies in
		// all three branches.
		holder.title.getPaint().setAntiAlias(true);
		return convertView;
	}

	class ViewHolder {
		ImageView upload_btn;
		TextView title, btn_state, activestartdate, numtv, days;
	}
}
