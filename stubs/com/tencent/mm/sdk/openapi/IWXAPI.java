package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK (sign-in and share service that can't be had here): only the members the app calls. WeChat is never installed here: every check says no and nothing is sent. */
public class IWXAPI {
	private final Context context;
	private final String appId;

	public IWXAPI(Context context, String appId) {
		this.context = context.getApplicationContext();
		this.appId = appId;
	}

	/**
	 * Only compares ids here; the WeChat SDK registers the app with WeChat.
	 */
	public boolean registerApp(String appId) {
		return this.appId.equals(appId);
	}

	public boolean isWXAppInstalled() {
		return false;
	}

	public boolean isWXAppSupportAPI() {
		return false;
	}

	public boolean sendReq(BaseReq req) {
		Toast.makeText(context, "没有安装微信", Toast.LENGTH_SHORT).show();
		return false;
	}
}
