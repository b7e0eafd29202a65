/*
 * Fills a grid with one cell per Active in the supplied list, showing its title and a remote
 * image. getView reuses recycled cells through a ViewHolder kept in the view's tag. One
 * BitmapUtils, shared by all cells, loads each image from the server address joined with the
 * item's file path.
 */
package com.fenberix.woyaopao.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.Active;
import com.fenberix.woyaopao.http.HttpManager;

import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {
	private List<Active> homeActives;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public HomeGridViewAdapter(Context c, List<Active> homeActives) {
		this.mContext = c;
		this.homeActives = homeActives;
		bitmapUtils = new BitmapUtils(c);
	}

	@Override
	public int getCount() {
		return homeActives.size();
	}

	@Override
	public Object getItem(int position) {
		return homeActives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled convertView already carries its ViewHolder in the tag, so findViewById runs
		// only for newly inflated cells.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.homegrid_item, parent, false);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.active_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (homeActives != null && homeActives.size() != 0) {
			viewHolder.title.setText(homeActives.get(position).getActivitytitle());
			// Defaults are set before display on each bind, so a cell shows this placeholder while
			// loading and on failure, decoded as RGB_565.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(viewHolder.imageView, HttpManager.m_serverAddress
					+ homeActives.get(position).getFile_path());
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView title;
		public ImageView imageView;

	}
}
