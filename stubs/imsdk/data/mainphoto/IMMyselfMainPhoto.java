package imsdk.data.mainphoto;

import imsdk.data.IMMyself;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMMyselfMainPhoto {
	private IMMyselfMainPhoto() {
	}

	public static boolean isInitialized() {
		return IMMyself.isLoggedIn();
	}
}
