package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the Weibo SDK (sign-in and share service that can't be had here): only the members the app calls.
 * Authorization completes at once with a uid made on this device and kept in its preferences.
 */
public class SsoHandler {
	private final Activity activity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences("weibo_stub", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", "");
		if (uid.equals("")) {
			uid = String.valueOf(1000000000L + new Random().nextInt(1000000000));
			prefs.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("phone_num", "");
		listener.onComplete(values);
	}

	/**
	 * Empty in this stub; the Weibo SDK hands the sign-in activity result on to the listener given
	 * to authorize.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
