package imsdk.data.group;

import imsdk.data.IMServer;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMSDKGroup {
	private IMSDKGroup() {
	}

	public static IMGroupInfo getGroupInfo(String groupID) {
		return IMServer.groups.get(groupID);
	}
}
