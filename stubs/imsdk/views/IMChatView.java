/*
 * Shows a one-to-one conversation as plain text rows, each optionally prefixed with the sender's
 * nickname and an HH:mm time built from the server send time in seconds, and rebuilds every row in
 * refresh after a successful send or a change to the name or time setting; the GIF-count, photo
 * and activity-result methods have empty bodies here.
 */
package imsdk.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import imsdk.data.IMMyself;
import imsdk.data.IMServer;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.nickname.IMSDKNickname;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Stand-in for the IM SDK that can't be had here: an in-process IM with the members the app calls.
 * A one-to-one chat: the conversation, a text box and a send button, from the app's im_chatview
 * layout.
 */
public class IMChatView extends FrameLayout {
	public interface OnHeadPhotoClickListener {
		void onClick(View view, String customUserID);
	}

	protected final String customUserID;
	private final ArrayList<IMChatMessage> shown = new ArrayList<IMChatMessage>();
	private final ArrayAdapter<String> adapter;
	private OnHeadPhotoClickListener onHeadPhotoClickListener;
	private boolean userNameVisible = true;
	private boolean chatTimeVisible = true;

	public IMChatView(Activity activity, String customUserID) {
		super(activity);
		this.customUserID = customUserID;
		LayoutInflater.from(activity).inflate(id("im_chatview", "layout"), this, true);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(id("imchatview_listview", "id"));
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onHeadPhotoClickListener != null)
					onHeadPhotoClickListener.onClick(view, shown.get(position).getFromCustomUserID());
			}
		});
		findViewById(id("imchatview_sendoraudioswtich", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		refresh();
	}

	protected int id(String name, String type) {
		return getResources().getIdentifier(name, type, getContext().getPackageName());
	}

	protected ArrayList<IMChatMessage> history() {
		return IMServer.history(IMServer.conversation(IMMyself.getCustomUserID(), customUserID));
	}

	protected void sendText(String text, IMMyself.OnActionListener listener) {
		IMMyself.sendText(text, customUserID, 5, listener);
	}

	/** Sends what the text box holds; an empty box sends nothing. */
	public void send() {
		final EditText edit = (EditText) findViewById(id("imchatview_edittext", "id"));
		String text = edit.getText().toString();
		if (text.trim().length() == 0)
			return;
		sendText(text, new IMMyself.OnActionListener() {
			@Override
			public void onSuccess() {
				edit.setText("");
				refresh();
			}

			@Override
			public void onFailure(String error) {
				Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows the conversation as it stands now. */
	public void refresh() {
		shown.clear();
		adapter.clear();
		if (!IMMyself.isLoggedIn())
			return;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		for (IMChatMessage message : history()) {
			shown.add(message);
			String line = message.getText();
			if (userNameVisible)
				line = IMSDKNickname.get(message.getFromCustomUserID()) + ": " + line;
			if (chatTimeVisible)
				line = format.format(new Date(message.getServerSendTime() * 1000)) + " " + line;
			adapter.add(line);
		}
	}

	public void setMaxGifCountInMessage(int count) {
	}

	public void setUserNameVisible(boolean visible) {
		userNameVisible = visible;
		refresh();
	}

	public void setUserMainPhotoVisible(boolean visible) {
	}

	public void setUserMainPhotoCornerRadius(int radius) {
	}

	public void setTitleBarVisible(boolean visible) {
		findViewById(id("imchatview_titlebar", "id")).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setChatTimeVisible(boolean visible) {
		chatTimeVisible = visible;
		refresh();
	}

	public void setOnHeadPhotoClickListener(OnHeadPhotoClickListener listener) {
		onHeadPhotoClickListener = listener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
