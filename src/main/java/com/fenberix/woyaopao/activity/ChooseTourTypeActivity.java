/*
 * Shows the competition entry types passed in by the launching Intent and opens the next sign-up
 * screen when an open entry is tapped. onCreate reads modeid, title and the serialized TourType
 * list from the extras. initView then sets up the title bar and binds the list to an inner
 * adapter. When a row is tapped, the handler builds a label from project type, match type and fee.
 * It starts TourSignUpActivity when matchtype is 0 and ChooseTourTeamActivity for any other value,
 * forwarding modeid and title in both cases.
 */
package com.fenberix.woyaopao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.TourType;

import java.util.ArrayList;
import java.util.List;

public class ChooseTourTypeActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set to the newest instance in onCreate and used as the Context for the adapter and for both
	 * Intents.
	 */
	public static ChooseTourTypeActivity activityInstance = null;
	private RelativeLayout titlebar_btn_back, titlebar_btn_right;
	private TextView titlebar_title, titlebar_text;
	private ListView listview;
	private String modeid = "", title = "";
	private List<TourType> tourTypes = new ArrayList<TourType>();
	private TourTypeAdapter tourTypeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosetourtypelist);
		activityInstance = this;
		modeid = getIntent().getStringExtra("modeid");
		// The caller must supply the "types" extra, because the adapter calls size() on this list.
		tourTypes = (List<TourType>) getIntent().getSerializableExtra("types");
		title = getIntent().getStringExtra("title");
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("选择比赛项目");
		titlebar_text = (TextView) findViewById(R.id.titlebar_text);
		titlebar_text.setText("确定");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setOnClickListener(this);
		// The confirm button on the right gets a label and a listener but stays hidden, and
		// onClick only acts on the back button.
		titlebar_btn_right.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter gets this same list object, so its list field and tourTypes, which getView
		// also reads, hold the same entries.
		tourTypeAdapter = new TourTypeAdapter(activityInstance, tourTypes);
		listview.setAdapter(tourTypeAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only items with free places left, or items decided by draw, can be chosen
				if ((tourTypes.get(position).getNeralynum() < tourTypes.get(
						position).getMatchnumber())
						|| tourTypes.get(position).getIsneeddraw() == 1) {
					String typestr = "";
					// The fee arrives as a string and must parse as a float. A fee of zero drops
					// the price suffix, so projecttype "5km" with fee "50" becomes "5km - 个人赛 -
					// 50元", while fee "0" gives "5km - 个人赛".
					float feef = Float.valueOf(tourTypes.get(position).getFee());
					
					if (tourTypes.get(position).getMatchtype() == 0) {
						if(feef==0.00f){
							typestr = tourTypes.get(position).getProjecttype()
									+ " - " + "个人赛";
						}else{
							typestr = tourTypes.get(position).getProjecttype()
									+ " - " + "个人赛" + " - "
									+ tourTypes.get(position).getFee()+"元";
						}
						
						// Individual entries go straight to sign-up, with toursignuptype set to 0.
						Intent intent = new Intent(activityInstance,
								TourSignUpActivity.class);
						intent.putExtra("modeid", modeid);
						intent.putExtra("title", title);
						intent.putExtra("matchchargeid",
								tourTypes.get(position).getMatchchargeid());
						intent.putExtra("projecttype", typestr);
						intent.putExtra("toursignuptype", 0);
						startActivity(intent);
					} else {
						
						if(feef==0.00f){
							typestr = tourTypes.get(position).getProjecttype()
									+ " - " + "团队赛";
						}else{
							typestr = tourTypes.get(position).getProjecttype()
									+ " - " + "团队赛" + " - "
									+ tourTypes.get(position).getFee()+"元";
						}

						// Team entries also pass the team size, tramnum and teamnumofnow on to the
						// team chooser.
						Intent intent = new Intent(activityInstance,
								ChooseTourTeamActivity.class);
						intent.putExtra("modeid", modeid);
						intent.putExtra("title", title);
						intent.putExtra("teampersonnum",
								tourTypes.get(position).getTeampersonnum());
						intent.putExtra("matchchargeid",
								tourTypes.get(position).getMatchchargeid());
						intent.putExtra("projecttype", typestr);
						intent.putExtra("tramnum",
								tourTypes.get(position).getTramnum());
						intent.putExtra("teamnumofnow",
								tourTypes.get(position).getTeamnumofnow());
						startActivity(intent);
					}
				}

			}

		});
		// The click handler ignores the checked state, so single-choice mode only affects how rows
		// are marked.
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Draws one text row per entry, showing the project, the match type, the fee when it is
	 * non-zero, and the current count over the capacity.
	 */
	private class TourTypeAdapter extends BaseAdapter {
		private List<TourType> list;
		private LayoutInflater inflater;
		private Context context;

		public TourTypeAdapter(Context context, List<TourType> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates the row and caches its views in a ViewHolder only for new rows; recycled
			// rows reuse the cached holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choosetourtype_listitem,
						null);
				holder = new ViewHolder();
				holder.line = convertView.findViewById(R.id.line);
				holder.tourtype_tv = (TextView) convertView
						.findViewById(R.id.tourtype_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.line.setVisibility(View.VISIBLE);
			String mtype = "";
			// For a team entry with fee "30", 12 current and 20 allowed, the text reads "5km - 团队赛
			// - 30元 - 12人/20人".
			float feef=Float.valueOf(list.get(position).getFee());
			if (list.get(position).getMatchtype() == 0) {
				mtype = "个人赛";
			} else {
				mtype = "团队赛";
			}
			
			if (feef ==0.00f) {
				String typestr = list.get(position).getProjecttype()
						+ " - "
						+ mtype+ " - "
						+ tourTypes.get(position).getNeralynum() + "人/"
						+ tourTypes.get(position).getMatchnumber()
						+ "人";
				holder.tourtype_tv.setText(typestr);
			} else {

				String typestr = list.get(position).getProjecttype()
						+ " - "
						+ mtype
						+ " - "
						+ list.get(position).getFee()
						+ "元"
						+ " - "
						+ tourTypes.get(position).getNeralynum() + "人/"
						+ tourTypes.get(position).getMatchnumber()
						+ "人";
				holder.tourtype_tv.setText(typestr);
			}
			
			// A row is greyed and struck through only when the count equals the capacity exactly
			// and no draw is needed. The click handler, by contrast, accepts only counts below
			// capacity.
			if ((tourTypes.get(position).getNeralynum() == tourTypes.get(
					position).getMatchnumber())
					&& (tourTypes.get(position).getIsneeddraw() == 0)) {
				holder.tourtype_tv.setTextColor(getResources().getColor(
						R.color.gray));
				// Full items are shown struck through
				holder.tourtype_tv.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.tourtype_tv.setTextColor(getResources().getColor(
						R.color.home_ss_time));
				// The strike-through must be cleared here because a recycled row may still carry
				// it from a full entry.
				holder.tourtype_tv.setPaintFlags(holder.tourtype_tv
						.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}
			holder.tourtype_tv.getPaint().setAntiAlias(true);
			return convertView;
		}

		class ViewHolder {
			View line;
			TextView tourtype_tv;
		}
	}

	/**
	 * Only the back button is handled, and it closes the screen; every other id falls through to
	 * default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
