/*
 * Exercises the talk screens against the test backend. It covers sending and forwarding a talk, a
 * talk's comments, the member's own talk list with paging, links, pictures and unfold, a user's
 * home page with follow toggling, and the fan and follow lists. Tests switch members with
 * Host.signIn, launch each screen with the extras it reads, and check both the screen and the
 * backend tables the actions write. Detail and forward screens get their talk from Host.entity,
 * passed as the MainEntity extra.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Common.ImageShowAct;
import com.lormelio.App.Common.WebAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Community.SendTalkAct;
import com.lormelio.App.Community.TalkInfoAct;
import com.lormelio.App.Community.TalkListAct;
import com.lormelio.App.Community.UserHomeAct;
import com.lormelio.App.Community.UserInfoAct;
import com.lormelio.App.Community.UserListAct;
import com.lormelio.App.Control.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;


/** Jobs 22 to 26: send a talk, talk detail, my talks, user homes, fans and follows. */
public class TalkTest extends HostTest {
	private static String started(Activity a) {
		// Returns the class name of the activity that a started most recently.
		return Host.next(a).getComponent().getClassName();
	}

	@Test
	public void sendTalkChecksTextAndCircleThenStoresIt() throws Exception {
		Host.signIn("zhangsan");
		SendTalkAct none = Host.launch(SendTalkAct.class, null);
		// Member id 1 has joined no circle, so choosing a group shows a toast and opens the picker
		// in circle mode, SearchType 1.
		none.OnGroup(null);
		assertTrue(Host.waitFor(() -> "您当前没有加入任何圈子，请先加入圈子".equals(Host.toast()), 5));
		Intent join = Host.next(none);
		assertEquals(SearchCommunityAct.class.getName(), join.getComponent().getClassName());
		assertEquals(1, join.getIntExtra("SearchType", 0));

		Host.signIn("lisi");
		SendTalkAct act = Host.launch(SendTalkAct.class, null);
		// Submit checks the content first and the circle second.
		act.topRightOnClick(null);
		assertEquals("请输入内容！", Host.toast());
		Host.type(act, R.id.editContent, "明天一起自习");
		act.topRightOnClick(null);
		assertEquals("请选择圈子！", Host.toast());
		act.OnVisible(null);
		// Item 2 of the visibility dialog is the fans-only choice, and the backend later stores it
		// as type 3.
		Host.pickItem(2);
		assertEquals("仅粉丝可见", Host.text(act, R.id.tvVisible));
		act.OnGroup(null);
		// The circles load into the dialog asynchronously, and the second one is picked.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 2, 5));
		Host.pickItem(1);
		assertEquals("复旦大学 物理学院", Host.text(act, R.id.tvGroup));
		act.topRightOnClick(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("发送成功", Host.toast());
		JSONObject talk = backend.find("talks", "content", "明天一起自习");
		assertEquals("3", talk.getString("type"));
		assertEquals("复旦大学", talk.getJSONObject("community").getString("school"));
	}

	@Test
	public void forwardingAnEntityKeepsItsIdAndCountsIt() throws Exception {
		Host.signIn("lisi");
		aCellEntity source = Host.entity("v1/talks/400");
		// The source talk's text is prefilled. Sending raises that talk's f_number to 1.
		SendTalkAct act = Host.launch(SendTalkAct.class, new Intent(Host.app(), SendTalkAct.class).putExtra("MainEntity", source));
		assertEquals("讨论第1条：今天的课大家听懂了吗？", Host.text(act, R.id.editContent));
		act.OnGroup(null);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5));
		Host.pickItem(0);
		act.topRightOnClick(null);
		assertTrue(Host.waitFor(act::isFinishing, 5));
		assertEquals("1", backend.find("talks", "id", "400").getString("f_number"));
	}

	@Test
	public void talkDetailListsCommentsAndTakesANewOne() throws Exception {
		Host.signIn("zhangsan");
		aCellEntity talk = Host.entity("v1/talks/401");
		TalkInfoAct act = Host.launch(TalkInfoAct.class, new Intent(Host.app(), TalkInfoAct.class).putExtra("MainEntity", talk));
		// llOperation shows on talk 401 but is hidden on talk 400 for this member.
		assertTrue(Host.shown(act, R.id.llOperation));
		// OnComment opens the popup whose editContent holds the reply, and an empty send is
		// refused.
		act.OnComment(null);
		act.OnSend(null);
		assertEquals("请输入回复内容！", Host.toast());
		((android.widget.EditText) act.popupView.findViewById(R.id.editContent)).setText("听懂了");
		act.OnSend(null);
		ListView list = (ListView) act.findViewById(R.id.lvList);
		// After the send the list shows two rows, and the talk entity at position 1 reports one
		// reply.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 2, 5));
		assertEquals("听懂了", backend.find("talks", "id", "401").getJSONArray("comments").getJSONObject(0).getString("content"));
		aCellEntity main = (aCellEntity) list.getItemAtPosition(1);
		assertEquals("1", new JSONObject(main.getJson()).getString("replies_num"));
		act.OnForward(null);
		assertEquals(SendTalkAct.class.getName(), started(act));

		TalkInfoAct own = Host.launch(TalkInfoAct.class, new Intent(Host.app(), TalkInfoAct.class).putExtra("MainEntity", Host.entity("v1/talks/400")));
		assertFalse(Host.shown(own, R.id.llOperation));
	}

	@Test
	public void myTalksPageOpenAndShowLinksPicturesAndUnfold() throws Exception {
		Host.signIn("zhangsan");
		TalkListAct act = Host.launch(TalkListAct.class, null);
		XListView list = (XListView) act.findViewById(R.id.lvList);
		// The first page has ten rows and the second page adds two.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10, 5));
		list.startLoadMore();
		assertTrue(Host.waitFor(() -> Host.rows(list) == 12, 5));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(TalkInfoAct.class.getName(), started(act));
		// topRightOnClick starts SendTalkAct, and an OK result from it makes the list reload from
		// its first page.
		act.topRightOnClick(null);
		Intent send = Host.next(act);
		assertEquals(SendTalkAct.class.getName(), send.getComponent().getClassName());
		// a plain comparison reads as an anchor left open; the text before it shows
		backend.dispatch("POST", "v1/talks", new JSONObject().put("content", "新说说 若 x<a 则 x+1<a+1").put("type", "2"),
				backend.tokens.keySet().iterator().next());
		// The talk is posted straight to the backend under a stored token and then given one
		// attachment. The reused row check below counts that attachment.
		backend.find("talks", "content", "新说说 若 x<a 则 x+1<a+1").put("attachments", new org.json.JSONArray().put("images/face1.png"));
		Shadows.shadowOf(act).receiveResult(send, Activity.RESULT_OK, new Intent());
		assertTrue(Host.waitFor(() -> Host.rows(list) == 10
				&& ((aCellEntity) list.getItemAtPosition(1)).getJson().contains("新说说"), 5));
		assertEquals("新说说 若 x", ((android.widget.TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvContent)).getText().toString());

		// the row with a link and two pictures (the last of the second page)
		list.startLoadMore();
		// The new talk pushes one row back, so the second page now holds three rows: 10 + 3 = 13,
		// and position 13 is the last.
		assertTrue(Host.waitFor(() -> Host.rows(list) == 13, 5));
		View row = list.getAdapter().getView(13, null, list);
		assertEquals("复习资料见", ((android.widget.TextView) row.findViewById(R.id.tvContent)).getText().toString());
		// llLink opens WebAct with the link, while tvContent holds only the text before it.
		row.findViewById(R.id.llLink).performClick();
		Intent web = Host.next(act);
		assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/pages/pku.html"));
		GridView pictures = (GridView) row.findViewById(R.id.gvPic);
		assertEquals(2, pictures.getAdapter().getCount());
		// Clicking picture 1 opens ImageShowAct.
		pictures.performItemClick(null, 1, 1);
		assertEquals(ImageShowAct.class.getName(), started(act));
		// a picture cell reused for the next picture clears the first and fetches the next
		android.widget.ListAdapter pics = pictures.getAdapter();
		View cell = pics.getView(0, null, pictures);
		// Each picture cell loads asynchronously, and the image lands in its entity's userFace.
		assertTrue(Host.waitFor(() -> ((aCellEntity) pics.getItem(0)).getUserFace() != null, 5));
		View reused = pics.getView(1, pics.getView(0, cell, pictures), pictures);
		assertNull(((ImageView) reused.findViewById(R.id.imgLogo)).getDrawable());
		assertTrue(Host.waitFor(() -> ((aCellEntity) pics.getItem(1)).getUserFace() != null, 5));
		// Unfolding changes the row's state, and a re-rendered view reports it through tvUnfold's
		// text.
		row.findViewById(R.id.tvUnfold).performClick();
		View again = list.getAdapter().getView(13, row, list);
		assertEquals("收缩", ((android.widget.TextView) again.findViewById(R.id.tvUnfold)).getText().toString());
		// the row's view reused for the new talk shows the new talk's one picture
		View reusedRow = list.getAdapter().getView(1, again, list);
		assertEquals(1, ((GridView) reusedRow.findViewById(R.id.gvPic)).getAdapter().getCount());

		// a member with no talks: a pull ends on the empty answer
		Host.signIn("wangwu");
		TalkListAct none = Host.launch(TalkListAct.class, null);
		((XListView) none.findViewById(R.id.lvList)).startRefresh();
		// The empty answer must still end the pull.
		assertTrue(Host.waitFor(() -> !Host.shown(none, R.id.xlistview_header_content), 5));
	}

	@Test
	public void userHomeShowsCardCountsFaceAndTogglesFollow() throws Exception {
		Host.signIn("zhangsan");
		// Member id 1 views member id 2's home, and member 1 already follows member 2.
		Intent intent = new Intent(Host.app(), UserHomeAct.class).putExtra("userid", "2").putExtra("Type", 1);
		UserHomeAct act = Host.launch(UserHomeAct.class, intent);
		assertTrue(Host.waitFor(() -> Host.text(act, R.id.btnFocusHe2).equals("取消关注"), 5));
		ImageView face = (ImageView) act.findViewById(R.id.img_Face);
		// Once the avatar loads, the face stops being defaultface.
		assertTrue(Host.waitFor(() -> Shadows.shadowOf(face.getDrawable()).getCreatedFromResId() != R.drawable.defaultface, 5));
		assertEquals("李四", Host.text(act, R.id.tvNickName));
		assertEquals("用户中心(老师)", Host.text(act, R.id.tv_Title));
		assertEquals("粉丝(1)", Host.text(act, R.id.btnFans));
		// Unfollowing empties the follows table. Reopening the page shows zero fans, and following
		// again restores the button.
		act.OnFocusHe(null);
		assertTrue(Host.waitFor(() -> Host.text(act, R.id.btnFocusHe2).equals("关注他"), 5));
		assertEquals(0, backend.table("follows").length());
		UserHomeAct reopened = Host.launch(UserHomeAct.class, intent);
		assertTrue(Host.waitFor(() -> Host.text(reopened, R.id.btnFans).equals("粉丝(0)"), 5));
		reopened.OnFocusHe(null);
		assertTrue(Host.waitFor(() -> Host.text(reopened, R.id.btnFocusHe2).equals("取消关注"), 5));

		reopened.FaceOnClick(null);
		Intent info = Host.next(reopened);
		// FaceOnClick's intent, launched as is, shows member 2's card.
		UserInfoAct card = Host.launch(UserInfoAct.class, info);
		assertEquals("李四", Host.text(card, R.id.tvNickName));
		assertEquals("女", Host.text(card, R.id.tvSex));
		// OnPrivateMessage starts a screen with an id extra for member 2.
		reopened.OnPrivateMessage(null);
		assertEquals("2@chat.example", Host.next(reopened).getStringExtra("id"));
	}

	@Test
	public void fansAndFollowsListAndOpenAUser() throws Exception {
		Host.signIn("zhangsan");
		// ListType 1 lists whom the member follows, and ListType 0 lists their fans.
		UserListAct follows = Host.launch(UserListAct.class, new Intent(Host.app(), UserListAct.class).putExtra("ListType", 1));
		ListView list = (ListView) follows.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(list) == 1, 5));
		assertEquals("我的关注", Host.text(follows, R.id.tv_Title));
		// Position 1 is the first user after the header, and the click passes that user's userid.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("2", Host.next(follows).getStringExtra("userid"));

		Host.signIn("lisi");
		UserListAct fans = Host.launch(UserListAct.class, new Intent(Host.app(), UserListAct.class).putExtra("ListType", 0));
		ListView fanList = (ListView) fans.findViewById(R.id.lvList);
		assertTrue(Host.waitFor(() -> Host.rows(fanList) == 1, 5));
		View row = fanList.getAdapter().getView(1, null, fanList);
		assertEquals("张三", ((android.widget.TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		fanList.performItemClick(row, 1, 1);
		assertEquals("1", Host.next(fans).getStringExtra("userid"));

		// lisi follows no one: a pull ends on the empty answer
		UserListAct none = Host.launch(UserListAct.class, new Intent(Host.app(), UserListAct.class).putExtra("ListType", 1));
		((XListView) none.findViewById(R.id.lvList)).startRefresh();
		// Member id 2 follows no one, so the pull must still end on the empty answer.
		assertTrue(Host.waitFor(() -> !Host.shown(none, R.id.xlistview_header_content), 5));
	}
}
