/*
 * Sets up the title bar of the 我要说 posting screen: a 取消 cancel label on the left, a greyed-out 发布
 * publish label on the right, and the title. The activity is its own click listener, and onClick
 * closes the screen only when the left button is tapped.
 */
package com.fenberix.woyaopao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

public class FabuWantTosayActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Left title-bar container; it is made visible and routed to onClick so a tap closes the
	 * screen.
	 */
	private RelativeLayout titlebar_btn_tv;
	private TextView titlebartv_left;
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_text;
	private TextView titlebar_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fabuwanttosay);
		initView();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here searches the
	 * activity_fabuwanttosay layout.
	 */
	private void initView(){
		titlebar_btn_tv = (RelativeLayout)this.findViewById(R.id.titlebar_btn_tv);
		titlebar_btn_tv.setVisibility(View.VISIBLE);
		titlebar_btn_tv.setOnClickListener(this);
		titlebartv_left = (TextView)this.findViewById(R.id.titlebartv_left);
		titlebartv_left.setText("取消");
		titlebartv_left.setTextColor(getResources().getColor(R.color.bottom_text_normal));
		
		titlebar_btn_right = (RelativeLayout)this.findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setVisibility(View.VISIBLE);
		titlebar_btn_tv.setOnClickListener(this);
		titlebar_text = (TextView)this.findViewById(R.id.titlebar_text);
		titlebar_text.setText("发布");
		titlebar_text.setTextColor(getResources().getColor(R.color.unclickable));
		//发布按钮暂时设置为不可点击
		titlebar_btn_right.setClickable(false);
		
		titlebar_title = (TextView)this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("我要说");
	}
	
	@Override
	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		if(v.getId() == R.id.titlebar_btn_tv){
			this.finish();
		}
	}

}
