package com.lormelio.App;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.DataBase.SystemInfo;
import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.Main.MainAct;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that leaves after a 3 s delay and, when auto-login is on, only after the login
 * request ends or a further 10 s pass.
 */
public class Welcome extends BaseAct {
	
	private boolean isLogin=false;
	private String LoginName=null;
	private String LoginPwd=null;
	/**
	 * Moving on needs both isSleep (delay done) and isLogin (login finished, failed, not needed or
	 * timed out).
	 */
	boolean isSleep=false;
	private boolean isClose=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_welcome);
	}

	@Override
	protected void InitView() {
		super.InitView();
		Sleep(3000, 1);
		if (UserInfo.getInstance().getAutoLogin(this)) {
			HashMap<String, Object> Hs = UserInfo.getInstance()
					.getUserLoginInfo(this);
			LoginName = Hs.get("loginName").toString();
			LoginPwd = Hs.get("loginPassword").toString();
			SendHTTPMessage(false, GetString.getInstance().Login(),
					PostString.getInstance().Login(LoginName, LoginPwd), 0);
		} else
			isLogin=true;

	}

	@Override
	protected void sleepResult(int state) {
		if(state==1){
			isSleep=true;
			if(!isLogin){
				// Login is still pending, so wait up to 10 s more as state 2, which then forces
				// isLogin.
				Sleep(10000, 2);
			}else{
				String versionName=""; 
				try{
					PackageManager manager = getPackageManager();
					versionName = manager.getPackageInfo(getPackageName(), 0).versionName;
				}catch(Exception ex){}
				String HelpVersion=SystemInfo.getInstance().GetHelpVersion(this);
				// The old value is read first, so NavigationAct appears only once for each
				// installed versionName.
				SystemInfo.getInstance().SetHelpVersion(this,versionName);
				// Lets onResume finish this activity if it comes back to the front.
				isClose=true;
				Intent intent=new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				if(versionName.equals(HelpVersion)&&!HelpVersion.equals(""))
					intent.setClass(this,MainAct.class);
				else
					intent.setClass(this,NavigationAct.class);
				startActivity(intent);
				finish();
				// Called after finish to suppress the exit animation.
				overridePendingTransition(0, 0);
			}
		}else if(state==2){
			isLogin=true;
			// If the 3 s delay has already ended, move on now.
			if(isSleep)
				sleepResult(1);
		}
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state)
			throws Exception {
		if (state ==0){
			// State 0 is the auto-login request; its token is kept on the application and saved
			// with the credentials.
			ALHAppliction.getInstance().Token = json.getString("X-Subject-Token");
			UserInfo.getInstance().setUserInfo(this, LoginName, LoginPwd,json.toString(), true,ALHAppliction.getInstance().Token);
			isLogin=true;
			if(isSleep)
				sleepResult(1);
		}
	}

	protected void HttpResultError(JSONObject json, int state) throws JSONException {
		// A failed login still lets the splash move on.
		if(state==0){
			isLogin=true;
			if(isSleep)
				sleepResult(1);
		}
	}
	
	protected void onResume() {
		super.onResume();
		if(isClose)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginName=null;
		LoginPwd=null;
	}
	
}
