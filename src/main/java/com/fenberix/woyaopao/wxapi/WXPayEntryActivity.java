/*
 * Receives WeChat Pay results: onCreate and onNewIntent pass the intent to the SDK, which calls
 * onResp. onResp shows a toast for a cancelled or failed payment, stores the result code through
 * WeixinSp and closes the screen. The title-bar button, the layout's two text buttons and the back
 * key set SignUpTourInfoActivity.isrefresh or finish the sign-up or payment screens through their
 * static activityInstance fields.
 */
package com.fenberix.woyaopao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberix.woyaopao.R;
import com.fenberix.woyaopao.activity.SignUpTourInfoActivity;
import com.fenberix.woyaopao.activity.ToPayActivity;
import com.fenberix.woyaopao.database.WeixinSp;
import com.fenberix.woyaopao.utils.CommonUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener{
	
	private IWXAPI api;
	
	private TextView titlebar_text;
	private RelativeLayout titlebar_btn_right;
	private TextView titlebar_title;
	private TextView payresult,backlist,viewinfo;

    private WeixinSp weixinSp = new WeixinSp(WXPayEntryActivity.this);
    public static boolean isWXPaySuccess = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.pay_result);
    	
    	titlebar_text = (TextView)findViewById(R.id.titlebar_text);
    	titlebar_text.setText("完成");
    	titlebar_text.setTextColor(getResources().getColor(R.color.orange));
    	titlebar_btn_right = (RelativeLayout)findViewById(R.id.titlebar_btn_right);
    	titlebar_btn_right.setVisibility(View.VISIBLE);
    	titlebar_btn_right.setOnClickListener(WXPayEntryActivity.this);
    	titlebar_title = (TextView)findViewById(R.id.titlebar_title);
    	titlebar_title.setText("支付结果");
    	
    	payresult = (TextView)findViewById(R.id.payresult);
    	backlist = (TextView)findViewById(R.id.backlist);
    	viewinfo = (TextView)findViewById(R.id.viewinfo);
    	backlist.setOnClickListener(WXPayEntryActivity.this);
    	viewinfo.setOnClickListener(WXPayEntryActivity.this);
    	
    	// Cleared on every creation of this screen.
    	isWXPaySuccess = false;
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest result when the activity is reused
		// rather than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
    	if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
    		
    		// errCode 0 is success with no toast; -2 is shown as a user cancel and every other
    		// nonzero code as a failure.
    		if(resp.errCode!=0){
    			if(resp.errCode==-2){
    				CommonUtils.ShowToast(this, "取消支付");
    			}
    			else 
    				CommonUtils.ShowToast(this, "支付失败");
    		}
            
    	}
    	// The code is saved for every response type, not only payments, and the screen then
    	// closes.
    	weixinSp.savePayResult(resp.errCode);
    	finish();
    }

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.titlebar_btn_right){
			// Marks the sign-up info screen for a reload, then closes the payment screen and this
			// one.
			SignUpTourInfoActivity.isrefresh = true;
			try {
				// If activityInstance is null, the resulting exception is caught and logged so the
				// click still closes this screen.
				ToPayActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}else if(v.getId()==R.id.backlist){
			try {
				// Closes the sign-up info screen but leaves this activity open.
				SignUpTourInfoActivity.activityInstance.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v.getId()==R.id.viewinfo){
			SignUpTourInfoActivity.isrefresh = true;
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same effect as the title-bar button before the default back handling closes this screen.
		SignUpTourInfoActivity.isrefresh = true;
		try {
			ToPayActivity.activityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}
	
}
