// Stand-in for the WeChat SDK (not served): base of the answers WeChat hands back to the app's
// wxapi activities, carried in the Intent's extras (toBundle/fromBundle).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wx_command_type", getType());
		bundle.putInt("_wx_errcode", errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wx_errcode");
	}
}
