/*
 * Drives the community picker, the trial request screen and the sign request screen against the
 * test backend, then checks result intents, toasts and the rows the backend stores. Each test
 * launches a screen through Host with the extras that screen reads, waits for its lists to fill,
 * and then taps rows or calls click handlers directly with a null view. The picker's SearchType
 * extra picks the flow: 0 returns a school, 1 shows school info and joins a circle, 2 walks down
 * to a major, and 3 picks a subject classify.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.DataBase.UserInfo;
import com.lormelio.App.Common.WebAct;
import com.lormelio.App.Community.ListenApplicationAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Community.SignedAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;


/** Jobs 21, 27 and 28: the community picker, trial requests and sign requests. */
public class PickTest extends HostTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts as member id 1, the member whose circles the join test reads. The sign
		// request test switches accounts itself.
		Host.signIn("zhangsan");
	}

	private static SearchCommunityAct picker(int type) {
		// SearchType selects the picker's mode, and the tests here use values 0 to 3.
		return Host.launch(SearchCommunityAct.class, new Intent(Host.app(), SearchCommunityAct.class).putExtra("SearchType", type));
	}

	private static void tap(ListView list, int position) {
		// Builds the real row view from the adapter and passes the position as the id too, so the
		// item click listener receives what a user tap would give it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Test
	public void pickingASchoolReturnsIt() {
		SearchCommunityAct act = picker(0);
		// The lists fill asynchronously, so the test waits for lvList2's two rows before it checks
		// lvList1.
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 2, 5));
		assertEquals(2, Host.rows(list(act, R.id.lvList1)));
		// Tapping lvList1 position 1 narrows lvList2 to that entry's single school, and that
		// school is then picked.
		tap(list(act, R.id.lvList1), 1);
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 1, 5));
		tap(list(act, R.id.lvList2), 0);
		// Picking a school finishes the picker, and the result intent carries both the id and the
		// name for the caller.
		assertTrue(act.isFinishing());
		Intent result = Shadows.shadowOf(act).getResultIntent();
		assertEquals("12", result.getStringExtra("SchoolsId"));
		assertEquals("复旦大学", result.getStringExtra("SchoolsName"));
	}

	@Test
	public void schoolInfoWebsiteAndJoiningACircle() throws Exception {
		SearchCommunityAct act = picker(1);
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 2, 5));
		tap(list(act, R.id.lvList2), 0);
		// Each tap drills one level deeper in the same lvList2, so the test waits again for the
		// next level's two rows.
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 2, 5));
		assertEquals("北京大学", Host.text(act, R.id.tvSchools));
		// The second tap opens the llSchoolsInfo panel instead of returning a result.
		tap(list(act, R.id.lvList2), 0);
		assertTrue(Host.shown(act, R.id.llSchoolsInfo));
		assertEquals("联系电话：010-62751201", Host.text(act, R.id.tvPhone));
		assertEquals("报录比\n25.0%", Host.text(act, R.id.tvReportRadio));
		// The handlers are called with a null View, so they must not read their argument.
		act.OnSchoolWebSite(null);
		Intent web = Host.next(act);
		assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/pages/pku.html"));
		act.OnEnterCircle(null);
		// Joining is asynchronous: the picker finishes once the backend answers, and the circle id
		// is written into member 1's circles.
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("加入成功", Host.toast());
		assertEquals("111", backend.find("members", "id", "1").getJSONArray("circles").getString(0));
		// A fresh picker repeats the same two taps. Joining the same circle again then gives a
		// different toast.
		SearchCommunityAct again = picker(1);
		Host.waitFor(() -> Host.rows(list(again, R.id.lvList2)) == 2, 5);
		tap(list(again, R.id.lvList2), 0);
		Host.waitFor(() -> Host.rows(list(again, R.id.lvList2)) == 2, 5);
		tap(list(again, R.id.lvList2), 0);
		again.OnEnterCircle(null);
		assertTrue(Host.waitFor(() -> "您已加入该圈子".equals(Host.toast()), 5));
	}

	@Test
	public void majorsAndClassifiesReturnTheirIds() throws Exception {
		SearchCommunityAct act = picker(2);
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 2, 5));
		tap(list(act, R.id.lvList2), 0);
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList2)) == 2, 5));
		tap(list(act, R.id.lvList2), 0);
		assertTrue(Host.waitFor(() -> Host.rows(list(act, R.id.lvList3)) == 2, 5));
		tap(list(act, R.id.lvList3), 1);
		// In major mode the third list's tap sets the result. The data extra is a JSON string
		// keyed by major, and the title joins each level with " - ".
		Intent major = Shadows.shadowOf(act).getResultIntent();
		assertEquals("1112", new JSONObject(major.getStringExtra("data")).getString("major"));
		assertEquals("北京 - 北京大学 - 数学学院 - 基础数学", major.getStringExtra("title"));

		SearchCommunityAct classify = picker(3);
		assertTrue(Host.waitFor(() -> Host.rows(list(classify, R.id.lvList2)) == 2, 5));
		// Classify mode needs only one tap, here on the second row.
		tap(list(classify, R.id.lvList2), 1);
		Intent subject = Shadows.shadowOf(classify).getResultIntent();
		assertEquals("12", new JSONObject(subject.getStringExtra("data")).getString("major_subject"));
		assertEquals("公共课 - 政治", subject.getStringExtra("title"));
	}

	@Test
	public void trialRequestChecksTheContactAndIsStored() throws Exception {
		ListenApplicationAct act = Host.launch(ListenApplicationAct.class, new Intent(Host.app(), ListenApplicationAct.class).putExtra("Id", "300"));
		// Each submit stops at the first missing field, so the test fills the fields one at a
		// time.
		act.topRightOnClick(null);
		assertEquals("请填写试听内容！", Host.toast());
		Host.type(act, R.id.editContent, "想听线性代数");
		((RadioButton) act.findViewById(R.id.rbQQ)).setChecked(true);
		act.topRightOnClick(null);
		assertEquals("请填写您的QQ", Host.toast());
		Host.type(act, R.id.editQQ, "10001");
		act.topRightOnClick(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("试听申请提交成功", Host.toast());
		// Reads the second listens row, where this request lands. The QQ choice is stored as
		// method type 2.
		JSONObject listen = backend.table("listens").getJSONObject(1);
		assertEquals("300", listen.getString("demand_id"));
		assertEquals("2", listen.getJSONObject("method").getString("type"));
	}

	@Test
	public void signRequestSwitchesTheRoleThenSubmitsTheCheckedType() throws Exception {
		// Switches to member id 2, whose wap_role changes both in the backend and locally.
		Host.signIn("lisi");
		SignedAct act = Host.launch(SignedAct.class, new Intent(Host.app(), SignedAct.class).putExtra("Id", "101"));
		LinearLayout main = (LinearLayout) act.findViewById(R.id.llMain);
		// llMain gets one child per sign type after an asynchronous load, and the second child is
		// used.
		assertTrue(Host.waitFor(() -> main.getChildCount() == 2, 5));
		View second = main.getChildAt(1);
		// btnCheck reveals that card's llSubmit panel, and submitting sends that card's type,
		// which is 2.
		second.findViewById(R.id.btnCheck).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.llSubmit).getVisibility());
		((android.widget.EditText) second.findViewById(R.id.editContent)).setText("每周两次");
		second.findViewById(R.id.btnSubmit).performClick();
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("提交成功", Host.toast());
		// The role switch is written both to the backend member row and to the stored UserInfo.
		assertEquals("1", backend.find("members", "id", "2").getString("wap_role"));
		assertEquals("1", UserInfo.getInstance().getUserInfoForKey(act, "wap_role"));
		JSONObject sign = backend.table("signs").getJSONObject(0);
		assertEquals("2", sign.getString("sign_type"));
		assertEquals("每周两次", sign.getString("describe"));
	}
}
