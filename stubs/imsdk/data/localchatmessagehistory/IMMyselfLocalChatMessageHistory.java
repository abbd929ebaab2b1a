package imsdk.data.localchatmessagehistory;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;

import java.util.ArrayList;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public final class IMMyselfLocalChatMessageHistory {
	private IMMyselfLocalChatMessageHistory() {
	}

	/** The message at index counted back from the newest (0) of the chat with customUserID, or null. */
	public static IMChatMessage getChatMessage(String customUserID, int index) {
		ArrayList<IMChatMessage> list = IMServer.history(IMServer.conversation(IMMyself.getCustomUserID(), customUserID));
		return index < list.size() ? list.get(list.size() - 1 - index) : null;
	}
}
