package imsdk.data;

import imsdk.data.group.IMGroupInfo;
import imsdk.data.localchatmessagehistory.IMChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls.
 * The state every client of the IM shares, kept per custom user id, so one process can act as
 * several users one after the other.
 */
public final class IMServer {
	public static final class User {
		public String nickname;
		public final LinkedHashSet<String> friends = new LinkedHashSet<String>();
		/** Friend requests waiting for this user's answer: sender id to greeting. */
		public final LinkedHashMap<String, String> requests = new LinkedHashMap<String, String>();
		/** Recent chats, newest first: peer id to unread count. */
		public final LinkedHashMap<String, Long> recent = new LinkedHashMap<String, Long>();
		public final LinkedHashSet<String> groups = new LinkedHashSet<String>();
		/** What arrived for this user while another was signed in, handed over at its next sign-in. */
		public final ArrayList<Runnable> pending = new ArrayList<Runnable>();
	}

	public static final Map<String, User> users = new HashMap<String, User>();
	public static final Map<String, IMGroupInfo> groups = new HashMap<String, IMGroupInfo>();
	/** Messages by conversation (a pair of users or a group id), oldest first. */
	public static final Map<String, ArrayList<IMChatMessage>> messages = new HashMap<String, ArrayList<IMChatMessage>>();
	private static int nextGroupId = 1;

	private IMServer() {
	}

	/** Forgets every user, group and message, as a new IM server would have none. */
	public static synchronized void reset() {
		users.clear();
		groups.clear();
		messages.clear();
		IMMyself.logout();
		IMMyself.setOnReceiveTextListener(null);
		imsdk.data.group.IMMyselfGroup.setOnGroupMessageListener(null);
		imsdk.data.relations.IMMyselfRelations.setOnRelationsEventListener(null);
	}

	public static synchronized User user(String id) {
		User user = users.get(id);
		if (user == null) {
			user = new User();
			users.put(id, user);
		}
		return user;
	}

	public static String conversation(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	public static synchronized ArrayList<IMChatMessage> history(String key) {
		ArrayList<IMChatMessage> list = messages.get(key);
		if (list == null) {
			list = new ArrayList<IMChatMessage>();
			messages.put(key, list);
		}
		return list;
	}

	/** Puts peer first in owner's recent chats, adding to its unread count when unread is true. */
	public static synchronized void touchRecent(String owner, String peer, boolean unread) {
		User user = user(owner);
		Long count = user.recent.remove(peer);
		LinkedHashMap<String, Long> rest = new LinkedHashMap<String, Long>(user.recent);
		user.recent.clear();
		user.recent.put(peer, (count == null ? 0L : count) + (unread ? 1L : 0L));
		user.recent.putAll(rest);
	}

	/** Hands receiver an event: at once when it is the member signed in, else at its next sign-in. */
	public static synchronized void deliver(String receiver, Runnable event) {
		if (receiver.equals(IMMyself.getCustomUserID()))
			event.run();
		else
			user(receiver).pending.add(event);
	}

	public static synchronized String newGroupId() {
		return "group" + (nextGroupId++);
	}
}
