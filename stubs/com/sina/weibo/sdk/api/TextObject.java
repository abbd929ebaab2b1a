package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class TextObject {
	public String text;
}
