/*
 * Shows the result screen after an event sign-up. onCreate reads the event title, user name,
 * module id, application id, audit flag and ad link and picture path from the launching Intent,
 * then initView fills the labels and loads the ad image. Each click and each back press first
 * closes the screen held in ActiveInfoActivity.activityInstance. The click then closes this
 * screen, optionally opening the signed-up event details or the ad page first.
 */
package com.fenberix.woyaopao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.http.HttpManager;
import com.fenberix.woyaopao.utils.Util;

public class ActiveSignupSuccessADActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title, unametv, tolist, toinfo, tishitv;
	private String title, uname, modeid, activityappyid;// 活动名称 用户名 跳转列表需要
														// 活动模块id
	private ImageView adimg;
	private String ADUrl, ADpicurl;// 广告链接 广告图片地址
	private BitmapUtils bitmapUtils;
	private TextView proname;
	private int isapplyaudited;//是否需要审核0:不需要1:需要

	/**
	 * Assigned in onCreate and used as the Context for BitmapUtils and for the Intents built in
	 * onClick.
	 */
	public static ActiveSignupSuccessADActivity activityInstance = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		activityInstance = this;
		title = getIntent().getStringExtra("title");
		ADUrl = getIntent().getStringExtra("ADUrl");
		ADpicurl = getIntent().getStringExtra("ADpicurl");
		uname = getIntent().getStringExtra("uname");
		modeid = getIntent().getStringExtra("modeid");
		// A missing extra defaults to 0, so the plain "报名成功" message is shown.
		isapplyaudited = getIntent().getIntExtra("isapplyaudited", 0);
		activityappyid  = getIntent().getStringExtra("activityappyid");
		bitmapUtils = new BitmapUtils(activityInstance);
		// The layout must be set before initView, since its findViewById calls need it.
		setContentView(R.layout.activity_activesignupsuccessad);
		initView();
	}

	private void initView() {
		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);// 返回
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("报名成功");
		proname = (TextView) findViewById(R.id.proname);
		unametv = (TextView) findViewById(R.id.uname);
		tolist = (TextView) findViewById(R.id.tolist);
		toinfo = (TextView) findViewById(R.id.toinfo);
		tolist.setOnClickListener(this);
		toinfo.setOnClickListener(this);
		adimg = (ImageView) findViewById(R.id.adimg);
		adimg.setOnClickListener(this);
		tishitv = (TextView) findViewById(R.id.tishi);
		
		if(!Util.isEmpty(title))
		proname.setText(title);
		if(!Util.isEmpty(uname))
		unametv.setText(uname);

		// With no picture path, no image is loaded, but adimg still opens ADActivity with ADUrl
		// when tapped.
		if(!Util.isEmpty(ADpicurl)){
			// 加载默认图片
			bitmapUtils.configDefaultLoadingImage(R.drawable.bmgg);
			// 加载失败默认图片
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.bmgg);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// ADpicurl is appended to the server address, so it is treated as a relative path.
			bitmapUtils
					.display(adimg, HttpManager.m_serverAddress + ADpicurl);
		}
		if(isapplyaudited == 0){
			tishitv.setText("报名成功");
		}else{
			tishitv.setText("提交报名申请成功");
		}
	}

	@Override
	public void onClick(View v) {
		// If that instance is null, the exception is caught and printed, so the click is still
		// handled.
		try {
			ActiveInfoActivity.activityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (v.getId() == R.id.titlebar_btn_back) {
			finish();
		} else if (v.getId() == R.id.tolist) {
			finish();
		} else if (v.getId() == R.id.toinfo) {
			Intent intent = new Intent(activityInstance,
					SignUpActiveInfoActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("activityappyid", activityappyid);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.adimg) {
			Intent intent = new Intent(activityInstance, ADActivity.class);
			intent.putExtra("adurl", ADUrl);// 广告链接
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Same close as in onClick, done before the default back handling finishes this screen.
		try {
			ActiveInfoActivity.activityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
}
