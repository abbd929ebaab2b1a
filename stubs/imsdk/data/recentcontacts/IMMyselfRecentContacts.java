package imsdk.data.recentcontacts;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMMyselfRecentContacts {
	private IMMyselfRecentContacts() {
	}

	private static IMServer.User me() {
		return IMServer.user(String.valueOf(IMMyself.getCustomUserID()));
	}

	public static ArrayList<String> getUsersList() {
		return IMMyself.isLoggedIn() ? new ArrayList<String>(me().recent.keySet()) : new ArrayList<String>();
	}

	public static long getUnreadChatMessageCount(String customUserID) {
		Long count = me().recent.get(customUserID);
		return count == null ? 0 : count;
	}

	public static boolean clearUnreadChatMessage(String customUserID) {
		if (!me().recent.containsKey(customUserID))
			return false;
		me().recent.put(customUserID, 0L);
		return true;
	}

	public static boolean clearUnreadChatMessage() {
		if (!IMMyself.isLoggedIn())
			return false;
		for (String id : me().recent.keySet())
			me().recent.put(id, 0L);
		return true;
	}

	public static boolean removeUser(String customUserID) {
		return me().recent.remove(customUserID) != null;
	}
}
