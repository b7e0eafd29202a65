// Stand-in for the QQ open SDK (not served): an error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {
	public String errorMessage;
	public String errorDetail;

	public UiError(String errorMessage, String errorDetail) {
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
