/*
 * Process-wide holder that exists before any screen. onCreate stores itself in the static
 * instance, reads the backend hosts and service keys from the manifest meta-data, records the
 * installed version name and builds the QQ, Weixin and Weibo objects from those keys. Screens read
 * and write its public fields directly, such as Token, AllFinish and CustomUserID, so it serves as
 * their shared session state.
 */
package com.lormelio.App;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

/**
 * The application: session token, backend addresses (from the manifest's meta-data), versions and
 * the sign-in and share services.
 */
public class ALHAppliction extends Application {

	private static ALHAppliction instance;

	public static ALHAppliction getInstance() {
		return instance;
	}

	public String Token = "";
	public String HttpHost = "";
	public String WebHost = "";
	public String ClientVersion = "";
	public String ServerVersion = "";
	public boolean IsRunApp = false;
	public boolean AllFinish = false;
	/** The IM id of the chat on screen, if any. */
	public String CustomUserID = null;
	public String TempId = null;
	public String WXResult = "";

	public String QQAppKey = "";
	public String Weixin_APP_ID = "";
	public String Weixin_APP_Secret = "";
	public String Weibo_APP_KEY = "";
	public Tencent QQApi;
	public IWXAPI WxApi;
	public AuthInfo mAuthInfo;
	public IWeiboShareAPI mWeibo;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that screens and listeners started afterwards can reach it
		// through getInstance.
		instance = this;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle settings = info.metaData;
			HttpHost = settings.getString("HttpHost");
			WebHost = settings.getString("WebHost");
			QQAppKey = settings.getString("QQAppKey");
			Weixin_APP_ID = settings.getString("Weixin_APP_ID");
			Weixin_APP_Secret = settings.getString("Weixin_APP_Secret");
			Weibo_APP_KEY = settings.getString("Weibo_APP_KEY");
			ClientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Reached only if this app's own package cannot be found; startup is aborted with an
			// unchecked exception.
			throw new IllegalStateException(ex);
		}
		// Both versions start equal, so MainAct's update dot stays hidden until something assigns
		// a different ServerVersion.
		ServerVersion = ClientVersion;
		// The service objects are built after the meta-data read because they take the keys and
		// WebHost read above.
		QQApi = Tencent.createInstance(QQAppKey, this);
		WxApi = new IWXAPI(this, Weixin_APP_ID);
		WxApi.registerApp(Weixin_APP_ID);
		mAuthInfo = new AuthInfo(this, Weibo_APP_KEY, "http://" + WebHost + "/", "all");
		mWeibo = new IWeiboShareAPI(Weibo_APP_KEY);
		mWeibo.registerApp();
	}
}
