package com.tencent.tauth;

/** Stand-in for the QQ SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
