package imsdk.data;

import imsdk.data.localchatmessagehistory.IMChatMessage;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMMyself {
	public interface OnActionListener {
		void onSuccess();

		void onFailure(String error);
	}

	public interface OnActionResultListener {
		void onSuccess(Object result);

		void onFailure(String error);
	}

	private static String customUserID = null;

	private IMMyself() {
	}

	/** Signs customUserID in, known to the others by nickname. */
	public static void login(String customUserID, String nickname) {
		IMMyself.customUserID = customUserID;
		IMServer.user(customUserID).nickname = nickname;
	}

	public static void logout() {
		customUserID = null;
	}

	public static String getCustomUserID() {
		return customUserID;
	}

	public static boolean isLoggedIn() {
		return customUserID != null;
	}

	public static void sendText(String text, String toCustomUserID, long timeoutInSeconds, OnActionListener listener) {
		if (!isLoggedIn()) {
			listener.onFailure("IMSDK Error: not logged in");
		} else if (!IMServer.users.containsKey(toCustomUserID)) {
			listener.onFailure("IMSDK Error: " + toCustomUserID + " has no IM account");
		} else {
			IMServer.history(IMServer.conversation(customUserID, toCustomUserID)).add(new IMChatMessage(customUserID, text));
			IMServer.touchRecent(customUserID, toCustomUserID, false);
			IMServer.touchRecent(toCustomUserID, customUserID, true);
			listener.onSuccess();
		}
	}
}
