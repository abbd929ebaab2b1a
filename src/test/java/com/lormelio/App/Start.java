/*
 * Walks the app's start path so a person can watch it, asserting nothing. It starts the backend,
 * launches Welcome and follows it into the guide when that is the screen Welcome starts, then
 * swipes through the guide. Next it opens MainAct and prints the visible text of the first tab and
 * of each other tab. Host.stop runs in finally, so the backend is shut down even when a step
 * throws.
 */
package com.lormelio.App;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormelio.App.Main.MainAct;
import com.lormelio.App.Main.MainTab1Act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the backend up, Welcome launched, each screen it reaches printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		// Starting at the decor view includes every view in the window.
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + texts);
	}

	private static void collect(View v, StringBuilder texts) {
		// Returning here also skips the whole subtree, so hidden panels print nothing.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts.append("\n   ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void start() throws Exception {
		Host.start();
		try {
			Welcome welcome = Host.launch(Welcome.class, null);
			print(welcome);
			// The wait's result is ignored, and Host.next reads whichever screen Welcome started.
			Host.waitFor(welcome::isFinishing, 10);
			Intent next = Host.next(welcome);
			if (next.getComponent().getClassName().equals(NavigationAct.class.getName())) {
				NavigationAct guide = Host.launch(NavigationAct.class, next);
				print(guide);
				// Swipes right to left at most six times and stops early once the guide finishes.
				for (int page = 0; page < 6 && !guide.isFinishing(); page++) {
					long t = SystemClock.uptimeMillis();
					guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 400, 0));
					guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, 400, 0));
					guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400, 0));
				}
				System.out.println("== guide closed: " + guide.isFinishing());
			}
			MainAct main = Host.launchGroup(MainAct.class);
			// The condition is never true, so this is a fixed pause that lets the first tab's
			// loads come back before printing.
			Host.waitFor(() -> false, 3);
			print(MainTab1Act.getInstance());
			int[] menus = { R.id.llTabMenu2, R.id.llTabMenu4, R.id.llTabMenu3 };
			String[] tabs = { "MainTab2Act", "MainTab4Act", "MainTab3Act" };
			for (int i = 0; i < tabs.length; i++) {
				main.findViewById(menus[i]).performClick();
				Host.waitFor(() -> false, 2);
				// MainAct hosts each tab under its simple class name, so the same string looks the
				// tab up.
				print(main.getLocalActivityManager().getActivity(tabs[i]));
			}
		} finally {
			Host.stop();
		}
	}
}
