package com.sina.weibo.sdk.auth;

import android.content.Context;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class AuthInfo {
	private final Context context;
	private final String appKey;

	/**
	 * Ignores redirectUrl and scope, unlike the Weibo SDK.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context.getApplicationContext();
		this.appKey = appKey;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}
}
