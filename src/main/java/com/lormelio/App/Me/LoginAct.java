/*
 * Logs the user in with name and password, or through the WeChat, QQ or Weibo SDKs. Every server
 * call carries a state: 0 for password or first-time third-party login, and 1, 2 and 3 for WeChat,
 * QQ and Weibo token login. Any success goes to LoginSuccess, which stores the token and user info
 * and closes with RESULT_OK. A failed token login for states 1 to 3 retries as FirstThirdLogin,
 * using the key_id and loginJson that the auth callbacks saved.
 */
package com.lormelio.App.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAct extends BaseAct {
	//0微信  1QQ  2微博
	private int OpenType = 0;
	/**
	 * key_id holds the provider's account id (WeChat unionid, QQ openid or Weibo uid), and
	 * loginJson holds that provider's auth data. Both are filled before the token login is sent
	 * and are reused if it fails. OpenType above records which SDK is in flight.
	 */
	private String LoginCode = null;
	private String key_id = null;
	private JSONObject loginJson = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);
		
		((TextView)findViewById(R.id.tv_Title)).setText("用户登录");
		CreateSubmitRightButton("注册");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		LoginCode = null;
		key_id = null;
		loginJson = null;
		mSsoHandler = null;
		mAccessToken = null;
	}

	//登录点击事件
	public void LoginOnClick(View v) {
		EditText editLoginName = (EditText)findViewById(R.id.editLoginName);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);
		
		if (editLoginName.getText().toString().length() < 1) {
			ShowToast("请输入您的用户名！");
		}else if (editPassword.getText().toString().length()<1) {
			ShowToast("请输入您的用登录密码！");
		}else {
			SendHTTPMessage(true, GetString.getInstance().Login(), 
					PostString.getInstance().Login(
							editLoginName.getText().toString(),  
							editPassword.getText().toString()),
					0);
		}
	}
	
	@Override
	protected void HttpResultFirstOne(JSONObject json, int state)
			throws Exception {
		// All four login paths end in the same LoginSuccess.
		if (state == 0) {
			LoginSuccess(json);
		}else if (state == 1) {
			LoginSuccess(json);
		}else if (state == 2) {
			LoginSuccess(json);
		}else if (state == 3) {
			LoginSuccess(json);
		}
	}
	
	@Override
	protected void HttpResultError(JSONObject json, int state)
			throws JSONException {
		if (state == 0) {
			String code = json.optString("code");
			// Code 1004 gets its own message; every other password-login error uses the default
			// handling.
			if (code.equals("1004")) {//需要激活账户
				ShowToast("账号已被锁定，已向您绑定的手机号发送短信！请输入短信验证码进行激活！");
			}else {
				super.HttpResultError(json, state);
			}
		}else if (state == 1) {
			// The token login for this account failed, so it is resent as a first-time login
			// tagged with the provider name. Its reply arrives as state 0, so success reaches
			// LoginSuccess and an error reaches the branch above.
			SendHTTPMessage(true,
					GetString.getInstance().FirstThirdLogin(),
					PostString.getInstance().FirstThirdLogin("weixin",key_id,loginJson.toString()),
					0);
		}else if (state == 2) {
			SendHTTPMessage(true,
					GetString.getInstance().FirstThirdLogin(),
					PostString.getInstance().FirstThirdLogin("Qq",key_id,loginJson.toString()),
					0);
		}else if (state == 3) {
			SendHTTPMessage(true,
					GetString.getInstance().FirstThirdLogin(),
					PostString.getInstance().FirstThirdLogin("Weibo",key_id,loginJson.toString()),
					0);
		}else {
			super.HttpResultError(json, state);
		}
	}
	
	private void LoginSuccess(JSONObject json) throws Exception{
		// The token is kept on the application object as well as being passed to UserInfo below.
		// The name and password fields are saved as they stand, even after a third-party login.
		ALHAppliction.getInstance().Token = json.getString("X-Subject-Token");
		
		EditText editLoginName = (EditText)findViewById(R.id.editLoginName);
		EditText editPassword = (EditText)findViewById(R.id.editPassword);
		CheckBox cbAutoLogin = (CheckBox)findViewById(R.id.cbAutoLogin);
		
		UserInfo.getInstance().setUserInfo(this,
				editLoginName.getText().toString(), 
				editPassword.getText().toString(),
				json.toString(),
				cbAutoLogin.isChecked(), 
				ALHAppliction.getInstance().Token);
		
		setResult(RESULT_OK);
		CloseView();
	}
	
	
	@Override
	public void topRightOnClick(View v) {
		// Uses request code 0, so when ActivityRequst reports it this screen finishes without a
		// transition animation.
		ShowActivity(RegisterAct.class,0);
	}
	
	//忘记密码点击事件
	public void OnForgetPwd(View v){
		ShowActivity(ForgetPwdAct.class);
	}
	
	@Override
	protected void ActivityRequst(int requestCode,Intent data) {
		super.ActivityRequst(requestCode, data);
		if (requestCode == 0) {
			finish();
			overridePendingTransition(0, 0);
		}
	}
	
	
	//第三方登录========================================================
	public void OnWeixinLogin(View v){
		OpenType = 0;
		// The WeChat reply does not come back to this activity; onResume picks it up from
		// WXResult.
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "carjob_wx_login";
		ALHAppliction.getInstance().WxApi.sendReq(req);
	}
	
	public void OnQQLogin(View v){
		OpenType = 1;
		ALHAppliction.getInstance().QQApi.login(this, "all", QQlistener);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// WXResult is cleared right after being read so a later resume does not send the same code
		// twice. The code is exchanged for an access token as byte request 0.
		if (!ALHAppliction.getInstance().WXResult.equals("")) {
			LoginCode = ALHAppliction.getInstance().WXResult;
			ALHAppliction.getInstance().WXResult = "";
			
			SendHTTPByteMessage(true,
				"https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ ALHAppliction.getInstance().Weixin_APP_ID
				+ "&secret="
				+ ALHAppliction.getInstance().Weixin_APP_Secret
				+ "&code="
				+ LoginCode + "&grant_type=authorization_code", null ,0);
		}
	}
	
	@Override
	protected void HttpResultByte(byte[] res, int state) {
		// State 0 is the token-exchange reply. It is kept as loginJson, and its access_token and
		// openid are used to fetch user info as state 1.
		if (state == 0) {
			String jsonString = new String(res);
			try {
				JSONObject json = new JSONObject(jsonString);
				loginJson = json;
				SendHTTPByteMessage(true,
						"https://api.weixin.qq.com/sns/userinfo?access_token="
						+json.getString("access_token") + "&openid=" 
						+json.getString("openid"),null,1);
			} catch (Exception e) {
				ShowToast("授权登录失败！");
			}
		}else if(state == 1) {
			// State 1 is the user-info reply. Its unionid becomes key_id and is used for a token
			// login tagged 1.
			String jsonString = new String(res);
			try {
				key_id = new JSONObject(jsonString).getString("unionid");
				SendHTTPMessage(true, GetString.getInstance().Login(),
						PostString.getInstance().Tokens("weixin",key_id), 1);
			} catch (Exception e) {
				ShowToast("授权登录失败！");
			}
		}
	}
	
	//QQ授权的回调方法
	private IUiListener QQlistener = new IUiListener() {
		@Override
		public void onError(UiError error) {
			ShowToast("登录失败:"+error.errorMessage);
		}
		// On success the QQ openid becomes key_id and the whole response becomes loginJson, then
		// the token login is sent as state 2.
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject json = (JSONObject) response;
				loginJson =json;
				key_id = json.getString("openid");
				SendHTTPMessage(true, GetString.getInstance().Login(), 
						PostString.getInstance().Tokens("qq",key_id), 
						2);
			} catch (Exception ex) {
				ShowToast("QQ登录失败"+ex.getMessage());
			}
		}
		@Override
		public void onCancel() {
			
		}
	};
	
	//微博授权
	private SsoHandler mSsoHandler = null;
	private Oauth2AccessToken mAccessToken = null;
	/**
	 * OnWeibo starts Weibo authorization. mSsoHandler must stay set so onActivityResult can pass
	 * the SDK's result back to it.
	 */
	public void OnWeibo(View v){
		OpenType = 2;
		mSsoHandler = new SsoHandler(this, ALHAppliction.getInstance().mAuthInfo);
        mSsoHandler.authorize(mAuthListener);
	}
	
	private WeiboAuthListener mAuthListener = new WeiboAuthListener(){
		
		@Override
		public void onWeiboException(WeiboException exception) {
			ShowToast("微博授权登录失败:"+exception.getMessage());
		}
		
		@Override
		public void onComplete(Bundle values) {
			// The Weibo uid becomes key_id. If filling loginJson fails, only a toast is shown and
			// the state-3 login is still sent.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			key_id = mAccessToken.getUid();
			loginJson = new JSONObject();
			try {
				loginJson.put("Uid", mAccessToken.getUid());
				loginJson.put("PhoneNum", mAccessToken.getPhoneNum());
				loginJson.put("Token", mAccessToken.getToken());
			} catch (Exception ex) {
				ShowToast(ex.getMessage());
			}
			
			SendHTTPMessage(true, GetString.getInstance().Login(),
					PostString.getInstance().Tokens("weibo",key_id), 3);
		}
		
		@Override
		public void onCancel() {
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ and Weibo return their auth results here, so OpenType decides which SDK gets them;
		// WeChat (0) is not routed through this callback.
		if (OpenType == 1) {
			Tencent.onActivityResultData(requestCode, resultCode, data, QQlistener);
		}else if(OpenType == 2) {
			if (mSsoHandler != null) {
		        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		    }
		}
	}
}
