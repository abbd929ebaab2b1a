package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK (sign-in and share service that can't be had here): only the members the app calls. */
public abstract class BaseReq {
	public String transaction;
}
