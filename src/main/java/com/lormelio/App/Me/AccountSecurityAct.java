package com.lormelio.App.Me;

import android.os.Bundle;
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
}
