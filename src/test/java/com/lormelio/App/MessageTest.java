/*
 * Robolectric tests for chats, the messages home with its recent and contacts tabs, chat and group
 * settings, and the notifications that open chats or answer friend requests. Several members take
 * turns on one device. as() signs a member in from the backend seed and logs them into the IM, so
 * each switch delivers what the previous member sent. Helpers befriend the two seed members and
 * create a group through the real screens, and done() turns any IM failure into a test failure.
 */
package com.lormelio.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.DataBase.CacheDb;
import com.DataBase.IMDB;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Common.NotifiReceiveAct;
import com.lormelio.App.Message.CreateGroupAct;
import com.lormelio.App.Message.GroupMessageSetAct;
import com.lormelio.App.Message.PrivateMessageAct;
import com.lormelio.App.Message.PrivateMessageHomeAct;
import com.lormelio.App.Message.PrivateMessageSetAct;

import imsdk.data.IMMyself;
import imsdk.data.group.IMSDKGroup;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;
import imsdk.data.relations.IMMyselfRelations;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Shadows;


/** Jobs 34 to 39: messages home, chats, chat settings, groups, notifications. */
public class MessageTest extends HostTest {
	/**
	 * IM ids the tests use for the members signed in as zhangsan and lisi, in that order.
	 */
	private static final String ZHANGSAN = "1@chat.example";
	private static final String LISI = "2@chat.example";

	/** Signs the member in and lets a screen log it into the IM, as the app does. */
	private static void as(String username) throws Exception {
		Host.signIn(username);
		// The launched screen itself is discarded; only its IM login is kept. Without it, IM calls
		// still act as the previous member.
		Host.launch(PrivateMessageSetAct.class, null);
	}

	private static PrivateMessageAct chat(String id, int type) {
		// These tests use ChatType 0 for one-to-one chats and 1 for groups.
		return Host.launch(PrivateMessageAct.class, new Intent(Host.app(), PrivateMessageAct.class).putExtra("id", id).putExtra("ChatType", type));
	}

	private static void say(Activity chat, String text) {
		// The text must be typed first, because the click sends whatever the edit field holds.
		Host.type(chat, R.id.imchatview_edittext, text);
		Host.click(chat, R.id.imchatview_sendoraudioswtich);
	}

	private static int rows(Activity a, int id) {
		return Host.rows((ListView) a.findViewById(id));
	}

	/** Makes the two members friends through a request and its acceptance. */
	private static void befriend() throws Exception {
		// Order matters: lisi must send the request before zhangsan can accept it. zhangsan is
		// left signed in afterwards.
		as("zhangsan");
		as("lisi");
		IMMyselfRelations.sendFriendRequest("你好", ZHANGSAN, 10, done());
		as("zhangsan");
		IMMyselfRelations.agreeToFriendRequest(LISI, 10, done());
	}

	/** Names the group, picks the one friend and creates it, as on CreateGroupAct. */
	private static void createGroup(CreateGroupAct create, String name) {
		Host.type(create, R.id.editName, name);
		ListView friends = (ListView) create.findViewById(R.id.lvList);
		// Position 1 of the list's adapter, which counts a header at 0, is the single friend these
		// tests expect.
		friends.getAdapter().getView(1, null, friends).findViewById(R.id.imgSelect).performClick();
		// The top-right action submits the form. The view argument is not used by these tests, so
		// null is passed.
		create.topRightOnClick(null);
	}

	/**
	 * Success is ignored. A failure throws on whatever thread the IM calls back on, carrying the
	 * IM's error text.
	 */
	private static IMMyself.OnActionListener done() {
		return new IMMyself.OnActionListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String error) {
				throw new AssertionError(error);
			}
		};
	}

	@Test
	public void chatSendsTextAsksFriendshipAndTiesADemand() throws Exception {
		as("zhangsan");
		// zhangsan logs in first, then lisi, who stays signed in to open the chat.
		as("lisi");
		PrivateMessageAct act = Host.launch(PrivateMessageAct.class, new Intent(Host.app(), PrivateMessageAct.class)
				.putExtra("id", ZHANGSAN).putExtra("Entity", Host.entity("v1/demand/101")));
		assertEquals("张三", Host.text(act, R.id.tv_Title));
		// tvNoFriend is shown while the two members are not yet friends.
		assertTrue(Host.shown(act, R.id.tvNoFriend));
		assertEquals(1, rows(act, R.id.lvList));
		assertTrue(Host.waitFor(() -> !CacheDb.getInstance().getChatGoods("2", "1").equals(""), 5));
		say(act, "你好");
		say(act, "在吗");
		// Each send adds one row to the chat list, so two sends give 2.
		assertEquals(2, rows(act, R.id.imchatview_listview));
		act.OnAddFriend(null);
		// Submitting the popup with its own text sends the friend request, and the hint then
		// hides.
		Host.submitPopup(null);
		assertEquals("发送成功，请等待对方确认！", Host.toast());
		assertFalse(Host.shown(act, R.id.tvNoFriend));

		as("zhangsan");
		// Index 0 is the newest message, so the second text sent is at 0. Both messages are still
		// unread, which gives 2.
		assertEquals("在吗", IMMyselfLocalChatMessageHistory.getChatMessage(LISI, 0).getText());
		assertEquals(2, IMMyselfRecentContacts.getUnreadChatMessageCount(LISI));
		// A chat with an id the tests never signed in as shows tvNoOpen.
		PrivateMessageAct stranger = chat("9@chat.example", 0);
		assertTrue(Host.shown(stranger, R.id.tvNoOpen));
	}

	@Test
	public void messagesHomeListsChatsContactsSharesAndDeletes() throws Exception {
		befriend();
		as("lisi");
		PrivateMessageAct act = Host.launch(PrivateMessageAct.class, new Intent(Host.app(), PrivateMessageAct.class)
				.putExtra("id", ZHANGSAN).putExtra("Entity", Host.entity("v1/demand/101")));
		// The result is not asserted here; the wait only lets the demand tie reach the cache
		// before the message is sent.
		Host.waitFor(() -> !CacheDb.getInstance().getChatGoods("2", "1").equals(""), 5);
		say(act, "周末上课吗");
		// The cache is emptied after the send, so the home screen has to load the demand afresh,
		// which is why the demand row is waited for below.
		CacheDb.getInstance().deleteCache();

		as("zhangsan");
		PrivateMessageHomeAct home = Host.launch(PrivateMessageHomeAct.class, null);
		ListView recent = (ListView) home.findViewById(R.id.lvList);
		// One recent contact. The adapter's getView(1) is that row, because position 0 is the list
		// header.
		assertEquals(1, Host.rows(recent));
		assertTrue(Host.waitFor(() -> recent.getAdapter().getView(1, null, recent).findViewById(R.id.llDemand).getVisibility() == View.VISIBLE, 5));
		View row = recent.getAdapter().getView(1, null, recent);
		assertEquals("李四", text(row, R.id.tvTitle));
		assertEquals("周末上课吗", text(row, R.id.tvContent));
		// tvTabMenuPoint shows the one unread message.
		assertEquals("1", text(row, R.id.tvTabMenuPoint));
		assertEquals("线性代数答疑", text(row, R.id.tvDemandName));
		// Opening the chat from the row passes the tied demand as Entity and resets the unread
		// count to 0.
		recent.performItemClick(row, 1, 1);
		Intent opened = Host.next(home);
		assertEquals(LISI, opened.getStringExtra("id"));
		assertNotNull(opened.getParcelableExtra("Entity"));
		assertEquals(0, IMMyselfRecentContacts.getUnreadChatMessageCount(LISI));

		home.OnTopTab(home.findViewById(R.id.tvTopTabRight));
		ListView contacts = (ListView) home.findViewById(R.id.lvContacts);
		// two functions, the friends title, one friend, the follows title, then one followed member
		assertTrue(Host.waitFor(() -> Host.rows(contacts) == 6, 5));
		// ListView positions count one header first, so position 4 is adapter row 3, the friend,
		// and position 6 is row 5, the followed member. The friend's JSON is just its IM id.
		aCellEntity friend = (aCellEntity) contacts.getItemAtPosition(4);
		assertEquals(LISI, friend.getJson());
		contacts.performItemClick(null, 6, 6);
		// The followed member is the same LISI, so clicking that row also opens a chat with LISI.
		assertEquals(LISI, Host.next(home).getStringExtra("id"));

		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 4, 4);
		// A long press opens a list dialog; item 0, confirmed in the popup, removes the
		// friendship.
		Host.pickItem(0);
		Host.submitPopup(null);
		assertFalse(IMMyselfRelations.isMyFriend(LISI));

		home.OnTopTab(home.findViewById(R.id.tvTopTabLeft));
		// Back on the recent tab, the same steps delete the conversation, leaving no recent users.
		recent.getOnItemLongClickListener().onItemLongClick(recent, null, 1, 1);
		Host.pickItem(0);
		Host.submitPopup(null);
		assertEquals(0, IMMyselfRecentContacts.getUsersList().size());
	}

	@Test
	public void shareModeSendsTheContentToTheChosenFriend() throws Exception {
		// befriend() leaves zhangsan signed in, so zhangsan is the one sharing.
		befriend();
		PrivateMessageHomeAct share = Host.launch(PrivateMessageHomeAct.class, new Intent(Host.app(), PrivateMessageHomeAct.class)
				.putExtra("OpenType", 1).putExtra("Content", "好文章 http://example"));
		ListView contacts = (ListView) share.findViewById(R.id.lvContacts);
		assertTrue(Host.shown(share, R.id.lvContacts));
		// Position 4 is the friend, as on the contacts tab.
		contacts.performItemClick(null, 4, 4);
		assertEquals("分享成功", Host.toast());
		assertTrue(share.isFinishing());
		// a followed member takes the content too, instead of opening a chat
		PrivateMessageHomeAct again = Host.launch(PrivateMessageHomeAct.class, new Intent(Host.app(), PrivateMessageHomeAct.class)
				.putExtra("OpenType", 1).putExtra("Content", "好课程"));
		ListView followed = (ListView) again.findViewById(R.id.lvContacts);
		assertTrue(Host.waitFor(() -> Host.rows(followed) == 6, 5));
		// Position 6 is the followed member, which also receives the content and closes the
		// screen.
		followed.performItemClick(null, 6, 6);
		assertTrue(again.isFinishing());
		as("lisi");
		assertEquals("好文章 http://example", IMMyselfLocalChatMessageHistory.getChatMessage(ZHANGSAN, 1).getText());
		// lisi received both contents. The later one, the course, is newest at index 0, and the
		// article is at 1.
		assertEquals("好课程", IMMyselfLocalChatMessageHistory.getChatMessage(ZHANGSAN, 0).getText());
	}

	private static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chatSettingsClearUnreadAndOpenGroupCreation() throws Exception {
		as("zhangsan");
		as("lisi");
		// One message from lisi gives zhangsan one unread message.
		say(chat(ZHANGSAN, 0), "一");
		as("zhangsan");
		assertEquals(1, IMMyselfRecentContacts.getUnreadChatMessageCount(LISI));
		PrivateMessageSetAct set = Host.launch(PrivateMessageSetAct.class, null);
		// Confirming the clear-history popup also resets the unread count to 0.
		set.OnClearHistory(null);
		Host.submitPopup(null);
		assertEquals("成功清除", Host.toast());
		assertEquals(0, IMMyselfRecentContacts.getUnreadChatMessageCount(LISI));
		set.OnCreateGroup(null);
		assertEquals(CreateGroupAct.class.getName(), Host.next(set).getComponent().getClassName());
	}

	@Test
	public void aGroupCreatedFromTheMessagesHomeShowsOnReturn() throws Exception {
		befriend();
		PrivateMessageHomeAct home = Host.launch(PrivateMessageHomeAct.class, null);
		home.OnTopTab(home.findViewById(R.id.tvTopTabRight));
		ListView contacts = (ListView) home.findViewById(R.id.lvContacts);
		// Position 1 is the first function row after the header. It starts CreateGroupAct for a
		// result with request code 2.
		contacts.performItemClick(null, 1, 1);
		org.robolectric.shadows.ShadowActivity.IntentForResult opened = Shadows.shadowOf(home).getNextStartedActivityForResult();
		assertEquals(2, opened.requestCode);
		// Robolectric only records the start, so the group screen is launched by hand from the
		// recorded intent.
		CreateGroupAct create = Host.launch(CreateGroupAct.class, opened.intent);
		createGroup(create, "数学小组");
		// The result is fed back by hand with the group screen's result code. The home then
		// reloads, and position 4 holds an entity of type 1, which this test expects for the new
		// group.
		Shadows.shadowOf(home).receiveResult(opened.intent, Shadows.shadowOf(create).getResultCode(), null);
		assertEquals(1, ((aCellEntity) contacts.getItemAtPosition(4)).getType());
	}

	@Test
	public void groupIsCreatedChattedManagedAndDissolved() throws Exception {
		// wangwu is logged into the IM too, yet only the one friend, lisi, is listed.
		as("wangwu");
		befriend();
		CreateGroupAct create = Host.launch(CreateGroupAct.class, null);
		ListView friends = (ListView) create.findViewById(R.id.lvList);
		assertEquals(1, Host.rows(friends));
		// Validation checks the name first, then the member selection, each with its own toast.
		create.topRightOnClick(null);
		assertEquals("请输入群名称", Host.toast());
		Host.type(create, R.id.editName, "数学小组");
		create.topRightOnClick(null);
		assertEquals("请选择加入群的成员！", Host.toast());
		friends.getAdapter().getView(1, null, friends).findViewById(R.id.imgSelect).performClick();
		create.topRightOnClick(null);
		assertEquals("创建成功", Host.toast());
		String group = imsdk.data.group.IMMyselfGroup.getMyGroupsList().get(0);
		// The creator and lisi make the two members.
		assertEquals(2, IMSDKGroup.getGroupInfo(group).getMemberList().size());

		PrivateMessageAct talk = chat(group, 1);
		assertEquals("数学小组", Host.text(talk, R.id.tv_Title));
		// The chat is used only after the backend's groups table has a row.
		assertTrue(Host.waitFor(() -> backendHas("groups"), 5));
		say(talk, "大家好");
		assertEquals(1, rows(talk, R.id.imchatview_listview));
		talk.topRightOnClick(null);
		Intent settings = Host.next(talk);
		assertEquals(group, settings.getStringExtra("GroupId"));

		GroupMessageSetAct manage = Host.launch(GroupMessageSetAct.class, settings);
		// The owner sees the dissolve label; a plain member sees the quit label, as
		// memberQuitsAGroup checks.
		assertEquals("解散该群", Host.text(manage, R.id.btnExit));
		GridView members = (GridView) manage.findViewById(R.id.gvList);
		assertEquals(2, members.getAdapter().getCount());
		manage.OnAddGroupUser(null);
		Intent add = Host.next(manage);
		// Type 1 opens the group screen in invite mode. Its list is empty because the only friend
		// is already a member.
		assertEquals(1, add.getIntExtra("Type", 0));
		CreateGroupAct adding = Host.launch(CreateGroupAct.class, add);
		assertEquals(0, Host.rows((ListView) adding.findViewById(R.id.lvList)));

		// A long press shows the delete buttons on the member grid. Deleting position 1, lisi, and
		// confirming leaves one member, and TempId stays null.
		members.getOnItemLongClickListener().onItemLongClick(members, null, 1, 1);
		View lisi = members.getAdapter().getView(1, null, members);
		assertTrue(Host.shown(manage, R.id.gvList));
		lisi.findViewById(R.id.btnDelete).performClick();
		Host.submitPopup(null);
		assertEquals(1, IMSDKGroup.getGroupInfo(group).getMemberList().size());
		assertNull(ALHAppliction.getInstance().TempId);
		// The owner's exit confirms a dissolve, after which getGroupInfo returns null.
		manage.OnExitGroup(null);
		Host.submitPopup(null);
		assertEquals("成功解散群", Host.toast());
		assertNull(IMSDKGroup.getGroupInfo(group));
		// a chat of the dissolved group, from a notification left behind, opens untitled
		assertEquals("", Host.text(chat(group, 1), R.id.tv_Title));
	}

	private boolean backendHas(String table) {
		try {
			// Any exception, such as a table the backend does not have yet, counts as false, so
			// polling continues.
			return backend.table(table).length() > 0;
		} catch (Exception ex) {
			return false;
		}
	}

	@Test
	public void memberQuitsAGroup() throws Exception {
		befriend();
		Intent intent = new Intent(Host.app(), CreateGroupAct.class);
		// An intent without extras behaves as the null-intent launches elsewhere.
		CreateGroupAct create = Host.launch(CreateGroupAct.class, intent);
		createGroup(create, "物理小组");
		String group = imsdk.data.group.IMMyselfGroup.getMyGroupsList().get(0);
		as("lisi");
		GroupMessageSetAct manage = Host.launch(GroupMessageSetAct.class, new Intent(Host.app(), GroupMessageSetAct.class).putExtra("GroupId", group));
		assertEquals("退出该群", Host.text(manage, R.id.btnExit));
		manage.OnExitGroup(null);
		Host.submitPopup(null);
		assertEquals("已退群", Host.toast());
		// After lisi quits, only ZHANGSAN remains.
		assertEquals(new ArrayList<String>(java.util.Collections.singletonList(ZHANGSAN)), IMSDKGroup.getGroupInfo(group).getMemberList());

		// inviting into the group the member has left fails once, and the screen says so
		ArrayList<String> members = IMSDKGroup.getGroupInfo(group).getMemberList();
		// Type 1 with GroupId, GroupName and an empty userList is invite mode. The friend picked
		// is ZHANGSAN, already in the group, so the invite fails. The screen stays open and the
		// members are unchanged.
		CreateGroupAct add = Host.launch(CreateGroupAct.class, new Intent(Host.app(), CreateGroupAct.class)
				.putExtra("Type", 1).putExtra("GroupId", group).putExtra("GroupName", "物理小组").putStringArrayListExtra("userList", new ArrayList<String>()));
		createGroup(add, "物理小组");
		assertEquals("邀请失败！", Host.toast());
		assertFalse(add.isFinishing());
		assertEquals(members, IMSDKGroup.getGroupInfo(group).getMemberList());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification posted(int id) {
		// null when nothing with that id is posted.
		return Shadows.shadowOf(notifications()).getNotification(id);
	}

	private static Intent opens(int id) {
		// Reads the intent saved in the notification's content PendingIntent, so the notification
		// must be posted.
		return Shadows.shadowOf(posted(id).contentIntent).getSavedIntent();
	}

	@Test
	public void whatArrivesForTheMemberIsNotifiedAndARequestAccepted() throws Exception {
		as("zhangsan");
		as("lisi");
		PrivateMessageAct chat = chat(ZHANGSAN, 0);
		chat.OnAddFriend(null);
		// lisi sends the friend request with a message, then a chat text.
		Host.submitPopup("我是李四");
		say(chat, "你好");
		as("zhangsan");
		// Switching to zhangsan delivers both: id 1023 carries the latest chat text, and 1024
		// carries the friend request, whose intent holds titleText.
		assertEquals("你好", posted(1023).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("李四请求加您为好友：我是李四", opens(1024).getStringExtra("titleText"));
		Host.launch(NotifiReceiveAct.class, opens(1024));
		// Opening the saved intent shows the request popup, and submitting it accepts the request.
		Host.submitPopup(null);
		assertTrue(IMMyselfRelations.isMyFriend(LISI));
		// The accepted request's row in t_friend_request_info has status "1".
		assertEquals("1", IMDB.getInstance().select("t_friend_request_info", new String[] { "status" }, "firend_id=?", new String[] { LISI }).get(0));

		// zhangsan opens the chat with LISI here, which is why no 1023 notification appears later
		// for LISI's message.
		chat(LISI, 0);
		CreateGroupAct create = Host.launch(CreateGroupAct.class, null);
		createGroup(create, "数学小组");
		String group = imsdk.data.group.IMMyselfGroup.getMyGroupsList().get(0);
		as("lisi");
		// On lisi's side, 1023 carries the acceptance message.
		assertEquals("同意了好友请求", posted(1023).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cleared, so the later checks see only what is posted afterwards.
		notifications().cancelAll();
		say(chat, "在吗");
		imsdk.data.group.IMMyselfGroup.sendText("大家好", group, done());
		as("zhangsan");
		// nothing for the chat on screen
		assertNull(posted(1023));
		// IsRunApp true makes NotifiReceiveAct forward to the chat;
		// notificationsOpenChatsAndAnswerFriendRequests shows that false sends it to Welcome. 1026
		// is the group message.
		ALHAppliction.getInstance().IsRunApp = true;
		Intent groupChat = Host.next(Host.launch(NotifiReceiveAct.class, opens(1026)));
		assertEquals("数学小组", Host.text(Host.launch(PrivateMessageAct.class, groupChat), R.id.tv_Title));
	}

	@Test
	public void notificationsOpenChatsAndAnswerFriendRequests() throws Exception {
		as("zhangsan");
		ALHAppliction.getInstance().IsRunApp = true;
		// Id 1026 with a group id starts a group chat, ChatType 1, and the receiver closes itself.
		NotifiReceiveAct open = Host.launch(NotifiReceiveAct.class, new Intent(Host.app(), NotifiReceiveAct.class)
				.putExtra("Id", 1026).putExtra("CustomUserID", "group1"));
		Intent chat = Host.next(open);
		assertEquals(PrivateMessageAct.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("ChatType", 0));
		assertTrue(open.isFinishing());
		// With the app marked as not running, even a chat notification starts Welcome.
		ALHAppliction.getInstance().IsRunApp = false;
		NotifiReceiveAct cold = Host.launch(NotifiReceiveAct.class, new Intent(Host.app(), NotifiReceiveAct.class)
				.putExtra("Id", 1023).putExtra("CustomUserID", LISI));
		assertEquals(Welcome.class.getName(), Host.next(cold).getComponent().getClassName());

		as("lisi");
		IMMyselfRelations.sendFriendRequest("我是李四", ZHANGSAN, 10, done());
		as("zhangsan");
		NotifiReceiveAct request = Host.launch(NotifiReceiveAct.class, new Intent(Host.app(), NotifiReceiveAct.class)
				.putExtra("Id", 1024).putExtra("CustomUserID", LISI).putExtra("titleText", "李四请求加您为好友"));
		// A request notification keeps the receiver open until its popup is answered.
		assertFalse(request.isFinishing());
		Host.submitPopup(null);
		assertTrue(request.isFinishing());
		assertTrue(IMMyselfRelations.isMyFriend(LISI));
		// Accepting sends LISI a chat message, which is newest at index 0.
		assertEquals("同意了好友请求", IMMyselfLocalChatMessageHistory.getChatMessage(LISI, 0).getText());

		as("wangwu");
		IMMyselfRelations.sendFriendRequest("我是王五", ZHANGSAN, 10, done());
		as("zhangsan");
		NotifiReceiveAct refuse = Host.launch(NotifiReceiveAct.class, new Intent(Host.app(), NotifiReceiveAct.class)
				.putExtra("Id", 1024).putExtra("CustomUserID", "3@chat.example").putExtra("titleText", "王五请求加您为好友"));
		// Cancel refuses the request. No friendship is made and no request stays pending.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		assertTrue(refuse.isFinishing());
		assertFalse(IMMyselfRelations.isMyFriend("3@chat.example"));
		assertEquals(0, IMMyselfRelations.getFriendRequestsList().size());
	}
}
