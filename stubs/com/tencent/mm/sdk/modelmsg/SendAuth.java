package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK (sign-in and share service that can't be had here): only the members the app calls. */
public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}
}
