package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls.
 * A share request goes to the app's own answer screen (the activity that handles ACTION_RESPONSE),
 * as the Weibo client would send it back; handleWeiboResponse reads the answer from the intent.
 */
public class IWeiboShareAPI {
	public static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	public static final String KEY_ERRCODE = "_weibo_resp_errcode";
	public static final String KEY_ERRMSG = "_weibo_resp_errstr";
	public static final String KEY_TRANSACTION = "_weibo_transaction";

	private final String appKey;

	public IWeiboShareAPI(String appKey) {
		this.appKey = appKey;
	}

	public boolean registerApp() {
		return appKey != null;
	}

	/**
	 * Only checks that a key was given; the Weibo SDK registers the app with the installed Weibo
	 * client.
	 */
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		Intent intent = new Intent(ACTION_RESPONSE);
		intent.setPackage(activity.getPackageName());
		intent.putExtra(KEY_ERRCODE, 2);
		intent.putExtra(KEY_ERRMSG, "没有安装新浪微博客户端");
		intent.putExtra(KEY_TRANSACTION, request.transaction);
		activity.startActivity(intent);
		return true;
	}

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.errCode = intent.getIntExtra(KEY_ERRCODE, 0);
		response.errMsg = intent.getStringExtra(KEY_ERRMSG);
		response.transaction = intent.getStringExtra(KEY_TRANSACTION);
		handler.onResponse(response);
		return true;
	}
}
