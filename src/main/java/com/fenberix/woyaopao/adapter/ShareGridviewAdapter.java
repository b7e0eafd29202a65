/*
 * Fills a grid of share targets from two parallel arrays, one of drawable ids and one of string
 * resource ids. Index i of each array gives one cell's icon and label.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

/** 分享对话框里的图标和名称（微信好友、朋友圈、微博……） */
public class ShareGridviewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int[] icons;// 图标
	private int[] names;// 名称的字符串资源

	public ShareGridviewAdapter(Context context, int[] icons, int[] names) {
		this.inflater = LayoutInflater.from(context);
		this.icons = icons;
		this.names = names;
	}

	@Override
	public int getCount() {
		// The count comes from icons alone, so names must be at least as long. A shorter names
		// array throws ArrayIndexOutOfBoundsException in getView.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id boxed as an Integer, not the text itself.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_grid_item, null);
			holder = new ViewHolder();
			holder.menu_icon = (ImageView) convertView.findViewById(R.id.menu_icon);
			holder.menu_text = (TextView) convertView.findViewById(R.id.menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.menu_icon.setImageResource(icons[position]);
		// setText with an int treats it as a string resource id, which is why names holds ids
		// rather than strings.
		holder.menu_text.setText(names[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView menu_icon;
		TextView menu_text;
	}
}
