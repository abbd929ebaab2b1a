package imsdk.data.relations;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. A friend request waits until the other user agrees or refuses. */
public final class IMMyselfRelations {
	public interface OnRelationsEventListener {
		void onReceiveFriendRequest(String text, String fromCustomUserID);
	}

	private static OnRelationsEventListener onRelationsEvent = null;

	private IMMyselfRelations() {
	}

	/** Friend requests sent to the member signed in. */
	public static void setOnRelationsEventListener(OnRelationsEventListener listener) {
		onRelationsEvent = listener;
	}

	private static String me() {
		return IMMyself.getCustomUserID();
	}

	public static boolean isInitialized() {
		return IMMyself.isLoggedIn();
	}

	public static ArrayList<String> getFriendsList() {
		return new ArrayList<String>(IMServer.user(me()).friends);
	}

	public static boolean isMyFriend(String customUserID) {
		return IMServer.user(me()).friends.contains(customUserID);
	}

	/** Requests waiting for my answer: sender id to greeting. */
	public static ArrayList<String> getFriendRequestsList() {
		return new ArrayList<String>(IMServer.user(me()).requests.keySet());
	}

	public static void sendFriendRequest(final String text, String toCustomUserID, long timeoutInSeconds, IMMyself.OnActionListener listener) {
		if (!IMServer.users.containsKey(toCustomUserID)) {
			listener.onFailure("IMSDK Error: " + toCustomUserID + " has no IM account");
		} else {
			final String from = me();
			IMServer.user(toCustomUserID).requests.put(from, text);
			IMServer.deliver(toCustomUserID, new Runnable() {
				@Override
				public void run() {
					if (onRelationsEvent != null)
						onRelationsEvent.onReceiveFriendRequest(text, from);
				}
			});
			listener.onSuccess();
		}
	}

	public static void agreeToFriendRequest(String fromCustomUserID, long timeoutInSeconds, IMMyself.OnActionListener listener) {
		if (IMServer.user(me()).requests.remove(fromCustomUserID) == null) {
			listener.onFailure("no friend request from " + fromCustomUserID);
		} else {
			IMServer.user(me()).friends.add(fromCustomUserID);
			IMServer.user(fromCustomUserID).friends.add(me());
			listener.onSuccess();
		}
	}

	public static void rejectToFriendRequest(String text, String fromCustomUserID, long timeoutInSeconds, IMMyself.OnActionListener listener) {
		if (IMServer.user(me()).requests.remove(fromCustomUserID) == null)
			listener.onFailure("no friend request from " + fromCustomUserID);
		else
			listener.onSuccess();
	}

	public static void removeUserFromFriendsList(String customUserID, long timeoutInSeconds, IMMyself.OnActionListener listener) {
		if (!IMServer.user(me()).friends.remove(customUserID)) {
			listener.onFailure(customUserID + " is no friend");
		} else {
			IMServer.user(customUserID).friends.remove(me());
			listener.onSuccess();
		}
	}
}
