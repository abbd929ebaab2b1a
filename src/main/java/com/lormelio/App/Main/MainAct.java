package com.lormelio.App.Main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

/**
 * The main screen: an ActivityGroup hosting the community tab (MainTab1Act). Screens opened from
 * the tab start here, and their results come back here.
 */
public class MainAct extends ActivityGroup {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		ALHAppliction.getInstance().AllFinish = false;
		ALHAppliction.getInstance().IsRunApp = true;
		View tab = getLocalActivityManager().startActivity("MainTab1Act",
				new Intent(this, MainTab1Act.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		((ViewGroup) findViewById(R.id.v_Main)).addView(tab, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setUpdateAlert();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseAct.closeAfterLogout(this);
	}

	@Override
	protected void onDestroy() {
		ALHAppliction.getInstance().IsRunApp = false;
		super.onDestroy();
	}

	public void ShowActivity(Class<?> cls) {
		ShowActivity(new Intent(this, cls));
	}

	public void ShowActivity(Class<?> cls, int requestCode) {
		ShowActivity(new Intent(this, cls), requestCode);
	}

	public void ShowActivity(Intent intent) {
		BaseAct.open(this, intent, -1);
	}

	public void ShowActivity(Intent intent, int requestCode) {
		BaseAct.open(this, intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == RESULT_OK && MainTab1Act.getInstance() != null)
			MainTab1Act.getInstance().setCommunity(data);
	}

	/** The new-version dot: shown while the server's version differs from this one. */
	public void setUpdateAlert() {
		ALHAppliction app = ALHAppliction.getInstance();
		findViewById(R.id.tvTabMenuPoint1).setVisibility(
				app.ClientVersion.equals(app.ServerVersion) ? View.GONE : View.VISIBLE);
	}
}
