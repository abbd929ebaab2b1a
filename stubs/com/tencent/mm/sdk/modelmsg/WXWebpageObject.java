package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
