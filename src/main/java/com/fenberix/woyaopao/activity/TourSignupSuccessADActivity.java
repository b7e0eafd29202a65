/*
 * Shows the screen after a tour sign-up succeeds, filled from Intent extras read in onCreate and
 * bound to views in initView, which must run after setContentView. It displays the project type
 * and user name, and loads an advertising image from the server address joined with a relative
 * picture path. Each click, and the back key, first tries to finish the tournament info screen
 * through its static instance. It then closes this screen, in some cases opening the sign-up
 * details or ad page first.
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

public class TourSignupSuccessADActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in onCreate; also serves as the Context for BitmapUtils and the Intents built in
	 * onClick.
	 */
	public static TourSignupSuccessADActivity activityInstance = null;

	private RelativeLayout titlebar_btn_back;
	private TextView titlebar_title;
	private ImageView adimg;
	private TextView tishitv;

	private String modeid;
	private String uname;
	private String ADUrl;
	private String title;
	private String matchapplyid;
	private String projecttype;
	private String ADpicurl;
	private TextView proname;
	private TextView unametv;
	private TextView tolist;
	private TextView toinfo;
	private BitmapUtils bitmapUtils;
	private int isapplyaudited;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		activityInstance = this;
		title = getIntent().getStringExtra("title");
		ADUrl = getIntent().getStringExtra("ADUrl");
		ADpicurl = getIntent().getStringExtra("ADpicurl");
		uname = getIntent().getStringExtra("uname");
		modeid = getIntent().getStringExtra("modeid");
		// Defaults to 0 when the extra is absent.
		isapplyaudited = getIntent().getIntExtra("isapplyaudited", 0);
		matchapplyid = getIntent().getStringExtra("matchapplyid");
		projecttype = getIntent().getStringExtra("projecttype");
		bitmapUtils = new BitmapUtils(activityInstance);
		setContentView(R.layout.activity_toursignupsuccessad);
		initView();
	}

	private void initView() {

		titlebar_btn_back = (RelativeLayout) findViewById(R.id.titlebar_btn_back);
		titlebar_btn_back.setOnClickListener(this);
		titlebar_btn_back.setVisibility(View.VISIBLE);
		titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText("报名成功");
		proname = (TextView) findViewById(R.id.proname);
		unametv = (TextView) findViewById(R.id.uname);
		tolist = (TextView) findViewById(R.id.tolist);
		toinfo = (TextView) findViewById(R.id.toinfo);

		tolist.setText("返回赛事列表");

		tolist.setOnClickListener(this);
		toinfo.setOnClickListener(this);

		adimg = (ImageView) findViewById(R.id.adimg);
		adimg.setOnClickListener(this);
		
		tishitv = (TextView)findViewById(R.id.tishi);
		
		// Empty values leave the layout's own text in place.
		if(!Util.isEmpty(projecttype)){
			proname.setText(projecttype);
		}
		
		if(!Util.isEmpty(uname)){
			unametv.setText(uname);
		}
		
		// The same placeholder shows while loading and on failure; RGB_565 stores two bytes per
		// pixel instead of four. With no picture path nothing is loaded.
		if (!Util.isEmpty(ADpicurl)) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.bmgg);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.bmgg);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			// The path is appended with no separator added, so it must fit directly after the
			// server address.
			bitmapUtils.display(adimg, new StringBuilder(
					String.valueOf(HttpManager.m_serverAddress)).append(ADpicurl).toString());
		}
	}

	@Override
	public void onClick(View v) {
		// Runs for every clicked view; if the tournament screen's instance is null, the
		// NullPointerException is caught and printed so the click still proceeds.
		try {
			TournamentInfoActivity.activityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int id = v.getId();
		switch (id) {
		case R.id.titlebar_btn_back:
			finish();
			break;
		case R.id.tolist:
			try {
				TournamentInfoActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			break;
		case R.id.toinfo:
			// Passes the two ids the details screen reads, then finishes so back does not return
			// here.
			Intent intent = new Intent(activityInstance, SignUpTourInfoActivity.class);
			intent.putExtra("modeid", modeid);
			intent.putExtra("matchapplyid",matchapplyid);
			startActivity(intent);
			finish();
			break;
		case R.id.adimg:
			// Without an ad URL, tapping the image does nothing.
			if (!Util.isEmpty(ADUrl)) {
				Intent adintent = new Intent(activityInstance,ADActivity.class);
				adintent.putExtra("adurl", ADUrl);
				startActivity(adintent);
				finish();
				
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes the tournament info screen as well, so back skips past it.
		try {
			TournamentInfoActivity.activityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
}
