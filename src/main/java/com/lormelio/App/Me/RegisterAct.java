/*
 * Registers a new account through a chain of requests. A verification code request returns
 * signKey, the register form is checked and sent with that key, and on success the same name and
 * password are used to log in. The login reply's token and the user info are then stored, and
 * identity selection opens. The fields Phone, signKey and verficationControl carry state between
 * the button handlers and the replies, and onDestroy clears them. The layout and title are chosen
 * from the runtime class name, so the class also serves a reset-password screen.
 */
package com.lormelio.App.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.VerificationControl;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import org.json.JSONObject;

public class RegisterAct extends BaseAct 
{
	/**
	 * Created on each valid verification request. OnRegister treats null as meaning no code has
	 * been requested yet.
	 */
	protected VerificationControl 	verficationControl 	= null;
	/**
	 * Phone number as typed when the code was requested. OnRegister requires the phone field to
	 * still hold exactly this value.
	 */
	protected String 				Phone 				= null;
	/**
	 * Key from the state 0 reply, sent with the register request. It is null until that reply
	 * arrives.
	 */
	protected String 				signKey 			= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Only these two exact class names get a layout here; any other subclass must set its own
		// content view.
		if (this.getClass().getName().equals("com.lormelio.App.Me.RegisterAct"))
		{
			setContentView(R.layout.act_register);
			((TextView)findViewById(R.id.tv_Title)).setText("用户注册");
		}
		else if (this.getClass().getName().equals("com.lormelio.App.Me.ForgetPwdAct"))
		{
			setContentView(R.layout.act_forgetpwd);
			((TextView)findViewById(R.id.tv_Title)).setText("重置密码");
		}
		
	}
	
    @Override 
	protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// The control is stopped only if a code was ever requested on this screen.
    	if (verficationControl != null)
    	{
    		verficationControl.Stop();
    		verficationControl = null;
    	}
    	Phone = null;
    	signKey = null;
    }
    
    public void OnVerification(View v)
    {
    	EditText editPhone = (EditText)findViewById(R.id.editPhone);
    	Phone = editPhone.getText().toString();
    	// Only the length is checked. For example, the ten-character "1381234567" is rejected,
    	// while any input of 11 or more characters passes.
    	if (editPhone.getText().toString().length() < 11)
    	{
    		ShowToast("请输入正确的手机号码！");
    	}
    	else
    	{
    		verficationControl = new VerificationControl(this);
    		verficationControl.Start((Button)findViewById(R.id.btnVerification), editPhone.getText().toString(), "reg");
    	}
    }
    
    public void OnRegister(View v)
    {
    	if (Phone == null || verficationControl == null)
    	{
    		ShowToast("请先获取验证码！");
    		return;
    	}
    	
    	EditText editPhone 				= (EditText)findViewById(R.id.editPhone);
    	EditText editVerification 		= (EditText)findViewById(R.id.editVerification);
    	EditText editPassword 			= (EditText)findViewById(R.id.editPassword);
    	EditText editPasswordConfirm 	= (EditText)findViewById(R.id.editPasswordConfirm);
    	EditText editLoginName 			= (EditText)findViewById(R.id.editLoginName);
    	CheckBox cbAgreement 			= (CheckBox)findViewById(R.id.cbAgreement);
    	
    	// The checks run in order and only the first failure is shown. Changing the phone after
    	// requesting a code is caught first.
    	if (!editPhone.getText().toString().equals(Phone))
    	{
    		ShowToast("验证码错误，请重新获取！");
    	}
    	else if (editVerification.getText().toString().length() < 2)
    	{
    		ShowToast("验证码错误！");
    	}
    	else if (editPassword.getText().toString().length() < 6)
    	{
    		ShowToast("密码长度不能小于6位！");
    	}
    	else if (!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString()))
    	{
    		ShowToast("两次输入的密码不一致！");
    	}
    	else if (editLoginName.getText().toString().length() < 1)
    	{
    		ShowToast("请填写用户名！");
    	}
    	else if (cbAgreement.isChecked() == false)
    	{
    		ShowToast("请先阅读并同意《新助邦会员协议》试行");
    	}
    	else
    	{
    		verficationControl.ReSet();
    		
    		// The invite field is sent as typed and may be empty. Tag 1 routes the reply to the
    		// login step.
    		SendHTTPMessage(true, GetString.getInstance().Register(), 
    		PostString.getInstance().Register(
    		editLoginName.getText().toString(),
    		editPassword.getText().toString(),
    		Phone, 
    		editVerification.getText().toString(), 
    		signKey, 
    		((EditText)findViewById(R.id.editInvite)).getText().toString()), 
    		1);
    	}
    }
    
	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception 
	{
		if (state == 0)
		{
			// State 0 restarts the control with no arguments and stores signKey for OnRegister.
			verficationControl.Start();
			signKey = json.getString("signKey");
		}
		else if (state == 1)
		{
			// Once registration succeeds, this logs in with the name and password still in the
			// form, tagged 2.
			EditText editLoginName 		= (EditText)findViewById(R.id.editLoginName);
			EditText editPassword 		= (EditText)findViewById(R.id.editPassword);
			SendHTTPMessage(true, GetString.getInstance().Login(), 
			PostString.getInstance().Login(
			editLoginName.getText().toString(),
			editPassword.getText().toString()), 
			2);
		}
		else if(state == 2)
		{
			// The token is put on the application object first, because setUserInfo below reads it
			// from there.
			ALHAppliction.getInstance().Token = json.getString("X-Subject-Token");
			
			EditText editLoginName 		= (EditText)findViewById(R.id.editLoginName);
			EditText editPassword 		= (EditText)findViewById(R.id.editPassword);
			UserInfo.getInstance().setUserInfo(this, 
					editLoginName.getText().toString(), 
					editPassword.getText().toString(), 
					json.toString(), 
					false, 
					ALHAppliction.getInstance().Token);
			ShowToast("注册成功");
			// Request code 0 lets ActivityRequst close this screen when identity selection
			// returns.
			ShowActivity(IdentitySelectAct.class, 0);
		}
	}
	
	@Override
	protected void ActivityRequst(int requestCode, Intent data) {
		super.ActivityRequst(requestCode, data);
		if (requestCode == 0)
		{
			// Closes the register screen once identity selection returns, with the transition
			// animation turned off.
			finish();
			overridePendingTransition(0, 0);
		}
	}
}
