package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class BaseResponse {
	public int errCode;
	public String errMsg;
	public String transaction;
}
