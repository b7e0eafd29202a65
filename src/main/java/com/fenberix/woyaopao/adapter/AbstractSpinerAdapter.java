/*
 * Backs a drop-down list of strings: each row inflates spiner_item_layout, shows the string at its
 * position and aligns the text by the gravity stored through setGravity. The caller's list is kept
 * by reference rather than copied, so edits made to it appear once the adapter is asked to redraw.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

import java.util.ArrayList;
import java.util.List;

public class AbstractSpinerAdapter extends BaseAdapter {

	public interface IOnItemSelectListener {
		public void onItemClick(int pos);
	}

	public static class ViewHolder {
		public TextView mTextView;
	}

	private Context mContext;
	public List<String> mObjects = new ArrayList<String>();
	private LayoutInflater mInflater;
	@SuppressWarnings("unused")
	private int mSelectItem = 0;
	/**
	 * Gravity flags applied to every row's text, 3 until setGravity is called; a change only
	 * reaches rows built after it.
	 */
	private int pos = 3;

	public AbstractSpinerAdapter(Context context, List<String> itemlist) {
		mContext = context;
		mObjects = itemlist;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		// Calls toString on the element, so a null entry in the list throws NullPointerException
		// here.
		return mObjects.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled; the holder set as the tag is not read back by this method.
		convertView = mInflater.inflate(R.layout.spiner_item_layout, null);

		ViewHolder holder = new ViewHolder();
		holder.mTextView = (TextView) convertView.findViewById(R.id.textView);
		holder.mTextView.setText(getItem(position).toString());
		holder.mTextView.setGravity(pos);
		convertView.setTag(holder);
		return convertView;
	}

	// 文字的Gravity值
	public void setGravity(int pos) {
		this.pos = pos;
	}

}
