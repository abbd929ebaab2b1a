/*
 * Checks the splash, the guide and the tabs hosted in MainAct against the test backend. It covers
 * auto-login from saved credentials, the fallback when the backend is stopped, the guide's page
 * swipes, and the article, message, account and community tabs. Tabs are reached by clicking
 * MainAct's menu views and then fetching the tab activity from its LocalActivityManager by simple
 * class name. Started intents are read through Host.next, toasts through Host.toast and row counts
 * through Host.rows, with a wait wherever the load is asynchronous.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.DataBase.SystemInfo;
import com.DataBase.UserInfo;
import com.lormelio.App.Articles.ActiclesAct;
import com.lormelio.App.Main.MainAct;
import com.lormelio.App.Main.MainTab1Act;
import com.lormelio.App.Main.MainTab3Act;
import com.lormelio.App.Community.DemandAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Me.MyServiceAct;

import org.junit.Test;
import org.robolectric.Shadows;

/** Jobs 1 to 3: splash and auto-login, the guide, the community lists; the main bar's other tabs. */
public class StartTest extends HostTest {

	@Test
	public void welcomeLogsInWithSavedCredentialsThenOpensTheGuide() {
		// The true flag saves the credentials for auto-login, so Welcome logs in before it moves
		// on.
		UserInfo.getInstance().setUserInfo(Host.app(), "zhangsan", "123456", "", true, "");
		Welcome welcome = Host.launch(Welcome.class, null);
		// The wait ends when Welcome starts a screen or finishes. By then the Token and the
		// nickname come from the login answer.
		assertTrue(Host.waitFor(() -> Shadows.shadowOf(welcome).getNextStartedActivity() != null || welcome.isFinishing(), 8));
		assertFalse(ALHAppliction.getInstance().Token.equals(""));
		assertEquals("张三", UserInfo.getInstance().getUserInfoForKey(Host.app(), "nickname"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void welcomeMovesOnWhenTheServerCannotBeReached() {
		UserInfo.getInstance().setUserInfo(Host.app(), "zhangsan", "123456", "", true, "");
		// Stopping the backend makes the saved-credential login fail.
		Host.stop();
		Welcome welcome = Host.launch(Welcome.class, null);
		// the failed login ends the wait with the splash's 3 s, not 10 s later
		assertTrue(Host.waitFor(welcome::isFinishing, 6));
	}

	@Test
	public void welcomeWithoutAutoLoginOpensMainOnceTheGuideWasSeen() {
		// Marking the guide version as seen sends Welcome straight to MainAct. With no saved
		// credentials, Token stays empty.
		SystemInfo.getInstance().SetHelpVersion(Host.app(), "1.0");
		Welcome welcome = Host.launch(Welcome.class, null);
		assertTrue(Host.waitFor(welcome::isFinishing, 8));
		Intent next = Host.next(welcome);
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		assertEquals("", ALHAppliction.getInstance().Token);
	}

	private static void fling(NavigationAct guide, float fromX, float toX) {
		// All three events share one down time, with MOVE at the midpoint and UP 20 ms after DOWN,
		// so the guide treats them as one fast horizontal swipe.
		long t = SystemClock.uptimeMillis();
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 400, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 400, 0));
		guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 400, 0));
	}

	@Test
	public void guideFlingsThroughSixPagesThenOpensMain() {
		NavigationAct guide = Host.launch(NavigationAct.class, null);
		// Five swipes take page 1 to page 6, so the sixth dot shows slideon. One more swipe past
		// the last page finishes the guide.
		for (int page = 1; page < 6; page++)
			fling(guide, 900, 100);
		assertEquals(R.drawable.slideon, Shadows.shadowOf(guide.findViewById(R.id.imgSlidePoint6).getBackground()).getCreatedFromResId());
		assertFalse(guide.isFinishing());
		fling(guide, 900, 100);
		assertTrue(guide.isFinishing());
		assertEquals(MainAct.class.getName(), Host.next(guide).getComponent().getClassName());
	}


	@Test
	public void articlesTabListsEachCategoryAndOpensIt() throws Exception {
		MainAct main = Host.launchGroup(MainAct.class);
		main.findViewById(R.id.llTabMenu2).performClick();
		// Selecting a tab recolours its label with baseHue.
		assertEquals(main.getResources().getColor(R.color.baseHue), ((TextView) main.findViewById(R.id.tvTabMenu2)).getCurrentTextColor());
		ListView list = (ListView) main.getLocalActivityManager().getActivity("MainTab2Act").findViewById(R.id.lvList);
		// 校园资讯 and its latest three, 通知公告 and its two, YY直播 without any
		assertTrue(Host.waitFor(() -> Host.rows(list) == 8, 5));
		// Rows 0 to 3 are the first header and its three articles, so row 4 is the second
		// category's header. Its link opens ActiclesAct with type 2.
		list.getAdapter().getView(4, null, list).findViewById(R.id.tvShowArticles).performClick();
		Intent category = Host.next(main);
		assertEquals(ActiclesAct.class.getName(), category.getComponent().getClassName());
		assertEquals("2", category.getStringExtra("aritclesType"));
		assertEquals("通知公告", category.getStringExtra("aritclesTitle"));
		// Position 1 is the first article under the first header, and clicking it starts a screen
		// with that article's id.
		list.performItemClick(null, 1, 1);
		assertEquals("711", Host.next(main).getStringExtra("id"));
	}

	@Test
	public void messagesTabListsTheMembersOwnMessagesNewestFirst() throws Exception {
		MainAct main = Host.launchGroup(MainAct.class);
		main.findViewById(R.id.llTabMenu4).performClick();
		XListView list = (XListView) main.getLocalActivityManager().getActivity("MainTab4Act").findViewById(R.id.lvList);
		// Signed out, the messages tab shows a toast and stays empty.
		assertTrue(Host.waitFor(() -> "请先登录".equals(Host.toast()), 5));
		assertEquals(0, Host.rows(list));
		Host.signIn("zhangsan");
		list.startRefresh();
		// Adapter position 0 is the list header, so position 1 is the newest message.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		assertEquals("您的需求“英语陪练”已发布", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvTitle)).getText());
		// the dot marks the unread, the newest three, and not the read
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.vLogo).getVisibility());
		assertEquals(android.view.View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.vLogo).getVisibility());
		// Loading more appends the second page's two rows, so position 12 is the oldest of the
		// twelve.
		list.startLoadMore();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 12, 5));
		assertEquals("2026-12-01 09:00:00", ((TextView) list.getAdapter().getView(12, null, list).findViewById(R.id.tvDate)).getText());
	}

	@Test
	public void myTabRowsOpenTheirScreensOnceLoggedIn() throws Exception {
		MainAct main = Host.launchGroup(MainAct.class);
		main.findViewById(R.id.llTabMenu3).performClick();
		MainTab3Act tab = (MainTab3Act) main.getLocalActivityManager().getActivity("MainTab3Act");
		// Signed out, a tab row shows a toast and starts LoginAct.
		tab.OnMyAccount(null);
		assertEquals("该功能需要登录后才能使用！", Host.toast());
		assertEquals(LoginAct.class.getName(), Host.next(main).getComponent().getClassName());
		Host.signIn("lisi");
		tab.OnMyServices(null);
		Intent services = Host.next(main);
		assertEquals(MyServiceAct.class.getName(), services.getComponent().getClassName());
		// Member id 2's services screen receives role 2.
		assertEquals("2", services.getStringExtra("role"));
	}

	@Test
	public void anEmptyTalkTabStopsThePull() throws Exception {
		Host.signIn("zhangsan");
		Host.launchGroup(MainAct.class);
		MainTab1Act tab = MainTab1Act.getInstance();
		XListView list = (XListView) tab.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		// btnMenu4 switches the list to talks, which also fill ten rows.
		tab.findViewById(R.id.btnMenu4).performClick();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		android.view.View fans = new android.view.View(tab);
		fans.setTag("3");
		// OnTalkTab reads the tag, and tag "3" selects a talk list that is empty for member 1.
		tab.OnTalkTab(fans);
		assertTrue(Host.waitFor(() -> Host.rows(list) == 0, 5));
		list.startRefresh();
		// With nothing to load, the pull must still end and hide the header content.
		assertTrue(Host.waitFor(() -> !Host.shown(tab, R.id.xlistview_header_content), 5));
	}

	@Test
	public void communityTabListsPagesFiltersAndOpensRows() throws Exception {
		MainAct main = Host.launchGroup(MainAct.class);
		MainTab1Act tab = MainTab1Act.getInstance();
		XListView list = (XListView) tab.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		// MainAct's first tab point shows once the list has loaded.
		assertTrue(Host.waitFor(() -> Host.shown(main, R.id.tvTabMenuPoint1), 5));
		list.startLoadMore();
		// Load more adds two rows to make twelve, and a refresh goes back to the first ten.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 12, 5));
		list.startRefresh();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));

		// a row opens its detail through MainAct
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = Host.next(main);
		assertEquals(DemandAct.class.getName(), detail.getComponent().getClassName());
		// The row's entity travels in the Entity parcelable extra.
		assertNotNull(detail.getParcelableExtra("Entity"));

		// the school filter comes back to MainAct as request 3
		tab.findViewById(R.id.tvSearchCommunity).performClick();
		Intent pick = Host.next(main);
		assertEquals(SearchCommunityAct.class.getName(), pick.getComponent().getClassName());
		Intent school = new Intent().putExtra("SchoolsId", "11").putExtra("SchoolsName", "北京大学");
		// MainAct receives the picker's answer and passes it on to the tab. The label shows the
		// school name, and the list reloads to that school's six rows.
		Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, school);
		assertEquals("北京大学", Host.text(tab, R.id.tvSearchCommunity));
		assertTrue(Host.waitFor(() -> Host.rows(list) == 6, 5));

		// talks, and a publish button that sends a logged-out user to LoginAct
		tab.findViewById(R.id.btnMenu4).performClick();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 6, 5));
		// Publishing needs a sign-in, and this test never signs in.
		tab.findViewById(R.id.btnPublicTalk).performClick();
		assertEquals("该功能需要登录后才能使用！", Host.toast());
		assertEquals(LoginAct.class.getName(), Host.next(main).getComponent().getClassName());
	}
}
