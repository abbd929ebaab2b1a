/*
 * Hosts four tab screens inside one ActivityGroup, using parallel arrays indexed by tab. A bar
 * click finds the tab whose MENUS id matches, swaps the icons and text colours, and puts that
 * tab's window into v_Main. Hosted tabs start other screens through this activity's ShowActivity,
 * so results arrive in its onActivityResult, where code 3 is forwarded to MainTab1Act. It also
 * repeats BaseAct's log out check and shows the update dot.
 */
package com.lormelio.App.Main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

/**
 * The main screen: an ActivityGroup hosting the bar's tabs, community (MainTab1Act), articles
 * (MainTab2Act), messages (MainTab4Act) and my own (MainTab3Act). Screens opened from a tab start
 * here, and their results come back here.
 */
public class MainAct extends ActivityGroup {
	/**
	 * Order matters: index i of every array here describes the same tab, so all six must stay
	 * aligned.
	 */
	private static final Class<?>[] TABS = { MainTab1Act.class, MainTab2Act.class, MainTab3Act.class, MainTab4Act.class };
	private static final int[] MENUS = { R.id.llTabMenu1, R.id.llTabMenu2, R.id.llTabMenu3, R.id.llTabMenu4 };
	private static final int[] ICONS = { R.id.imgTabMenu1, R.id.imgTabMenu2, R.id.imgTabMenu3, R.id.imgTabMenu4 };
	private static final int[] TEXTS = { R.id.tvTabMenu1, R.id.tvTabMenu2, R.id.tvTabMenu3, R.id.tvTabMenu4 };
	private static final int[] FOOTERS = { R.drawable.footer1, R.drawable.footer2, R.drawable.footer3, R.drawable.footer4 };
	private static final int[] FOOTERS_ON = { R.drawable.footer1on, R.drawable.footer2on, R.drawable.footer3on, R.drawable.footer4on };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		// Clears a pending log out so this new main screen is not closed on resume; IsRunApp stays
		// true until onDestroy.
		ALHAppliction.getInstance().AllFinish = false;
		ALHAppliction.getInstance().IsRunApp = true;
		// The first tab is selected by passing its bar view, just as a click would.
		OnTabMenu(findViewById(R.id.llTabMenu1));
		setUpdateAlert();
		// the IM's notifications (BaseAct) show only once the member allows them
		if (Build.VERSION.SDK_INT >= 33)
			requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, 0);
	}

	/** A menu of the bar: its tab in v_Main (started once, then kept), the menu in baseHue. */
	public void OnTabMenu(View v) {
		ViewGroup main = (ViewGroup) findViewById(R.id.v_Main);
		// Only the selected tab's window stays attached; the others are removed from the view but
		// not finished.
		main.removeAllViews();
		for (int i = 0; i < TABS.length; i++) {
			boolean on = MENUS[i] == v.getId();
			((ImageView) findViewById(ICONS[i])).setImageResource(on ? FOOTERS_ON[i] : FOOTERS[i]);
			((TextView) findViewById(TEXTS[i])).setTextColor(getResources().getColor(on ? R.color.baseHue : R.color.defaultText));
			// The class's simple name is the LocalActivityManager id, so returning to a tab reuses
			// the activity already started under that id.
			if (on)
				main.addView(getLocalActivityManager().startActivity(TABS[i].getSimpleName(), new Intent(this, TABS[i])).getDecorView(),
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MainAct is not a BaseAct, so the static check is called directly; its result is ignored
		// because nothing else follows.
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

	/**
	 * Started from the group itself, so a result comes back to this onActivityResult and not to
	 * the hosted tab.
	 */
	public void ShowActivity(Intent intent) {
		BaseAct.open(this, intent, -1);
	}

	public void ShowActivity(Intent intent, int requestCode) {
		BaseAct.open(this, intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 with RESULT_OK is handed to MainTab1Act only if that tab exists;
		// otherwise the result is dropped.
		if (requestCode == 3 && resultCode == RESULT_OK && MainTab1Act.getInstance() != null)
			MainTab1Act.getInstance().setCommunity(data);
	}

	/** The new-version dot: shown while the server's version differs from this one. */
	public void setUpdateAlert() {
		// The version strings are compared exactly: client "1.2" against server "1.3" shows the
		// dot. It must be called again after ServerVersion changes, since onCreate sets it only
		// once.
		ALHAppliction app = ALHAppliction.getInstance();
		findViewById(R.id.tvTabMenuPoint1).setVisibility(
				app.ClientVersion.equals(app.ServerVersion) ? View.GONE : View.VISIBLE);
	}
}
