package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls. */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private String phoneNum = "";

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.uid = values.getString("uid", "");
		accessToken.token = values.getString("access_token", "");
		accessToken.phoneNum = values.getString("phone_num", "");
		return accessToken;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getPhoneNum() {
		return phoneNum;
	}
}
