/*
 * One screen serves two purposes: a "Type" extra of 1 shows the deposit title, and any other
 * value, including the default 0, shows the recharge title.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class AccountRechargeAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_accountrecharge);

		((TextView)findViewById(R.id.tv_Title)).setText(getIntent().getIntExtra("Type", 0) == 1 ? "保证金" : "充值");
	}
}
