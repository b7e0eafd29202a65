/*
 * Shows the answers of a sign-up form as a grouped card of label and value rows, one per
 * ActiveSignUpDynamic. An entry whose fieldtype is 图片 gets an image row loaded from the server
 * path in its content. Any other type gets a text row, with 未填写 when the content is empty.
 * Backgrounds switch between top, middle and bottom pieces by position. Tapping the image opens
 * ViewPagerActivity with a one-item list holding that entry's content.
 */
package com.fenberix.woyaopao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.entity.ActiveSignUpDynamic;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;
import com.fenberix.woyaopao.view.photoview.ViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

public class ActiveSignupinfoListAdapter extends BaseAdapter{
	private List<ActiveSignUpDynamic> list;
	private LayoutInflater inflater;
	private Context context;
	private BitmapUtils bitmapUtils;
	public ActiveSignupinfoListAdapter(Context context,List<ActiveSignUpDynamic> list){
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		// The loader is configured per bind in getView rather than here, and only on the image
		// branch.
		bitmapUtils = new BitmapUtils(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.signupactiveinfoitem,null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.label);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.view = (LinearLayout) convertView.findViewById(R.id.view);
			holder.line = convertView.findViewById(R.id.line);
			
			holder.tvview=(RelativeLayout)convertView.findViewById(R.id.tvview);
			holder.imgview = (RelativeLayout) convertView.findViewById(R.id.imgview);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.label_img = (TextView) convertView.findViewById(R.id.label_img);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ActiveSignUpDynamic activeSignUpDynamic = list.get(position);
		
		// The literal comes first, so a null fieldtype falls through to the text branch instead of
		// throwing.
		if(("图片".equals(activeSignUpDynamic.getFieldtype()))){
			holder.tvview.setVisibility(View.GONE);
			holder.imgview.setVisibility(View.VISIBLE);
			if (Util.isEmpty(activeSignUpDynamic.getContent())) {
				holder.content.setText("未上传");
			} else {
				bitmapUtils.configDefaultLoadingImage(R.drawable.error_defalt);
				bitmapUtils.configDefaultLoadFailedImage(R.drawable.error_defalt);
				bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
				// The image URL is the server address followed by the content value, so for image
				// fields content holds a server-relative path.
				bitmapUtils.display(
						holder.img,
						HttpManager.m_serverAddress+activeSignUpDynamic.getContent());
				holder.content.setText(activeSignUpDynamic.getContent());
			}

		}  else {
			holder.tvview.setVisibility(View.VISIBLE);
			holder.imgview.setVisibility(View.GONE);
			if (Util.isEmpty(activeSignUpDynamic.getContent())) {
				holder.content.setText("未填写");
			}else holder.content.setText(activeSignUpDynamic.getContent()); 
		}
		
		// The label is written to both label views because only one of tvview and imgview is
		// visible, depending on the branch above.
		holder.label.setText(activeSignUpDynamic.getFieldname());
		holder.label_img.setText(activeSignUpDynamic.getFieldname());
		// The first row gets the top background and the last row gets the bottom one with its
		// divider hidden. A one-row list takes the first branch, so it gets the top background
		// with the divider shown.
		if(position == 0){ 
			holder.view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.topitembg));
			holder.line.setVisibility(View.VISIBLE);
		}else if (position == list.size()-1) {
			holder.view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bottomitembg));
			holder.line.setVisibility(View.GONE);
		}else{
			holder.view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.middleitembg));
			holder.line.setVisibility(View.VISIBLE);
		}
		// A new one-element list is built on every bind, so the click listener below opens only
		// this row's content.
		final ArrayList<String> dataList=new ArrayList<String>();
		dataList.clear();
		dataList.add(activeSignUpDynamic.getContent());
		
		// The listener is reattached on every bind, so a recycled row opens its current entry; it
		// is set even on text rows, where the image view is hidden.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ViewPagerActivity.class);
				intent.putStringArrayListExtra("imagelist", dataList);
				intent.putExtra("index", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView label; //标签
		TextView content; //内容
		LinearLayout view;
		View line;
		
		RelativeLayout tvview;
		
		RelativeLayout imgview;
	    ImageView img;  //图片
	    TextView label_img; //标签
	}
	

}
