/*
 * Settings screen that links to account security, about and alert settings. It flags a client and
 * server version difference and handles logout through a confirmation popup tagged 100.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class SetupAct extends BaseAct {
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setup);
		((TextView)findViewById(R.id.tv_Title)).setText("设置");
	}
	
	@Override
	protected void InitView() 
	{
		super.InitView();     
		
		// The marker shows whenever the two version strings differ at all, not only when the
		// server's version is newer.
		if (!ALHAppliction.getInstance().ClientVersion.equals(ALHAppliction.getInstance().ServerVersion))
		{
			((TextView)findViewById(R.id.tvTabMenuPoint1)).setVisibility(View.VISIBLE);
		}
	}
	
	public void OnAccountSecurity(View v)
	{
		ShowActivity(AccountSecurityAct.class);
	}
	
	@Override
	protected void CloseView() 
	{
		// The result is set before closing, so the caller receives RESULT_OK on every close,
		// including after logout.
		setResult(RESULT_OK);
		super.CloseView();
	}
	
	public void OnAbout(View v)
	{
		ShowActivity(AboutAct.class);
	}
	
	public void OnExitLogin(View v)
	{
		showMessagePopup(R.layout.pop_inputmessagebox, "退出登录", "确定", "取消", "下次登录使用本账号数据不变", false, 100);
	}
	
	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) 
	{
		if (Tag == 100)
		{
			// Sets the application-wide AllFinish flag, clears the stored login, then closes with
			// RESULT_OK.
			ALHAppliction.getInstance().AllFinish = true;
			UserInfo.getInstance().ExitLogin(this);
			CloseView();
		}
	}

	public void OnAlertSet(View v)
	{
		ShowActivity(AlertSetAct.class);
	}
}
