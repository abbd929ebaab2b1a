package imsdk.views;

import android.app.Activity;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.localchatmessagehistory.IMChatMessage;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. A group chat: the same view as IMChatView over the group's conversation. */
public class IMGroupChatView extends IMChatView {
	public IMGroupChatView(Activity activity, String groupID) {
		super(activity, groupID);
	}

	@Override
	protected ArrayList<IMChatMessage> history() {
		return IMServer.history(customUserID);
	}

	@Override
	protected void sendText(String text, IMMyself.OnActionListener listener) {
		IMMyselfGroup.sendText(text, customUserID, listener);
	}
}
