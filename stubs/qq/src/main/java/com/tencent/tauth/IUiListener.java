// Stand-in for the QQ open SDK (not served): the callback of login, share and get_user_info.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
