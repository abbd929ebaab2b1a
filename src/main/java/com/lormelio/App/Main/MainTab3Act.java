/*
 * Member's own tab, which must run inside MainAct because open casts getParent() to it. Each row's
 * handler builds an Intent for its screen and hands it to open. open checks the application-wide
 * Token. When the Token is empty it shows the login-required toast and asks MainAct to show
 * LoginAct with 4. Otherwise MainAct shows the row's intent.
 */
package com.lormelio.App.Main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.TalkListAct;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Me.MyAccountAct;
import com.lormelio.App.Me.MyGoldAct;
import com.lormelio.App.Me.MyServiceAct;
import com.lormelio.App.Me.SetupAct;
import com.lormelio.App.Me.UserEditAct;
import com.lormelio.App.Message.PrivateMessageHomeAct;
import com.lormelio.App.R;

/** The member's own tab hosted inside MainAct: one row a screen, each behind login. */
public class MainTab3Act extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab_3);
	}

	/** Opens a row's screen through MainAct, or LoginAct as the community's publish buttons do. */
	private void open(Intent intent) {
		// A logged-out state is only an empty Token, so any other stored value lets every row open
		// without a further check here.
		if (ALHAppliction.getInstance().Token.equals("")) {
			ShowToast("该功能需要登录后才能使用！");
			((MainAct) getParent()).ShowActivity(LoginAct.class, 4);
		} else
			((MainAct) getParent()).ShowActivity(intent);
	}

	public void OnMyAccount(View v) {
		open(new Intent(this, MyAccountAct.class));
	}

	public void OnMyDemands(View v) {
		// Demands and services open the same MyServiceAct, which is told which list to show only
		// by the "role" extra: "1" here and "2" below.
		open(new Intent(this, MyServiceAct.class).putExtra("role", "1"));
	}

	public void OnMyServices(View v) {
		open(new Intent(this, MyServiceAct.class).putExtra("role", "2"));
	}

	public void OnMyGold(View v) {
		open(new Intent(this, MyGoldAct.class));
	}

	public void OnMyTalks(View v) {
		open(new Intent(this, TalkListAct.class));
	}

	public void OnPrivateMessage(View v) {
		open(new Intent(this, PrivateMessageHomeAct.class));
	}

	public void OnUserEdit(View v) {
		open(new Intent(this, UserEditAct.class));
	}

	public void OnSetup(View v) {
		open(new Intent(this, SetupAct.class));
	}
}
