/*
 * Account-security screen with a title and one row. That row opens ModifyPwdAct with PwdType 0,
 * the login-password mode that AccountTest drives, while PwdType 1 switches it to the pay
 * password.
 */
package com.lormelio.App.Me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class AccountSecurityAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_accountsecurity);

		((TextView)findViewById(R.id.tv_Title)).setText("账号安全");
	}

	public void OnModifyPassword(View v) {
		ShowActivity(new Intent(this, ModifyPwdAct.class).putExtra("PwdType", 0));
	}
}
