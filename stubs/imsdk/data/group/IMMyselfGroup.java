package imsdk.data.group;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;
import imsdk.data.localchatmessagehistory.IMChatMessage;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMMyselfGroup {
	public interface OnGroupMessageListener {
		void onReceiveText(String text, String groupID, String fromCustomUserID);
	}

	private static OnGroupMessageListener onGroupMessage = null;

	private IMMyselfGroup() {
	}

	/** Texts sent in the groups of the member signed in. */
	public static void setOnGroupMessageListener(OnGroupMessageListener listener) {
		onGroupMessage = listener;
	}

	private static String me() {
		return IMMyself.getCustomUserID();
	}

	public static boolean isInitialized() {
		return IMMyself.isLoggedIn();
	}

	public static ArrayList<String> getMyGroupsList() {
		return new ArrayList<String>(IMServer.user(me()).groups);
	}

	public static void createGroup(String groupName, IMMyself.OnActionResultListener listener) {
		IMGroupInfo group = new IMGroupInfo(IMServer.newGroupId(), groupName, me());
		group.members.add(me());
		IMServer.groups.put(group.getGroupID(), group);
		IMServer.user(me()).groups.add(group.getGroupID());
		listener.onSuccess(group.getGroupID());
	}

	public static void addMember(String customUserID, String groupID, IMMyself.OnActionListener listener) {
		IMGroupInfo group = IMServer.groups.get(groupID);
		if (group == null || !group.members.contains(me())) {
			listener.onFailure("not a member of " + groupID);
		} else {
			if (!group.members.contains(customUserID))
				group.members.add(customUserID);
			IMServer.user(customUserID).groups.add(groupID);
			listener.onSuccess();
		}
	}

	public static void removeMember(String customUserID, String groupID, IMMyself.OnActionListener listener) {
		IMGroupInfo group = IMServer.groups.get(groupID);
		if (group == null || !me().equals(group.getOwnerCustomUserID()) || !group.members.remove(customUserID)) {
			listener.onFailure("cannot remove " + customUserID);
		} else {
			IMServer.user(customUserID).groups.remove(groupID);
			listener.onSuccess();
		}
	}

	public static void quitGroup(String groupID, IMMyself.OnActionListener listener) {
		IMGroupInfo group = IMServer.groups.get(groupID);
		if (group == null || !group.members.remove(me())) {
			listener.onFailure("not a member of " + groupID);
		} else {
			IMServer.user(me()).groups.remove(groupID);
			listener.onSuccess();
		}
	}

	public static void deleteGroup(String groupID, IMMyself.OnActionListener listener) {
		IMGroupInfo group = IMServer.groups.get(groupID);
		if (group == null || !me().equals(group.getOwnerCustomUserID())) {
			listener.onFailure("only the owner dissolves " + groupID);
		} else {
			for (String member : group.members)
				IMServer.user(member).groups.remove(groupID);
			IMServer.groups.remove(groupID);
			listener.onSuccess();
		}
	}

	public static void sendText(final String text, final String groupID, IMMyself.OnActionListener listener) {
		IMGroupInfo group = IMServer.groups.get(groupID);
		if (group == null || !group.members.contains(me())) {
			listener.onFailure("not a member of " + groupID);
		} else {
			IMServer.history(groupID).add(new IMChatMessage(me(), text));
			final String from = me();
			for (String member : group.members)
				if (!member.equals(from))
					IMServer.deliver(member, new Runnable() {
						@Override
						public void run() {
							if (onGroupMessage != null)
								onGroupMessage.onReceiveText(text, groupID, from);
						}
					});
			listener.onSuccess();
		}
	}
}
