/*
 * Shows Member entries as a ranking: each row has the name, the total distance to two decimals
 * with the total time, an avatar from the server and a rank marker. The rank comes only from the
 * list position, so the list order given by the caller is the ranking. Rows 0 to 2 show the no1,
 * no2 and no3 images and hide the number; later rows hide the image and show position + 1 in a
 * circle.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.Member;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.trackutils.StringUtils;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.CircularImage;

import java.util.List;

public class ActiveRunnumListAdapter extends BaseAdapter{
	private List<Member> list;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitmapUtils;
	public ActiveRunnumListAdapter(Context context,List<Member> list){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// Loader defaults are set once here, so every avatar uses head while loading, on failure
		// and in RGB_565.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		if(convertView==null){
			convertView = inflater.inflate(R.layout.activerunnumlistitem,null);
			holder = new ViewHolder();
			holder.head = (CircularImage) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.runnum = (TextView) convertView.findViewById(R.id.runnum);
			holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
			holder.ranking_img = (ImageView) convertView.findViewById(R.id.ranking_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Member member = list.get(position);
		// An empty name falls back to the placeholder 昵称.
		if(Util.isEmpty(member.getUname())){
			holder.name.setText("昵称");
		}else{
			holder.name.setText(member.getUname());
		}
		try {
			// runnum is a string parsed to a double and formatted to 2 decimals. A non-numeric
			// value throws NumberFormatException, which is caught, so a recycled row keeps the
			// previous member's distance text.
			String runnumdist = StringUtils.getFormatDecimal(Double.valueOf(member.getRunnum()), 2);
			holder.runnum.setText("总跑量: "+runnumdist+"  km"+"      总用时:"+member.getApplytime()+" min");
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		// An empty head URL shows the local head drawable; otherwise the image loads from the
		// server address plus the path.
		if(Util.isEmpty(member.getHeadurl())){
			holder.head.setImageResource(R.drawable.head);
		}else{
			bitmapUtils.display(holder.head, HttpManager.m_serverAddress+member.getHeadurl());
		}
		
		// Every branch sets visibility, colour, text and background on both rank views, because a
		// recycled row still carries the previous row's state. The number text is set even where
		// it is hidden.
		if(position == 0){
			holder.ranking_img.setVisibility(View.VISIBLE);
			holder.ranking_img.setImageDrawable(context.getResources().getDrawable(R.drawable.no1));
			holder.ranking.setVisibility(View.GONE);
			holder.ranking.setTextColor(Color.WHITE);
			holder.ranking.setText((position+1)+"");
			holder.ranking.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_red));
		}else if(position == 1){
			holder.ranking_img.setVisibility(View.VISIBLE);
			holder.ranking_img.setImageDrawable(context.getResources().getDrawable(R.drawable.no2));
			holder.ranking.setVisibility(View.GONE);
			holder.ranking.setTextColor(Color.WHITE);
			holder.ranking.setText((position+1)+"");
			holder.ranking.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_orange2));
		}else if(position == 2){
			holder.ranking_img.setVisibility(View.VISIBLE);
			holder.ranking.setVisibility(View.GONE);
			holder.ranking.setTextColor(Color.WHITE);
			holder.ranking.setText((position+1)+"");
			holder.ranking.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_green));
			holder.ranking_img.setImageDrawable(context.getResources().getDrawable(R.drawable.no3));
		}else{
			// For example, position 5 hides the medal image and shows "6" in black on the
			// circle_orange2 background.
			holder.ranking_img.setVisibility(View.GONE);
			holder.ranking.setVisibility(View.VISIBLE);
			holder.ranking.setTextColor(Color.BLACK);
			holder.ranking.setText((position+1)+"");
			holder.ranking.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.circle_orange2));
		}
		return convertView;
	}
	class ViewHolder{
		TextView name;//用户名
		TextView ranking;//排名
		ImageView ranking_img;//排名图标
		TextView runnum;//跑量
		CircularImage head;
	}
}
