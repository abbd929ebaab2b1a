package imsdk.data.localchatmessagehistory;

/** Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls. */
public class IMChatMessage {
	private final String fromCustomUserID;
	private final String text;
	private final long serverSendTime;

	public IMChatMessage(String fromCustomUserID, String text) {
		this.fromCustomUserID = fromCustomUserID;
		this.text = text;
		this.serverSendTime = System.currentTimeMillis() / 1000;
	}

	public String getFromCustomUserID() {
		return fromCustomUserID;
	}

	public String getText() {
		return text;
	}

	/** Seconds since the epoch. */
	public long getServerSendTime() {
		return serverSendTime;
	}
}
