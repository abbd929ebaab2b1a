package com.tencent.tauth;

/** Stand-in for the QQ SDK (sign-in and share service that can't be had here): only the members the app calls. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
