package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
