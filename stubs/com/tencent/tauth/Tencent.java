package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (sign-in and share service that can't be had here): only the members the app calls.
 * Sign-in completes at once with an openid made on this device and kept in its preferences;
 * sharing answers that QQ is not installed.
 */
public class Tencent {
	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("qq_stub", Context.MODE_PRIVATE);
		String openid = prefs.getString("openid", "");
		if (openid.equals("")) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openid).commit();
		}
		try {
			JSONObject response = new JSONObject();
			response.put("openid", openid);
			response.put("appid", appId);
			response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
			listener.onComplete(response);
		} catch (Exception ex) {
			listener.onError(new UiError(-1, ex.getMessage(), null));
		}
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "没有安装QQ客户端", params.getString("targetUrl")));
	}

	/**
	 * Always false and never calls listener in this stub; the QQ SDK hands a sign-in or share
	 * result from the activity result to listener.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
