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

	public interface OnReceiveTextListener {
		void onReceiveText(String text, String fromCustomUserID);
	}

	private static String customUserID = null;
	private static OnReceiveTextListener onReceiveText = null;

	private IMMyself() {
	}

	/** Signs customUserID in, known to the others by nickname. */
	public static void login(String customUserID, String nickname) {
		IMMyself.customUserID = customUserID;
		IMServer.User user = IMServer.user(customUserID);
		user.nickname = nickname;
		java.util.ArrayList<Runnable> pending = new java.util.ArrayList<Runnable>(user.pending);
		user.pending.clear();
		for (Runnable event : pending)
			event.run();
	}

	/** Texts sent to the member signed in. */
	public static void setOnReceiveTextListener(OnReceiveTextListener listener) {
		onReceiveText = listener;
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

	public static void sendText(final String text, String toCustomUserID, long timeoutInSeconds, OnActionListener listener) {
		if (!isLoggedIn()) {
			listener.onFailure("IMSDK Error: not logged in");
		} else if (!IMServer.users.containsKey(toCustomUserID)) {
			listener.onFailure("IMSDK Error: " + toCustomUserID + " has no IM account");
		} else {
			IMServer.history(IMServer.conversation(customUserID, toCustomUserID)).add(new IMChatMessage(customUserID, text));
			IMServer.touchRecent(customUserID, toCustomUserID, false);
			IMServer.touchRecent(toCustomUserID, customUserID, true);
			final String from = customUserID;
			IMServer.deliver(toCustomUserID, new Runnable() {
				@Override
				public void run() {
					if (onReceiveText != null)
						onReceiveText.onReceiveText(text, from);
				}
			});
			listener.onSuccess();
		}
	}
}
