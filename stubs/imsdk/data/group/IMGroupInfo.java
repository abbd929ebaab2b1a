package imsdk.data.group;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public class IMGroupInfo {
	private final String groupID;
	private final String groupName;
	private final String ownerCustomUserID;
	final ArrayList<String> members = new ArrayList<String>();

	IMGroupInfo(String groupID, String groupName, String ownerCustomUserID) {
		this.groupID = groupID;
		this.groupName = groupName;
		this.ownerCustomUserID = ownerCustomUserID;
	}

	public String getGroupID() {
		return groupID;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getOwnerCustomUserID() {
		return ownerCustomUserID;
	}

	public ArrayList<String> getMemberList() {
		return new ArrayList<String>(members);
	}

	public void requestUpdateMemberList(IMMyself.OnActionListener listener) {
		listener.onSuccess();
	}

	public void requestUpdateGroupInfo(IMMyself.OnActionListener listener) {
		listener.onSuccess();
	}
}
