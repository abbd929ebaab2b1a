package imsdk.data.nickname;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMSDKNickname {
	private IMSDKNickname() {
	}

	public static boolean isInitialized() {
		return IMMyself.isLoggedIn();
	}

	public static String get() {
		return get(IMMyself.getCustomUserID());
	}

	public static String get(String customUserID) {
		IMServer.User user = IMServer.users.get(customUserID);
		return user == null ? null : user.nickname;
	}

	public static void request(String customUserID, long timeoutInSeconds, IMMyself.OnActionResultListener listener) {
		String nickname = get(customUserID);
		if (nickname == null)
			listener.onFailure("IMSDK Error: " + customUserID + " has no IM account");
		else
			listener.onSuccess(nickname);
	}
}
