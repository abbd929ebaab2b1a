package com.sina.weibo.sdk.exception;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
