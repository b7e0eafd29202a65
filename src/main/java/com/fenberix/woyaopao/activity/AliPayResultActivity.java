/*
 * Shows a payment-result screen and routes each tap back to the sign-up screen. The title-bar
 * button, the details link and the back key set SignUpTourInfoActivity.isrefresh before closing.
 * The back-to-list link does not set that flag. Instead it also finishes the
 * SignUpTourInfoActivity instance held in that class's static field.
 */
package com.fenberix.woyaopao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;

public class AliPayResultActivity extends Activity implements View.OnClickListener{
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_title;
	private TextView titlebar_text;
	
	private TextView payresult;
	private TextView viewinfo;
	private TextView backlist;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		//去掉标题栏   用于隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested before any content is set, since window features
		// cannot be changed once the content view exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		titlebar_text = (TextView) this.findViewById(R.id.titlebar_text);
		titlebar_text.setText("完成");
		titlebar_text.setTextColor(getResources().getColor(R.color.orange));
		titlebar_btn_right = (RelativeLayout) findViewById(R.id.titlebar_btn_right);
		titlebar_btn_right.setVisibility(View.VISIBLE);
		titlebar_btn_right.setOnClickListener(this);
		titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("支付结果");
		payresult = (TextView) this.findViewById(R.id.payresult);
		
		backlist = (TextView) this.findViewById(R.id.backlist);
		viewinfo = (TextView) this.findViewById(R.id.viewinfo);
		backlist.setOnClickListener(this);
		viewinfo.setOnClickListener(this);
		
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.titlebar_btn_right){
			SignUpTourInfoActivity.isrefresh = true;
			finish();
		}else if(v.getId() == R.id.backlist){
			try {
				// Any exception while finishing the stored instance is printed and ignored, so
				// this screen still closes.
				SignUpTourInfoActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}else if(v.getId() == R.id.viewinfo){//返回赛事详情
			SignUpTourInfoActivity.isrefresh = true;
			finish();
		}
		
	}


	@Override
	public void onBackPressed() {
		// The back key acts like the title-bar button.
		SignUpTourInfoActivity.isrefresh = true;
		super.onBackPressed();
	}

	
}
