/*
 * Binds a list of shop orders to list rows, inflating one shoporderitem layout per row. getView
 * reuses recycled rows through a ViewHolder kept as the view tag. It then fills in the amount,
 * order number, creation time, pay status and a thumbnail from the order at that position.
 * Thumbnails load asynchronously through one BitmapUtils instance that all rows share.
 */
package com.fenberix.woyaopao.adapter;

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
import com.fenberix.woyaopao.entity.ShopOrder;
import com.fenberix.woyaopao.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShopOrderListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ShopOrder> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public ShopOrderListAdapter(Context context, List<ShopOrder> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The adapter keeps the caller's list reference, so changes the caller makes to that list
		// appear after the list widget refreshes.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are just positions, so an order's ID shifts when orders before it are inserted
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shoporderitem, null);
			holder = new ViewHolder();
			holder.orderamount_tv=(TextView) convertView.findViewById(R.id.orderamount_tv);
			holder.ordernumber=(TextView) convertView.findViewById(R.id.ordernumber);
			holder.orderstatus_tv=(TextView) convertView.findViewById(R.id.orderstatus_tv);
			holder.ordertime_time=(TextView) convertView.findViewById(R.id.ordertime_time);
			holder.orderimg = (ImageView) convertView.findViewById(R.id.orderimg);
			// Storing the holder on the row lets later binds of a recycled row skip the
			// findViewById lookups.
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShopOrder order=list.get(position);
		holder.orderamount_tv.setText("¥"+order.getAmount());
		holder.ordernumber.setText("订单号:"+order.getOrder_id());

		// This text stays as the fallback if formatting the creation time throws.
		String time = "未知";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// createtime is treated as seconds and scaled to milliseconds, so a value of 90
			// becomes 90000 ms.
			Date date = new Date(order.getCreatetime() * 1000L);
			time = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.ordertime_time.setText(time);
		holder.orderstatus_tv.setText(order.getPay_status());
		// When Util.isEmpty reports the URL empty, the fallback drawable is set directly and
		// BitmapUtils is not asked to load anything.
		if (Util.isEmpty(list.get(position).getS_url())) {
			holder.orderimg.setImageResource(R.drawable.error_defalt);
		} else {
			// The defaults are set right before display so that this request uses the placeholder,
			// the failure image and RGB_565 decoding.
			bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			bitmapUtils.display(holder.orderimg, list.get(position).getS_url());
		}
		return convertView;
	}

	class ViewHolder {
		TextView orderamount_tv,ordernumber,orderstatus_tv,ordertime_time;
		ImageView orderimg;
	}
}
