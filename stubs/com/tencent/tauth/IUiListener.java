// Stand-in for the QQ SDK's callback: login, user info and share answers arrive here.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
